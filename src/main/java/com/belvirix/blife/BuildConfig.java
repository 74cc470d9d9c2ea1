package com.belvirix.blife;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
