/*
 * Gson model that holds the currentDateTime text from the time service and exposes it through one
 * getter.
 */
package com.priviza.rheinwerk_reader.navigation.dataservices.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class TimingResponse {

    @SerializedName("currentDateTime")
    private String currentDateTime;

    @NonNull
    public String getCurrentDateTime() {
        return currentDateTime;
    }
}
