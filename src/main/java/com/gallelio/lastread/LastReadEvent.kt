/*
 * Event type exposing a read-only lastRead property of type LastRead.
 */
package com.gallelio.lastread

import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead

class LastReadEvent {
    val lastRead: LastRead get() = throw NullPointerException()
}
