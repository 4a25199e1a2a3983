package com.NORRETIX.mobileplatform.sidekick.kit;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
