/*
 * Shows the favorite lists as rows in a RecyclerView, each with a title, a tick on the selected
 * list and a popup menu for editing or deleting it. Clicks on a row and choices in the popup are
 * passed to a FavoriteDropdownView. Drag events arrive through onRowMoved and reorder the held
 * list in place, which the host reads back through getItemList. updateFavoriteLists replaces the
 * list and the selection and redraws every row.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.select

import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.ItemMoveCallback
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.MovableAdapter
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

import java.util.Collections

import timber.log.Timber

class FavoriteDropdownAdapter(
    private var listFavorites: List<FavoriteList>,
    private var selectedFavoriteItem: FavoriteList?,
    private val favoriteView: FavoriteDropdownView
): RecyclerView.Adapter<FavoriteDropdownAdapter.FavoriteHolder>(), MovableAdapter {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteHolder {
        val layoutId = R.layout.custom_favorites_item
        return FavoriteHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: FavoriteHolder, position: Int) {
        val currentFavoriteItem = listFavorites[position]

        // bind title and compute item state
        holder.txtTitle.text = currentFavoriteItem.title
        // This compares references, not equality, so an equal copy of the selected list is not
        // marked as selected.
        val stateSelected = currentFavoriteItem === selectedFavoriteItem
        // The delete entry is only offered while more than one list exists, so the last list can
        // never be deleted from here.
        val deletableEntriesPresent = listFavorites.size > 1

        // handle view dynamics
        holder.imgSelected.visibility = if(stateSelected) View.VISIBLE else View.INVISIBLE

        // handle UI interaction
        holder.itemView.setOnClickListener {
            favoriteView.openFavorite(currentFavoriteItem)
        }
        holder.popupButton.setOnClickListener { view ->
            showPopup(view, currentFavoriteItem, deletableEntriesPresent)
        }
    }

    override fun onViewRecycled(holder: FavoriteHolder) {
        // remove assigned listeners
        holder.itemView.setOnClickListener(null)
        // Clearing the listeners means a recycled holder no longer keeps the previous item's click
        // lambdas until it is bound again.
        holder.popupButton.setOnClickListener(null)
        super.onViewRecycled(holder)
    }

    override fun getItemCount() = listFavorites.size

    fun updateFavoriteLists(
        favoriteItemList: List<FavoriteList>,
        selectedFavoriteItem: FavoriteList?
    ) {
        listFavorites = favoriteItemList
        this.selectedFavoriteItem = selectedFavoriteItem
        // The whole data set is replaced, so finer notifications cannot be derived and every row
        // is rebound.
        notifyDataSetChanged()
    }

    /**
     * Returns the held list itself, with any drag reordering applied, so the caller sees the
     * current order.
     */
    fun getItemList() = listFavorites

    // region popup click handling

    private fun showPopup(view: View, favoriteItem: FavoriteList, isDeletable: Boolean) {
        val popupMenu = PopupMenu(view.context, view)
        val inflater: MenuInflater = popupMenu.menuInflater
        val menu = popupMenu.menu

        inflater.inflate(R.menu.menu_favorites_popup, menu)

        // setVisible returns the item, so the expression is null only when findItem found no
        // delete entry, and only that case is logged.
        if(menu.findItem(R.id.menu_favorite_delete)
                ?.setVisible(isDeletable) == null) Timber.e("Failed to find")

        popupMenu.setOnMenuItemClickListener(PopupItemClickListener(favoriteItem))
        popupMenu.show()
    }

    private inner class PopupItemClickListener(private val clickedItem: FavoriteList): MenuItem.OnMenuItemClickListener,
        PopupMenu.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            when(item.itemId) {
                R.id.menu_favorite_edit -> favoriteView.changeFavorite(clickedItem)
                R.id.menu_favorite_delete -> favoriteView.deleteFavorite(clickedItem)
                else -> Timber.e("Unknown menu item \"${item.title}\"")
            }
            // The click counts as handled even for an unknown item.
            return true
        }
    }

    // endregion

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // manually move entries as per drag events
        if (fromPosition < toPosition) {
            // Adjacent swaps move one entry and shift the rest. For example, moving from 1 to 3
            // swaps (1,2) and then (2,3): the entry at 1 ends at 3 and entries 2 and 3 move up by
            // one.
            for (i in fromPosition until toPosition) {
                Collections.swap(listFavorites, i, i + 1)
            }
        } else {
            // For example, moving from 3 to 1 swaps (3,2) and then (2,1), so the entry at 3 ends
            // at 1 and the entries between move down by one.
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(listFavorites, i, i - 1)
            }
        }
        // The list is already reordered, so only the move animation is requested here.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Caches the popup button, tick and title views once per inflated row. It is marked
     * ItemMoveCallback.Draggable for the drag helper.
     */
    class FavoriteHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemMoveCallback.Draggable {
        val popupButton: View = itemView.findViewById(R.id.img_favorite_actions)
        val imgSelected: ImageView = itemView.findViewById(R.id.img_favorite_selected)
        val txtTitle: TextView = itemView.findViewById(R.id.title_favorite)
    }

    /**
     * Interface for item and menu actions
     */
    interface FavoriteDropdownView {
        fun openFavorite(favorite: FavoriteList)
        fun changeFavorite(favorite: FavoriteList)
        fun deleteFavorite(favorite: FavoriteList)
    }
}
