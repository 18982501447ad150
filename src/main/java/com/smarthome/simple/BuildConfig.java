package com.smarthome.simple;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
