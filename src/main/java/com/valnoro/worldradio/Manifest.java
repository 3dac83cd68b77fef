/*
 * Holds two permission name strings as constants, grouped under the nested permission class.
 */
package com.valnoro.worldradio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valnoro.radio.fm.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
