// Stand-in for the Google Mobile Ads SDK: the class that keys AdMob's own network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
