/*
 * Builds and shows a non-cancellable two-button "continue reading" alert. Either button reports
 * its choice through ContinueReadCallback and then dismisses the dialog, so the caller learns the
 * answer only through the callback.
 */
package com.priviza.rheinwerk_reader.navigation.util

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.priviza.rheinwerk_reader.navigation.R

class DialogFactory {

    enum class ContinueReadTypeSelected {
        DIRECT_READING,
        DEACTIVATE_DIRECT_READING
    }

    interface ContinueReadCallback {
        fun continueRead(typeSelected: ContinueReadTypeSelected)
    }

    /**
     * Every dialog built here gets the shared AlertDialogStyle theme from the com.gallelio
     * resources, not the app's own default.
     */
    private fun getDialogBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context, com.gallelio.R.style.AlertDialogStyle)
    }

    fun createContinueReadingDialog(context: Context,
                                    callback: ContinueReadCallback) {
        val title: Int = R.string.continue_reading_title
        val message: Int = R.string.continue_reading_msg
        val positiveText: Int = R.string.continue_reading_ok_text
        val negativeText: Int = R.string.continue_reading_no_text

        val dialog: AlertDialog = getDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText) { dialogReadBook, _ ->
                    callback.continueRead(ContinueReadTypeSelected.DIRECT_READING)
                    dialogReadBook.dismiss()
                }
                .setNegativeButton(negativeText) { dialogCancel, _ ->
                    callback.continueRead(ContinueReadTypeSelected.DEACTIVATE_DIRECT_READING)
                    dialogCancel.dismiss()
                }.create()

        // Back presses and outside taps cannot close the dialog, so the only way out is a button,
        // and every exit path calls the callback.
        dialog.setCancelable(false)
        dialog.show()
    }
}
