package com.google.firebase.ktx

/**
 * Stand-in for Firebase's Kotlin entry point (Firebase is not used here); the messaging
 * extension hangs off it.
 */
object Firebase
