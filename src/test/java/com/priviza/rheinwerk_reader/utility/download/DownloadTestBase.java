/*
 * Shared helpers for the download tests, built on the waitFor, settle and idleMainFor of
 * RobolectricTestBase. openLibrary must run first because it sets app, main and library, which the
 * instance helpers read. The other helpers act as a user would (tap a card's download view, press
 * a dialog button, switch tabs, change the network) and then settle the main looper. The rest read
 * state back from views, dialogs, LibraryTable and the book folder, and resize rewrites a stored
 * book's size.
 */
package com.priviza.rheinwerk_reader.utility.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadsFragment;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/**
 * The library of reader@example.com with storage permissions granted, and what a person does with the
 * download views. Under Robolectric a started DownloadService only records its intent; runService() runs it.
 */
public abstract class DownloadTestBase extends RobolectricTestBase {
    /**
     * Set by openLibrary; still null until it has run.
     */
    protected Application app;
    protected Activity main;
    protected RecyclerView library;

    protected void openLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the login, so the app finds both storage permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = loginAs("reader@example.com", "reader123");
        library = main.findViewById(R.id.rcv_books);
        // Waits for the adapter, all five books and more than one laid-out row, so that rows 0 and
        // 1 have view holders for downloadView.
        waitFor(() -> library.getAdapter() != null && library.getAdapter().getItemCount() == 5 && library.getChildCount() > 1);
    }

    protected static Ebook book(RecyclerView list, int row) {
        // Reads straight from the adapter's list, so row is an adapter position and must be below
        // the item count.
        return ((BaseEbookAdapter) list.getAdapter()).getEbookList().get(row);
    }

    protected static View downloadView(RecyclerView list, int row) {
        // Runs the main looper for 100 ms so layout can finish. findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the next call would then throw
        // NullPointerException.
        idleMainFor(100);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.view_download);
    }

    /** The label of the row's download view: Download, n%, Paused or Downloaded. */
    protected static String state(RecyclerView list, int row) {
        // The label is taken to be child 2 of view_download; a layout change that moves it breaks
        // every state check.
        return ((TextView) ((ViewGroup) downloadView(list, row)).getChildAt(2)).getText().toString();
    }

    protected static void tapDownload(RecyclerView list, int row) throws InterruptedException {
        downloadView(list, row).performClick();
        // settle lets the click's work run and any dialog appear before the caller checks.
        settle();
    }

    protected Intent takeService() {
        // getNextStartedService removes the intent, unlike peekNextStartedService, so each
        // recorded start is run only once.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the next service that the app started, until it has stopped itself (its work done). */
    protected void runService() throws InterruptedException {
        // Waits until a start has been recorded, so a call made before the tap's work has finished
        // does not fail.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // create and then startCommand(flags 0, startId 1) run onCreate and onStartCommand on the
        // recorded intent.
        DownloadService service = Robolectric.buildService(DownloadService.class, takeService()).create().startCommand(0, 1).get();
        // The work counts as finished only when the service calls stopSelf, not when
        // onStartCommand returns.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        settle();
    }

    protected static void waitDownloaded(int ebookId) throws InterruptedException {
        // Progress 100 in LibraryTable marks the download complete; the file and label checks that
        // follow rely on it.
        waitFor(() -> LibraryTable.getDownloadProgressEbook(ebookId) == 100);
        settle();
    }

    protected File folder(int ebookId) {
        return new File(FileUtil.getEbookPath(app, String.valueOf(ebookId)));
    }

    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        // Platform-style alert dialogs use android.R.id.message, and the app's own dialogs use
        // R.id.dialog_message. A dialog with neither throws NullPointerException here.
        return (text != null ? text : (TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    protected static void press(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** The connection changes (Wi-Fi, mobile or none) and the system tells the app. */
    protected void connect(int type) throws InterruptedException {
        // setNetwork changes what the system reports, and connectivityChanged then tells the
        // running app about it.
        setNetwork(type);
        connectivityChanged();
        settle();
    }

    /** The stored book gets another file size (as after a library sync). */
    protected static void resize(int ebookId, long sizeInKb) {
        Gson gson = new Gson();
        // The stored Ebook is round-tripped through a JSON tree so that only file_size_in_kb
        // changes; the key must match the field's serialized name, or the new size is not read
        // back.
        JsonObject json = gson.toJsonTree(LibraryTable.getEbook(ebookId)).getAsJsonObject();
        json.addProperty("file_size_in_kb", sizeInKb);
        // Stored again through syncEbookList as a one-book list.
        LibraryTable.syncEbookList(Collections.singletonList(gson.fromJson(json, Ebook.class)));
    }

    /** Selects the tab and returns the list of its fragment. */
    protected RecyclerView tab(int position, Class<? extends Fragment> type) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        // settle lets the tab switch create the fragment and its view before the search.
        settle();
        // The tab fragments are children of the activity's fragments, so the search goes one level
        // down and returns the rcv_books list of the first child of the requested type.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return child.getView().findViewById(R.id.rcv_books);
            }
        }
        // Reached when no fragment of that type exists yet, for example because the tab was never
        // created.
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected RecyclerView downloadsTab() throws InterruptedException {
        // Tab index 2 holds the DownloadsFragment.
        return tab(2, DownloadsFragment.class);
    }
}
