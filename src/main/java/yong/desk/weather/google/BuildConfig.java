package yong.desk.weather.google;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
