package com.google.firebase.messaging

import java.util.UUID

/**
 * Stand-in for Firebase Cloud Messaging (no push service here): it records the topics this
 * installation is subscribed to and answers a token made once per process. Every call succeeds
 * at once.
 */
class FirebaseMessaging private constructor() {
    private val subscribedTopics = LinkedHashSet<String>()

    val token: Task<String> = Task(UUID.randomUUID().toString())

    /** The topics subscribed to so far. */
    val topics: Set<String>
        get() = synchronized(subscribedTopics) { subscribedTopics.toSet() }

    fun subscribeToTopic(topic: String): Task<Void?> {
        synchronized(subscribedTopics) { subscribedTopics.add(topic) }
        return Task(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void?> {
        synchronized(subscribedTopics) { subscribedTopics.remove(topic) }
        return Task(null)
    }

    /** A finished, successful task, in the shape of com.google.android.gms.tasks.Task. */
    class Task<T>(val result: T) {
        val isSuccessful: Boolean = true
        val exception: Exception? = null

        fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
            listener.onComplete(this)
            return this
        }
    }

    fun interface OnCompleteListener<T> {
        fun onComplete(task: Task<T>)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
