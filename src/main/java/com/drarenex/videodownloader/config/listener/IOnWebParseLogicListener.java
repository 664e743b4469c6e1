/*
 * Callback pair that delivers either the obtained WebParseLogic or the exception raised while
 * getting it.
 */
package com.drarenex.videodownloader.config.listener;

import com.drarenex.videodownloader.config.entity.WebParseLogic;

public interface IOnWebParseLogicListener {
    public abstract void onWebParseLogicObtained(WebParseLogic webParseLogic);
    public abstract void onWebParseLogicError(Exception e);
}
