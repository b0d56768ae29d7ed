/*
 * Keeps downloaded books on disk, one subfolder per ebook id under an ebooks folder, and caches
 * the topic tree as a JSON file in the app's internal files folder. The ebook root is worked out
 * afresh on each call, so paths, listing and deletion all follow the same choice between external
 * and internal storage. Topics are written and read back with Gson, and a missing file or a failed
 * read both end in an empty list. The topics and favorites files sit outside the ebook root, so
 * deleting every book leaves them in place.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.utility.UtilityApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Book files live in one folder per ebook id under the ebook root; the topic list is cached as
 * JSON in the app's files folder.
 */
public final class FileUtil {

    private static final String TOPICS_FILE = "topics.json";
    private static final String FAVORITE_FILE = "favorites.json";

    private FileUtil() {
    }

    private static File getEbookRoot(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, and then the
        // books go under the internal files folder instead.
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "ebooks");
    }

    public static String getEbookPath(Context context, String ebookId) {
        return new File(getEbookRoot(context), ebookId).getAbsolutePath();
    }

    public static List<String> getDirectoryNameList(Context context) {
        List<String> names = new ArrayList<>();
        // listFiles returns null when the root does not exist yet, and that gives an empty list.
        File[] files = getEbookRoot(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only folders count as books, so stray files in the root are ignored.
                if (file.isDirectory()) names.add(file.getName());
            }
        }
        return names;
    }

    public static boolean deleteDirectory(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        // Children are removed first because a folder deletes only when it is empty. The result is
        // true also when the file was already absent. A child that could not be deleted leaves its
        // folder in place, and the call then gives false.
        return file.delete() || !file.exists();
    }

    public static boolean deleteAllEbook(Context context) {
        deleteRecursive(getEbookRoot(context));
        return true;
    }

    public static void saveTopicsListIntoStorage(Context context, List<SubTopic> topics) {
        File file = new File(context.getFilesDir(), TOPICS_FILE);
        // This overwrites any earlier list. An IOException is only logged, so the caller cannot
        // tell that the save failed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(topics, writer);
        } catch (IOException e) {
            Timber.e(e, "Cannot save topics");
        }
    }

    /**
     * A new mutable list on every call; empty when nothing is stored.
     */
    public static List<SubTopic> getTopicsListIntoStorage(Context context) {
        File file = new File(context.getFilesDir(), TOPICS_FILE);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // The TypeToken keeps the element type, so Gson builds SubTopic objects rather
                // than maps. An empty file makes Gson return null, which falls through to the
                // empty list.
                List<SubTopic> topics = new Gson().fromJson(reader, new TypeToken<ArrayList<SubTopic>>() {
                }.getType());
                if (topics != null) return topics;
            } catch (Exception e) {
                Timber.e(e, "Cannot read topics");
            }
        }
        return new ArrayList<>();
    }

    public static boolean deleteTopicsFile() {
        // This uses the application context from UtilityApp, so callers need no context of their
        // own.
        return deleteRecursive(new File(UtilityApp.getContext().getFilesDir(), TOPICS_FILE));
    }

    public static boolean deleteFavoriteFile() {
        return deleteRecursive(new File(UtilityApp.getContext().getFilesDir(), FAVORITE_FILE));
    }
}
