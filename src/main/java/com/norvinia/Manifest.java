/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.norvinia;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.norvinia.permission.JPUSH_MESSAGE";
    }
}
