package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: the ad service is not rebuilt here.
 */
public class AdError {
}
