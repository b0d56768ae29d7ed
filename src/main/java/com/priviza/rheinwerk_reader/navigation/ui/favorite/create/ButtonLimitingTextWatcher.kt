/*
 * Enables a dialog's positive button only while the watched text is between 1 and 100 characters
 * long, rechecking after every edit.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.create

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class ButtonLimitingTextWatcher(private val dialog: Dialog): TextWatcher {
    private val allowedRange = 1..100

    override fun afterTextChanged(editable: Editable?) {
        val button = dialog.findViewById<Button>(android.R.id.button1)
        val length = editable?.length ?: 0
        // An empty text or one of 101 characters disables the button; if the dialog has no such
        // button yet, nothing changes.
        button?.isEnabled = allowedRange.contains(length)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // empty
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //empty
    }

}
