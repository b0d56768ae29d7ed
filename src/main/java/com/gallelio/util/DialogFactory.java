package com.gallelio.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.gallelio.R;

/**
 * Dialog builders with the reader's dialog style.
 */
public class DialogFactory {

    public static AlertDialog.Builder getDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle);
    }
}
