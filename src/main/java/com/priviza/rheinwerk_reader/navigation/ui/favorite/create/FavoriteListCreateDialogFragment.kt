/*
 * Shows a dialog where the user types a title and saves it as a new favorite list. onCreate
 * injects the DAO, and onCreateDialog builds the dialog and attaches a ButtonLimitingTextWatcher
 * so Save is only enabled for titles of allowed length. Save reads the field again and stores a
 * list marked NEEDS_SYNC. The typed title survives recreation through the saved-state bundle,
 * written and read under the same key.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.create

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import com.gallelio.util.DialogFactory
import com.google.android.material.textfield.TextInputEditText
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList
import javax.inject.Inject

class FavoriteListCreateDialogFragment: AppCompatDialogFragment() {

    @Inject
    lateinit var favoriteDao: FavoriteUiDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before any button click can reach createList and its use of
        // favoriteDao.
        App.getAppComponent().inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_add_favorite_list, null, false)

        val dialog = DialogFactory.getDialogBuilder(context)
            .setTitle(R.string.add_favorite_list_title)
            .setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismiss()
            }
            .setPositiveButton(R.string.save_favorite) { _, _ ->
                createList()
                dismiss()
            }
            .setCancelable(true)
            .create()

        // The dialog is not shown yet at this point, so its buttons may not exist while the
        // watcher is wired up.
        onViewCreatedForDialog(dialog, view, savedInstanceState)
        return dialog
    }
    private fun onViewCreatedForDialog(dialog: Dialog, view: View, savedInstanceState: Bundle?) {
        val watcher = ButtonLimitingTextWatcher(dialog)

        // If the layout lacks the field, no watcher and no restore are set up.
        val textInput = view.findViewById<TextInputEditText>(R.id.create_favorite_input_title) ?: return
        textInput.addTextChangedListener(watcher)

        if (savedInstanceState != null) {
            val inputText = savedInstanceState.getString("FAVORITES_CHANGE_TITLE")
            // setText fires the watcher, but the button may not exist yet, so the show listener
            // below repeats the check.
            textInput.setText(inputText)
        }
        dialog.setOnShowListener {
            // Once the buttons exist, this runs the length check, so an empty field starts with
            // Save disabled.
            watcher.afterTextChanged(textInput.text)
        }
    }

    private fun createList() {
        // Reads the title from the live dialog rather than from a stored field; an absent view
        // yields an empty title.
        val inputText = dialog?.findViewById<TextInputEditText>(R.id.create_favorite_input_title)?.text?.toString() ?: ""
        val favoriteSyncUpList = FavoriteSyncUpList(title = inputText, listSyncStatus = SyncStatus.NEEDS_SYNC)
        favoriteDao.addFavoriteList(favoriteSyncUpList)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val inputText = dialog?.findViewById<TextInputEditText>(R.id.create_favorite_input_title)?.text?.toString()
        // A null is stored when the dialog or field is gone, and restoring then sets empty text.
        outState.putString("FAVORITES_CHANGE_TITLE", inputText)
    }
}
