package com.example.consignee;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
