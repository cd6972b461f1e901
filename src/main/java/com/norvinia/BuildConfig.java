package com.norvinia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
