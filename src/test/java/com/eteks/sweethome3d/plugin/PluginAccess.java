package com.eteks.sweethome3d.plugin;

import com.eteks.sweethome3d.model.Home;
import com.eteks.sweethome3d.model.UserPreferences;

import javax.swing.undo.UndoableEditSupport;

/** Gives a plug-in what the host's plug-in manager gives it when it loads it. */
public final class PluginAccess {
    private PluginAccess() {
    }

    public static <T extends Plugin> T attach(T plugin, UserPreferences preferences, Home home) {
        plugin.setUserPreferences(preferences);
        plugin.setHome(home);
        plugin.setUndoableEditSupport(new UndoableEditSupport());
        return plugin;
    }
}
