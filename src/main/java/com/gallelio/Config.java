package com.gallelio;

import java.io.Serializable;

/**
 * The reader's settings. Saved as JSON by AppUtil and handed to FolioActivity. themeColor is a
 * colour resource id.
 */
public class Config implements Serializable {

    public enum AllowedDirection {
        ONLY_VERTICAL, ONLY_HORIZONTAL, VERTICAL_AND_HORIZONTAL
    }

    private AllowedDirection allowedDirection = AllowedDirection.VERTICAL_AND_HORIZONTAL;
    private boolean showTts;
    private int themeColor;
    private boolean enableDirection = true;

    public Config() {
    }

    public void setAllowedDirection(AllowedDirection allowedDirection) {
        this.allowedDirection = allowedDirection;
    }

    public void setShowTts(boolean showTts) {
        this.showTts = showTts;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setEnableDirection(boolean enableDirection) {
        this.enableDirection = enableDirection;
    }
}
