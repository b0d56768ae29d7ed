/*
 * Push-message contract: join or leave a topic by name, and get the installation token
 * asynchronously as a Single.
 */
package com.priviza.rheinwerk_reader.notifications

import io.reactivex.rxjava3.core.Single

/**
 * Push-message topics of this installation.
 */
interface NotificationManager {
    fun subscribeToTopic(topic: String)
    fun unsubscribeFromTopic(topic: String)
    fun getToken(): Single<String>
}
