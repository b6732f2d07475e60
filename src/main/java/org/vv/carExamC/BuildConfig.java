package org.vv.carExamC;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
