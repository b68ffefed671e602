/*
 * Stand-in for the ads library's full-screen ad (an ad service, not to be had here): a type only,
 * which the menu declares and never shows.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
