package com.zalvalia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
