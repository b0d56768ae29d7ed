/*
 * Backs a list widget with plain strings. Each position gets a custom_service row whose text view
 * shows the matching entry, and count and items come straight from the list.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.priviza.rheinwerk_reader.navigation.R

class StringListAdapter(context: Context, private val entryList: ArrayList<String>) : BaseAdapter() {
    private val layoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return entryList.size
    }

    override fun getItem(position: Int): Any {
        return entryList[position]
    }

    /**
     * The position doubles as the id, so an id stays with its entry only while the list order is
     * unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call and convertView is not reused; passing false leaves
        // attaching the row to the parent list widget.
        val view: View = layoutInflater.inflate(R.layout.custom_service, parent, false)
        val txtService = view.findViewById<TextView>(R.id.txt_service)
        txtService.text = this.entryList[position]
        return view
    }
}
