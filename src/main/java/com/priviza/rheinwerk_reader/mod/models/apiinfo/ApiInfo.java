/*
 * Fields are final and set only in the constructor, so one instance cannot change during a
 * download; any of them may be null, as nothing checks them.
 */
package com.priviza.rheinwerk_reader.mod.models.apiinfo;

/**
 * Server address and credentials for the book file requests of one download.
 */
public class ApiInfo {

    private final String baseUrl;
    private final String accessToken;
    private final String apiKey;
    private final String appVersion;

    public ApiInfo(String baseUrl, String accessToken, String apiKey, String appVersion) {
        this.baseUrl = baseUrl;
        this.accessToken = accessToken;
        this.apiKey = apiKey;
        this.appVersion = appVersion;
    }

    public String getBaseUrl() { return baseUrl; }
    public String getAccessToken() { return accessToken; }
    public String getApiKey() { return apiKey; }
    public String getAppVersion() { return appVersion; }
}
