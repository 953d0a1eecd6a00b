/*
 * Permission name strings scoped to this package, one for C2D messaging and one for map receiving.
 */
package com.jalmenia.appid8083;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalmenia.appid8083.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.jalmenia.appid8083.permission.MAPS_RECEIVE";
    }
}
