package com.priviza.rheinwerk_reader.navigation.ui.setting

import android.content.Context
import androidx.annotation.StringRes
import com.priviza.rheinwerk_reader.mod.models.util.FileUtil
import com.priviza.rheinwerk_reader.navigation.R
import java.io.File

enum class ServiceViewType(
    @StringRes
    val menuName: Int,
    val fileName: String,
    @StringRes
    private val remoteUrlResource: Int
) {
    FAQ(R.string.service_type_faq, "app_faq.html", R.string.url_faq),
    PRIVACY(R.string.service_type_data_privacy, "privacy_policy.html", R.string.url_privacy),
    TERMS(R.string.service_type_terms, "terms_of_use.html", R.string.url_tos),
    LEGAL(R.string.service_type_legal, "legal.html", R.string.url_legal);

    fun getLocalUrl(context: Context): String {
        return "file://${getServicesFolder(context)}${File.separator}${fileName}"
    }

    fun getRemoteUrl(context: Context): String {
        return context.getString(remoteUrlResource)
    }

    companion object {

        /**
         * Appends the "service" subfolder to the HTML folder path from FileUtil; getLocalUrl
         * builds on this result.
         */
        fun getServicesFolder(context: Context): String {

            val servicesFolder = "service"

            return "${FileUtil.getFolderHtmlPath(context)}${File.separator}$servicesFolder"
        }
    }
}
