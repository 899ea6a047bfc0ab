package com.dralator.cartoonmaker;

/**
 * Stand-in for the ad service, which cannot be had here. Ads show as the plain "AD" banner
 * (adView) of the layouts; nothing loads or unlocks them.
 */
public class ADLoader {
}
