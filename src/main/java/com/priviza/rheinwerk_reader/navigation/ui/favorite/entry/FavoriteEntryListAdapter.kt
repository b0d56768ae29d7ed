/*
 * Shows each FavoriteEntryListItem as a row with its title and a checkbox for containsBook. A row
 * is reused from convertView or inflated from item_favorite_popup, then filled from the item at
 * its position. A tap on the row or on the box flips that item's flag in place, so the objects in
 * itemList hold the user's choices for whoever reads them back. updateList swaps in a new list and
 * tells the one held observer to redraw.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.entry

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListAdapter
import android.widget.TextView
import com.priviza.rheinwerk_reader.navigation.R

class FavoriteEntryListAdapter(
    itemList: List<FavoriteEntryListItem> = listOf()
) : ListAdapter {
    var itemList: List<FavoriteEntryListItem> = itemList
        private set

    /**
     * Holds at most one observer: a later registerDataSetObserver replaces the earlier one, and
     * unregister clears it whichever observer is passed.
     */
    private var dataSetObserver: DataSetObserver? = null

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        this.dataSetObserver = observer
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        this.dataSetObserver = null
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): Any {
        return itemList[position]
    }

    /**
     * Every row reports id -1, which fits with hasStableIds returning false.
     */
    override fun getItemId(position: Int): Long {
        return -1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_popup, parent, false)
        val item = itemList[position]
        val textView: TextView? = view.findViewById(R.id.item_favorite_text)
        textView?.text = item.title
        val box: CheckBox? = view.findViewById(R.id.item_favorite_check)
        box?.isChecked = item.containsBook

        // Changes the item object itself and then sets the box from the item's flag. A click on
        // the box, which has already toggled itself, therefore ends in line with the flag.
        val onClickListener = View.OnClickListener {
            item.containsBook = !item.containsBook
            box?.isChecked = item.containsBook
        }
        view.setOnClickListener(onClickListener)
        box?.setOnClickListener(onClickListener)

        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isEmpty(): Boolean {
        return itemList.isEmpty()
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    fun updateList(newItemList: List<FavoriteEntryListItem>) {
        itemList = newItemList
        // Calls onChanged on the held observer; with none registered, nothing is told that the
        // list changed.
        dataSetObserver?.onChanged()
    }
}
