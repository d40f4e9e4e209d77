package com.bluetooth.connect.scanner.auto.pair.models;

/**
 * One row of the Java themes screen: its title, the key stored when it is applied, and its icon.
 */
public final class ThemeItem {
    public final String title;
    /**
     * Compared with equals in the themes list, so it must not be null.
     */
    public final String key;
    public final int icon;

    public ThemeItem(String title, String key, int icon) {
        this.title = title;
        this.key = key;
        this.icon = icon;
    }
}
