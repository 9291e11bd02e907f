package com.selneren.app.provisioning;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
