package com.peldarex.pharmPro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
