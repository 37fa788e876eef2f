package com.norsalio.sankong.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
