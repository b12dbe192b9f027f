package com.zalvalia.entities;

/**
 * The current app version and where its APK is.
 */
public class AppVersion {
    /**
     * UpdateManager compares this with the installed versionCode; only a higher value offers the
     * update.
     */
    public int VersionCode;
    public String VersionName;
    public String ApkUrl;
    public String Note;
}
