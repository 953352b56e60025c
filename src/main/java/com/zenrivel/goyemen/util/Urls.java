/*
 * Holds the base addresses that API calls and image loading put in front of relative paths; each
 * field is a mutable static.
 */
package com.zenrivel.goyemen.util;

public class Urls {

    public static String URL = "https://www.booking.example/resource/API/";
    public static String URL_image = "https://booking.example";
    public static String URL_image2 = "https://booking.example/";
    public static String URLc = "https://booking.example/cms/Models/App_Classes/api/";
}
