/*
 * Exposes the app's custom message permission string as a compile-time constant.
 */
package com.gartedex.ydshapp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.gartedex.ydshapp.permission.JPUSH_MESSAGE";
    }
}
