/*
 * Declares an empty Log class with no fields or methods.
 */
package com.drarenex.videodownloader.utils;

public class Log {
}
