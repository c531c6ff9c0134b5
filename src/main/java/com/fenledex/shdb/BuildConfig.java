package com.fenledex.shdb;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
