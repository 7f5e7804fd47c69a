package com.belrotor.videokitnew.network;

/**
 * Values of the ad config that the splash reads.
 */
public class AdData {
    public static int showpopup;
    public static int forcetotap;
    public static int showrate;
    public static int extraparameter;
}
