package com.drateno.battlecats.zhangyouwang_01;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
