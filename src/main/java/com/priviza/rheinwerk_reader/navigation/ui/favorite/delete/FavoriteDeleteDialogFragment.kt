/*
 * Confirms and performs deletion of one favorite list. The list comes from the saved state after
 * recreation or from the fragment arguments on first creation, both under the same key. The
 * confirm button first clears the favorite flag on the list's books and then records the list as
 * DELETED through the injected DAO. onSaveInstanceState writes the list back under that key so
 * recreation finds it again.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.delete

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import androidx.appcompat.app.AppCompatDialogFragment
import com.gallelio.util.DialogFactory
import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao
import com.priviza.rheinwerk_reader.room.favorite.SyncStatus
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteBookLibraryConnector
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteSyncUpList
import javax.inject.Inject

class FavoriteDeleteDialogFragment: AppCompatDialogFragment() {

    @Inject
    lateinit var favoriteDao: FavoriteUiDao

    private lateinit var favoriteList: FavoriteList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getAppComponent().inject(this)

        val favoriteList = when{
            // Saved state is checked first, so a recreated fragment ignores its original
            // arguments.
            savedInstanceState != null -> savedInstanceState.getParcelable<Parcelable>("FAVORITE_DELETE_ITEM") as? FavoriteList
            arguments != null -> arguments?.getParcelable<FavoriteList>("FAVORITE_DELETE_ITEM")
            else -> null
        }

        if (favoriteList != null) {
            this.favoriteList = favoriteList
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return DialogFactory.getDialogBuilder(context)
            .setTitle(R.string.delete_favorite_list)
            .setMessage(Html.fromHtml(context?.getString(R.string.delete_favorite_list_message, favoriteList.title)))
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismiss()
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                deleteList()
                dismiss()
            }
            .setCancelable(true)
            .create()
    }

    /**
     * The books' flag is cleared before the list's status changes, using the still-held
     * favoriteList.
     */
    private fun deleteList() {
        // Das "Is favorite"-Flag der Bücher dieser Liste muss noch gelöscht werden.
        FavoriteBookLibraryConnector.removeIsFavorite(favoriteDao,favoriteList)

        // Only the clientId and the DELETED status are passed to the update.
        favoriteDao.updateFavoriteList(
            FavoriteSyncUpList(
                clientId = favoriteList.clientId,
                listSyncStatus = SyncStatus.DELETED
            )
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate recover the list when the fragment is recreated.
        outState.putParcelable("FAVORITE_DELETE_ITEM", favoriteList)
    }
}
