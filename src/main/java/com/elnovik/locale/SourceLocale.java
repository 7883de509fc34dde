/*
 * Exposes the language, subsystem, hosts and config directory of the content, reading each from
 * the app config afresh on every call, so it keeps no state of its own.
 */
package com.elnovik.locale;

import com.elnovik.extras.ElnoVikApplication;

/**
 * The content language and its hosts, read from the settings.
 */
public class SourceLocale {

    public String getLang() {
        // The language comes from the config's previewLocale field.
        return ElnoVikApplication.getConfig().previewLocale;
    }

    public String getSubsystem() {
        return ElnoVikApplication.getConfig().subsystem;
    }

    public String getContentHost() {
        return ElnoVikApplication.getConfig().contentHost;
    }

    public String getStaticContentHost() {
        return ElnoVikApplication.getConfig().staticContentHost;
    }

    public String getSocialHost() {
        return ElnoVikApplication.getConfig().socialHost;
    }

    public String configDir() {
        return ElnoVikApplication.getConfig().configDir;
    }
}
