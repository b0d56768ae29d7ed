package com.priviza.rheinwerk_reader.utility.dialog;

/**
 * Keeps one dialog of a kind on screen at a time. The flags are persisted, so they are reset when
 * the login screen starts.
 */
public class DialogManager {

    static final String NOT_ENOUGH_SPACE = "NOT_ENOUGH_SPACE";

    private static DialogManager instance;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void resetDialogStatus() {
        DialogPreference.getInstance().clear();
    }

    boolean isShowing(String key) {
        return DialogPreference.getInstance().get(key);
    }

    void setShowing(String key, boolean showing) {
        DialogPreference.getInstance().put(key, showing);
    }
}
