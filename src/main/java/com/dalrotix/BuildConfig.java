package com.dalrotix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
