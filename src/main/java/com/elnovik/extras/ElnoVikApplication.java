/*
 * At process start it records itself as the static instance, parses the bundled JSON settings with
 * Gson, counts a session and sets up the cookie sync manager. The static getters read those
 * fields, so they give null before onCreate has run.
 */
package com.elnovik.extras;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnovik.grow.GrowManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.ElnovikConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application: loads the settings (assets/elnovik_config.json) at start.
 */
public class ElnoVikApplication extends Application {

    private static ElnoVikApplication sInstance;
    private static ElnovikConfig sConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Try-with-resources closes the reader; a missing or unreadable asset stops the app start
        // with an exception.
        try (Reader reader = new InputStreamReader(getAssets().open("elnovik_config.json"), "UTF-8")) {
            sConfig = new Gson().fromJson(reader, ElnovikConfig.class);
        } catch (IOException e) {
            throw new RuntimeException("Could not read the settings", e);
        }
        GrowManager.countSession();
        android.webkit.CookieSyncManager.createInstance(this);
    }

    public static ElnoVikApplication getinstance() {
        return sInstance;
    }

    public static ElnovikConfig getConfig() {
        return sConfig;
    }

    /**
     * True when the content language is written right to left.
     */
    public static boolean isHebrewApp() {
        // True only when the current locale's language code is exactly "he".
        return "he".equals(LocaleManager.getInstance().getCurrentLocale().getLang());
    }

    public static String getDFPNativeUnitID() {
        // Both ad unit ids are read from the parsed app config.
        return sConfig.getAppConfig().getDfpBannerUnitID();
    }

    public static String getDFPInterstitialUnitID() {
        return sConfig.getAppConfig().getDfpInterstitialUnitID();
    }

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
