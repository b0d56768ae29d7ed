/*
 * Wraps Firebase Cloud Messaging behind NotificationManager. Subscribing and unsubscribing start
 * the request and return at once, only logging failures. The token call turns the callback-based
 * token task into a Single that never signals an error.
 */
package com.priviza.rheinwerk_reader.notifications

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

import io.reactivex.rxjava3.core.Single

import timber.log.Timber

class NotificationManagerImpl : NotificationManager {

    /**
     * Returns before the subscription finishes, and a failure is only logged, so callers cannot
     * tell whether it succeeded.
     */
    override fun subscribeToTopic(topic: String) {
        Firebase.messaging.subscribeToTopic(topic).addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.e(task.exception)
            }
        }
    }

    override fun unsubscribeFromTopic(topic: String) {
        Firebase.messaging.unsubscribeFromTopic(topic)
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.e(task.exception)
                }
            }
    }

    /**
     * Failures come back as normal values rather than errors: a failed task or a thrown exception
     * emits the text "Error", so subscribers must check the string itself.
     */
    override fun getToken(): Single<String> {
        return Single.create { emitter ->
            try {
                Firebase.messaging.token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Timber.e(task.exception, "Failed to get a Firebase token for showToken")
                        emitter.onSuccess("Error")
                        return@addOnCompleteListener
                    }
                    // If the task succeeds but its result is null, the literal text "null" is
                    // emitted.
                    emitter.onSuccess(task.result ?: "null")
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to access Firebase for showToken")
                emitter.onSuccess("Error")
            }
        }
    }
}
