package com.pelriren.ralrevan.fragment;

import app.gameconfig.SlotConfig;

/**
 * A settings page that edits one key mapping held in a {@link SlotConfig}.
 */
public interface PageConfigurable {
    /**
     * Restores the page's controls to their initial values.
     */
    void resetDefaults();

    /**
     * Loads the stored configuration into the page's controls.
     *
     * @param config configuration to edit
     * @param page page index
     */
    void loadConfig(SlotConfig config, int page);

    /**
     * Writes the controls' current values into the configuration.
     */
    void saveConfig();

    /**
     * Refreshes the floating key overlay.
     */
    void apply();
}
