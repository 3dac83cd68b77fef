/*
 * Holds the ad unit identifiers and the country name that SplashActivity sends to HomeActivity as
 * intent extras.
 */
package com.valnoro.radio.fm;

public class Constant {
    public static final String ADMOB_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String INTERESTITALID = "ca-app-pub-0000000000000000/0000000002";
    public static final String INTERESTITIALREVARDED = "ca-app-pub-0000000000000000/0000000003";

    public static final String SAUDIARABIA = "SaudiArabia";
}
