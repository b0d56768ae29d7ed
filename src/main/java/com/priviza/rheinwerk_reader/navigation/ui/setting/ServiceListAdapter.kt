/*
 * A ListView adapter with one row per ServiceViewType, each labelled with the string resource its
 * menuName holds. Positions map straight to indices in the services list, and they also serve as
 * item ids.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.priviza.rheinwerk_reader.navigation.R

/**
 * The service pages in the given order; the click handler indexes the same list.
 */
class ServiceListAdapter(private val context: Context, private val services: ArrayList<ServiceViewType>) : BaseAdapter() {

    override fun getCount(): Int = services.size

    override fun getItem(position: Int): Any = services[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when the list offers one, so only the row's title has to be set
        // again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.custom_service, parent, false)
        view.findViewById<TextView>(R.id.txt_service).text = context.getString(services[position].menuName)
        return view
    }
}
