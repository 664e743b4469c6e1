/*
 * Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms:play-services-ads),
 * which is not served here. The app never reads it, so it has no members; the stand-in has no
 * mediation adapters whose state it could report.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
