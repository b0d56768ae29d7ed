/*
 * A mutable holder for one settings row. Title and text are fixed at construction, while status
 * changes through setStatus when the row's switch is toggled.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting;

/**
 * One switch row of the settings list.
 */
public class SettingModel {

    private final String title;
    private final String text;
    private boolean status;

    public SettingModel(String title, String text, boolean status) {
        this.title = title;
        this.text = text;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
