package com.obtario.semusicgo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
