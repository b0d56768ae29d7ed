/*
 * A stateless ReadPositionListener. Its private constructor makes INSTANCE the only object, and
 * every caller shares it.
 */
package com.priviza.rheinwerk_reader.navigation.foliosupport;

import com.gallelio.util.ReadPositionListener;

public final class FolioReadPositionListener implements ReadPositionListener {
    public static final FolioReadPositionListener INSTANCE = new FolioReadPositionListener();

    private FolioReadPositionListener() {
    }
}
