package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

/** Stand-in for Firebase's `Firebase.messaging` extension: the one FirebaseMessaging stand-in. */
val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
