/*
 * Dialog for renaming an existing favorite list. The list to edit comes from the fragment
 * arguments, and its title fills the input field from the inflated layout. On save, the field's
 * text is written back through the injected DAO as a FavoriteSyncUpList marked NEEDS_SYNC. The
 * typed title is kept in the saved state across recreation, while the list itself is always read
 * again from the arguments. If no list can be found, the dialog closes itself without saving.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.edit

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatDialogFragment

import com.gallelio.util.DialogFactory
import com.google.android.material.textfield.TextInputEditText
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.ButtonLimitingTextWatcher
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList

import javax.inject.Inject

class FavoriteListChangeDialogFragment: AppCompatDialogFragment() {

    @Inject
    lateinit var favoriteDao: FavoriteUiDao

    /**
     * The list being renamed; while it is null, changeList writes nothing.
     */
    private var changingEntry: FavoriteList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any save, because favoriteDao is lateinit and reading it before
        // injection throws.
        App.getAppComponent().inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_add_favorite_list,
            null,
            false
        )

        val dialog = DialogFactory.getDialogBuilder(context)
            .setTitle(R.string.edit_favorite_list_title)
            .setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismiss()
            }
            .setPositiveButton(R.string.save_favorite) { _, _ ->
                changeList()

                // The update is issued before dismissing, so the field's text is still readable in
                // changeList.
                dismiss()
            }
            .setCancelable(true)
            .create()

        // The dialog builds its own view instead of using onCreateView, so field setup happens
        // here, right after the dialog is created.
        onViewCreatedForDialog(dialog, view, savedInstanceState)

        return dialog
    }

    private fun onViewCreatedForDialog(dialog: Dialog, view: View, savedInstanceState: Bundle?) {
        val createTitleField = view.findViewById<TextInputEditText>(
            R.id.create_favorite_input_title
        )

        createTitleField?.addTextChangedListener(ButtonLimitingTextWatcher(dialog))

        when {
            savedInstanceState != null -> {
                // After recreation the title comes from the saved state rather than from the
                // entry, so unsaved edits are not reset to the stored title.
                changingEntry = arguments?.getParcelable("FAVORITES_CHANGE_ENTRY")
                createTitleField?.setText(
                    savedInstanceState.getString("FAVORITES_CHANGE_TITLE")
                )
            }
            arguments != null -> {
                changingEntry = arguments
                    ?.getParcelable<FavoriteList>("FAVORITES_CHANGE_ENTRY")
                    ?.also {
                        createTitleField?.setText(it.title)
                    }

                // Arguments without a parcelable list leave nothing to edit.
                if (changingEntry == null) {
                    dismissAllowingStateLoss()
                }
            }
            else -> {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun changeList() {
        changingEntry?.let { entry ->
            val clientId = entry.clientId
            // Falls back to the old title only when the field or its text is missing; an emptied
            // field gives an empty title.
            val title = dialog
                ?.findViewById<TextInputEditText>(R.id.create_favorite_input_title)
                ?.text
                ?.toString() ?: entry.title

            // Only the client id, the title and the sync status are sent; the status marks the
            // list for a later upload.
            favoriteDao.updateFavoriteList(
                FavoriteSyncUpList(
                    clientId = clientId,
                    title = title,
                    listSyncStatus = SyncStatus.NEEDS_SYNC
                )
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val title = dialog
            ?.findViewById<TextInputEditText>(R.id.create_favorite_input_title)
            ?.text
            ?.toString()

        // If the dialog is gone, a null title is stored, and the restore path then sets null on
        // the field.
        outState.putString("FAVORITES_CHANGE_TITLE", title)
    }
}
