/*
 * Checks continue-reading at start: the library opens with the flag true and starts nothing else,
 * books 102 and then 101 are read and closed, and a relaunch opens FolioActivity directly with the
 * last one closed, 101, in its EXTRA_EBOOK extra.
 */
package com.priviza.rheinwerk_reader.navigation.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gallelio.ReaderTestBase;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContinueReadingTest extends ReaderTestBase {

    @Test
    public void afterYesAtTheFirstStartTheNextStartOpensTheLastBookRead() throws Exception {
        library("reading@example.com", true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        close(read(102));
        close(read(101));

        Activity next = relaunch();
        assertTrue(next instanceof FolioActivity);
        assertEquals(101, ((Ebook) next.getIntent().getParcelableExtra(FolioActivity.EXTRA_EBOOK)).getId());
    }
}
