package com.prineza.ar.bean;

/**
 * The newest app release. upgrade true forces the update; url is the APK to download.
 */
public class AppInfo {
    private String newVersion;
    private String minVersion;
    private boolean upgrade;
    private String content;
    private String url;

    public String getNewVersion() {
        return newVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
