/*
 * A ListView adapter that builds one switch row per SettingModel. Each toggle is written both into
 * the model and into CommonPreference.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.TextView
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference

/**
 * The switch rows of the settings: 0 large downloads over Wi-Fi only, 1 continue reading. A toggle
 * is stored at once.
 */
class SettingListAdapter(private val context: Context, private val settings: ArrayList<SettingModel>) : BaseAdapter() {

    override fun getCount(): Int = settings.size

    override fun getItem(position: Int): Any = settings[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call instead of reusing convertView. The row therefore
        // has no listener yet when isChecked is set below, so binding a row never writes the
        // stored value back.
        val view = LayoutInflater.from(context).inflate(R.layout.item_setting_switch, parent, false)
        val setting = settings[position]
        view.findViewById<TextView>(R.id.setting_title).text = setting.title
        view.findViewById<TextView>(R.id.setting_text).text = setting.text
        val switch = view.findViewById<CompoundButton>(R.id.setting_switch)
        switch.isChecked = setting.status
        switch.setOnCheckedChangeListener { _, isChecked ->
            setting.status = isChecked
            // Position 0 saves the large-download-over-Wi-Fi flag and every other position saves
            // the continue-reading flag, so a third row would also write the continue-reading
            // flag.
            if (position == 0) CommonPreference.getInstance().saveLargeDownloadByWifiStatus(isChecked)
            else CommonPreference.getInstance().saveContinueReadingStatus(isChecked)
        }
        return view
    }
}
