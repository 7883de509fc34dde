/*
 * Holds client configuration: hosts, locale, directory and an analytics key as plain public fields
 * on the outer class. A nested AppConfig carries the app-level settings: share message formats,
 * server timeouts, ad and display switches, and URLs. The outer class creates a default AppConfig
 * eagerly; callers can replace it as a whole through setAppConfig.
 */
package com.elnovik.model;

public class ElnovikConfig
{

	/**
	 * The outer fields are public, have no accessors, and are read and written directly.
	 */
	public String subsystem;

	public String contentHost;

	public String previewLocale;

	public String socialHost;

	public String staticContentHost;

    public String configDir;
	public String flurryKey;
    /**
     * Created with this object as its enclosing instance, so getAppConfig returns non-null unless
     * setAppConfig(null) was called.
     */
    public AppConfig appConfig = new AppConfig();

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Replaces the whole AppConfig, including its imageBasePath default; nothing is merged from
     * the previous one.
     */
    public void setAppConfig(AppConfig mAppConfig) {
        this.appConfig = mAppConfig;
    }

    /**
     * Non-static inner class, so every instance needs an enclosing ElnovikConfig. Fields are
     * package-private and read only through getters. Unassigned ints read as 0, booleans as false
     * and strings as null, except imageBasePath.
     */
    public class AppConfig {
        String imageBasePath = "wimg/";

        public String getImageBasePath() {
            return imageBasePath;
        }
        public String getEmailShareMessageFormat() {
            return emailShareMessageFormat;
        }

        public String getTwitterShareMessageFormat() {
            return twitterShareMessageFormat;
        }

        /**
         * Returns only the V2 field, with no fallback to twitterShareMessageFormat when V2 is
         * null.
         */
        public String getTwitterShareMessageFormatV2() {
            return twitterShareMessageFormatV2;
        }

        public String getFacebookShareMessageFormat() {
            return facebookShareMessageFormat;
        }

        public String getEmailAppShareMessageFormat() {
            return emailAppShareMessageFormat;
        }

        public String getTwitterAppShareMessageFormat() {
            return twitterAppShareMessageFormat;
        }

        public String getFacebookAppShareMessageFormat() {
            return facebookAppShareMessageFormat;
        }

        /**
         * AppConfig has no setters, so code outside this package cannot assign these fields
         * directly.
         */
        String emailShareMessageFormat;

        String twitterShareMessageFormat;

        String twitterShareMessageFormatV2;

        String facebookShareMessageFormat;

        String emailAppShareMessageFormat;

        String twitterAppShareMessageFormat;

        String facebookAppShareMessageFormat;

        /**
         * Stored as a bare int with no unit conversion; callers use it as returned by
         * getServerTimeoutSeconds.
         */
        int serverTimeoutSeconds;

        int serverReconnectAttempts;

        boolean clientMayShowAds;

        boolean clientVersionIsObsolete;

        String appURL;

        int minimalIndexCountForHiding;

        boolean alwaysShowThumbnails;

        String facebookShareActionMessage;

        String facebookShareActionTitle;

        String facebookShareActionURL;

        String facebookLikeURL;
        String editorTitle;
        String editorURL;

        /**
         * The android_ prefix exists only on the fields; getDfpBannerUnitID and
         * getDfpInterstitialUnitID expose them without it.
         */
        String android_dfpBannerUnitID;
        String android_dfpInterstitialUnitID;
        /**
         * Exposed as isUsingDFPServer, not under a getter named after the field.
         */
        boolean useDFPServer;

        String scoreboardURL;
        public int getServerTimeoutSeconds() {
            return serverTimeoutSeconds;
        }

        public int getServerReconnectAttempts() {
            return serverReconnectAttempts;
        }

        public boolean isClientMayShowAds() {
            return clientMayShowAds;
        }

        public boolean isClientVersionIsObsolete() {
            return clientVersionIsObsolete;
        }

        public String getAppURL() {
            return this.appURL;
        }

        public int getMinimalIndexCountForHiding() {
            return this.minimalIndexCountForHiding;
        }

        public boolean isAlwaysShowThumbnails() {
            return this.alwaysShowThumbnails;
        }

        public String getFacebookShareActionMessage() {
            return this.facebookShareActionMessage;
        }

        public String getFacebookShareActionTitle() {
            return this.facebookShareActionTitle;
        }

        public String getFacebookShareActionURL() {
            return this.facebookShareActionURL;
        }

        public String getFacebookLikeURL() {
            return facebookLikeURL;
        }


        public String getEditorTitle() {
            return editorTitle;
        }


        public String getEditorURL() {
            return editorURL;
        }

        public String getDfpBannerUnitID() {
            return android_dfpBannerUnitID;
        }

        public String getDfpInterstitialUnitID() {
            return android_dfpInterstitialUnitID;
        }

        public boolean isUsingDFPServer() {
            return this.useDFPServer;

        }

        public String getScoreboardURL()
        {
            return this.scoreboardURL;
        }
    }

}
