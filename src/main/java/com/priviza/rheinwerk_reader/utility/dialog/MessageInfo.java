/*
 * Immutable holder of a one-button dialog's three texts that can travel in a Parcel, so it can be
 * put in a Bundle.
 */
package com.priviza.rheinwerk_reader.utility.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title, message and button text of a one-button dialog.
 */
public class MessageInfo implements Parcelable {

    private final String title;
    private final String message;
    private final String buttonText;

    public MessageInfo(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: title, message, buttonText;
     * changing one order without the other mixes up the texts.
     */
    protected MessageInfo(Parcel in) {
        title = in.readString();
        message = in.readString();
        buttonText = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(buttonText);
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}
