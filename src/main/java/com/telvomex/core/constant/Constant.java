/*
 * Holds the server addresses and intent extra keys that the rest of the app shares. The image,
 * record and category addresses are built at class load by joining a base address with a fixed
 * path.
 */
package com.telvomex.core.constant;

public class Constant {


    public static final String SERVER_URL = "https://tv-server.example";
    public static final String BASE_URL = SERVER_URL + "/jsons";
    public static final String BASE_IMAGE_URL = SERVER_URL + "/images";
    public static final String RECORDS = "/records";
    public final static String EXTRA_ANIMAL_IMAGE_TRANSITION_NAME = "EXTRA_ANIMAL_IMAGE_TRANSITION_NAME";

    public static final String CATEGORY_BASE = "http://media-server.example";
    public static final String CATEGORY_URL = CATEGORY_BASE + "/api/categories/v1/tree";
    public static final String CHANNEL_URL = CATEGORY_BASE + "/api/category/v1/tree/";


    public static final String PODCAST_CATEGORY_URL = "https://itunes.apple.com/WebObjects/MZStoreServices.woa/ws/genres?id=26";
    /**
     * This is a String.format template: the %s slot takes a text value and the %d slot takes an
     * integer genre id.
     */
    public static final String PODCAST_SUBCATEGORY_URL = "https://itunes.apple.com/%s/rss/toppodcasts/limit=200/genre=%d/json";
    public static final String PODCAST_URL = "http://media-server.example/api/podcast/get?id=";


}
