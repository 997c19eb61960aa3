package net.brivevia.remit;

public final class BuildConfig {
    public static final String APPLICATION_ID = "jp.co.smtj.speedjapan";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 31;
    public static final String VERSION_NAME = "1.4.1";
}
