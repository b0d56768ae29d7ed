/*
 * Unpacks the five book strings that newIntent packs into extras and hands them to a
 * SearchFullTextFragment placed in the activity's search container. Callers should build the
 * intent with newIntent, because the extra keys are private to this class. The fragment is created
 * only on a fresh start, and the up arrow simply finishes the activity.
 */
package com.gallelio.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallelio.R;

/**
 * Hosts the full-text search of one book. Finishes with result code 1 and the extras
 * ARG_SEARCH_CHAPTER, ARG_SEARCH_QUERY and ARG_SEARCH_POSITION_CHAPTER when a hit is tapped.
 */
public class SearchFullTextActivity extends AppCompatActivity {

    /**
     * These keys link newIntent to onCreate; renaming one on only one side makes getStringExtra
     * return null for that value.
     */
    private static final String EXTRA_BOOK_TITLE = "com.gallelio.extra.BOOK_TITLE";
    private static final String EXTRA_BOOK_FILE_PATH = "com.gallelio.extra.BOOK_FILE_PATH";
    private static final String EXTRA_CONTENT_KEY = "com.gallelio.extra.CONTENT_KEY";
    private static final String EXTRA_USER_KEY = "com.gallelio.extra.USER_KEY";
    private static final String EXTRA_BOOK_NAME = "com.gallelio.extra.BOOK_NAME";

    public static Intent newIntent(Context context, String bookTitle, String bookFilePath, String contentKey, String userKey, String bookName) {
        return new Intent(context, SearchFullTextActivity.class)
                .putExtra(EXTRA_BOOK_TITLE, bookTitle)
                .putExtra(EXTRA_BOOK_FILE_PATH, bookFilePath)
                .putExtra(EXTRA_CONTENT_KEY, contentKey)
                .putExtra(EXTRA_USER_KEY, userKey)
                .putExtra(EXTRA_BOOK_NAME, bookName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folio_search);
        Intent intent = getIntent();
        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            // replace rather than add, so the container never holds two fragments; any extra that
            // is absent reaches the fragment as null.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.folio_search_container, SearchFullTextFragment.newInstance(intent.getStringExtra(EXTRA_BOOK_TITLE),
                            intent.getStringExtra(EXTRA_BOOK_FILE_PATH), intent.getStringExtra(EXTRA_CONTENT_KEY),
                            intent.getStringExtra(EXTRA_USER_KEY), intent.getStringExtra(EXTRA_BOOK_NAME)))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up navigation as handled, so the system does not also try to
        // navigate to a parent activity.
        finish();
        return true;
    }
}
