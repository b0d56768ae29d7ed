package com.priviza.rheinwerk_reader.navigation.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEvent
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEventBus
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkTarget
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity
import timber.log.Timber

/**
 * This Activity will try to create a [DeeplinkEvent] from the incoming intent,
 * and then post it as a sticky event on the [DeeplinkEventBus].
 */
abstract class DeeplinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        // A null intent becomes an empty Intent, which has no uri, so nothing is posted but the
        // activity still finishes.
        handleDeeplink(intent ?: Intent())
    }

    private fun handleDeeplink(intent: Intent) {
        val uri = getUriFrom(intent)
        // Only absolute "rheinwerk" uris with a host produce a target. Anything else posts no
        // event.
        val deeplinkTarget = if (verifyUri(uri)) {
            when (uri?.host) {
                "library" -> {
                    Timber.d("Handling library.")
                    // A missing or non-numeric topicId becomes null instead of failing. An unknown
                    // or absent sort leaves sortMode null.
                    val topicId = uri?.getQueryParameter("topicId")?.toIntOrNull()
                    val sortMode = when (uri?.getQueryParameter("sort")) {
                        "date" -> R.id.sort_public_date
                        "title" -> R.id.sort_title
                        "lastread" -> R.id.sort_last_read
                        else -> null
                    }
                    DeeplinkTarget.Library(topicId = topicId, sortMode = sortMode)
                }
                "reader" -> {
                    Timber.d("Handling reader.")
                    // A reader target exists only when bookId parses as an Int. Otherwise nothing
                    // is posted.
                    uri?.getQueryParameter("bookId")?.toIntOrNull()?.let { id ->
                        DeeplinkTarget.Reader(bookId = id)
                    }
                }
                else -> null
            }
        } else null

        // Sticky, so a subscriber that registers after this activity has finished still receives
        // the event.
        deeplinkTarget?.run { DeeplinkEventBus.getInstance().postSticky(DeeplinkEvent(this)) }

        // only add login activity as a parent if this activity is launched directly via an intent.
        // if this activity is already part of an existing apps task stack, just finish it.
        if (isTaskRoot) LoginActivity.startLoginActivity(this)
        // Runs on every path, whether or not a target was found.
        finish()
    }

    /**
     * Gets the uri from the "target" extra of [intent], falling back to its data.
     */
    private fun getUriFrom(intent: Intent): Uri? {
        // The "target" extra takes precedence over the intent data.
        val targetUri = intent.getStringExtra("target")
        return if (targetUri != null) Uri.parse(targetUri) else intent.data
    }

    /**
     * Verifies the passed [uri].
     */
    private fun verifyUri(uri: Uri?) =
        uri != null &&
                uri.scheme == "rheinwerk" &&
                uri.isAbsolute &&
                uri.host != null
}
