/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.evmenex.showbaby;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evmenex.showbaby.permission.JPUSH_MESSAGE";
    }
}
