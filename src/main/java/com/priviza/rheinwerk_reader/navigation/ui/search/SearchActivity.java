/*
 * Hosts the title search screen: a toolbar with a search field whose Done key starts a search in
 * the SearchFragment inside fragment_container, or shows an offline dialog when there is no
 * connection. The fragment calls back into this activity through getKeyWord, updateTitle and
 * enableSearch, so it must be hosted here. Event bus messages open the favorite dialogs or swap
 * the fragment for settings, and a reader result can do the same. The cached search results shared
 * with the fragment are cleared when the activity is destroyed.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallelio.GalleLio;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseActivity;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteCreateEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteListCreateDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteChangeEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteListChangeDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryChangeEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.search.model.SearchResultData;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.events.OpenSettingEvent;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;
import javax.inject.Inject;

public class SearchActivity extends BaseActivity {
  @Inject
  GoogleAnalyticManager googleAnalyticManager;
  private Toolbar toolbar;
  private EditText edSearch;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection runs before anything else in onCreate, so the analytics manager is set before the
    // listeners below can use it.
    App.getAppComponent().inject(this);

    super.onCreate(savedInstanceState);

    // These lookups run after super.onCreate and need the layout from getContentViewId to be in
    // place by then.
    toolbar = findViewById(R.id.toolbar);
    edSearch = findViewById(R.id.ed_search);
    edSearch.setFocusable(true);

    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_black_24dp);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // The back arrow closes the keyboard first, so it does not stay open over the previous screen.
    toolbar.setNavigationOnClickListener(view -> {
      hideKeyBoard();
      onBackPressed();
    });

    edSearch.setOnClickListener(view -> edSearch.setCursorVisible(true));

    // Only the Done action is handled; other IME actions fall through. Returning false leaves the
    // action unconsumed.
    edSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        edSearch.setCursorVisible(false);
        hideKeyBoard();
        if (Util.isOnline(this)) {
          googleAnalyticManager.sendEvent("Search-for-Titles-Online", "search start", "Screen: Search Title");
          // The search uses whatever text is in the field at the moment Done is pressed.
          startSearchBook(getKeyWord());
        } else {
          String title = getResources().getString(R.string.search_offline_title);
          String message = getResources().getString(R.string.search_offline_message);
          // Offline, no request is made and only a message dialog is shown.
          DialogCreator.createMessageDialog(false, getScreenName(), this, title, message);
        }
      }
      return false;
    });
    edSearch.requestFocus();
  }

  /**
   * Passes the keyword to the fragment in fragment_container with the loading indicator off; if no
   * fragment is there, nothing happens.
   */
  private void startSearchBook(String keyword){
    SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (searchFragment == null) {
      return;
    }
    searchFragment.searchEbooks(keyword, false);
  }

  /**
   * Read by SearchFragment for every search and re-sort, so the field's current text is always the
   * keyword in use.
   */
  public String getKeyWord(){
    return edSearch.getText().toString();
  }

  /**
   * Called when the fragment's cancel item is chosen: it empties the field, makes it focusable and
   * clickable again, focuses it and opens the keyboard for a new search.
   */
  public void enableSearch(){
    edSearch.setText("");
    edSearch.setCursorVisible(true);
    edSearch.setFocusable(true);
    edSearch.setClickable(true);
    edSearch.setFocusableInTouchMode(true);
    edSearch.requestFocus();

    showKeyBoard();
  }

  private void showKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // SHOW_FORCED opens the keyboard even though the focus was set by code and not by a touch.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
  }

  private void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    // When nothing has focus a fresh View stands in, so there is always a view to take a window
    // token from.
    View v = this.getCurrentFocus();
    if (v == null) {
      v = new View(this);
    }
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  /**
   * The first fragment of this screen is always a new SearchFragment.
   */
  @Override
  protected Fragment createMainFragment() {
    return SearchFragment.newInstance();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.activity_search;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results from the reader are handled here; every other request code goes to the
    // superclass.
    if (requestCode == GalleLio.REQUEST_CODE_READER) {
      // A missing extra counts as 1, so an OK result without the extra still opens settings.
      if (resultCode == Activity.RESULT_OK && data.getIntExtra(FolioActivity.EXTRA_DATA_OPEN_SETTING, 1) == 1) {
        openSetting();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    Timber.d("Search destroyed");

    // Drops the results the fragment cached, so the next search screen does not restore them in
    // onViewCreated.
    SearchResultData.clearSearchResult() ;
  }

  @Override
  public String getScreenName() {
    return "Search Title";
  }

  private void openSetting() {
    replaceFragment(SettingFragment.newInstance());
  }

  /**
   * With visible true the search field is hidden and the toolbar shows the given title in black;
   * with false the field returns and the title is hidden.
   */
  public void updateTitle(String title, boolean visible) {
    getSupportActionBar().setDisplayShowTitleEnabled(visible);
    if (visible) {
      edSearch.setVisibility(View.GONE);
      getSupportActionBar().setTitle(title);
      toolbar.setTitleTextColor(getResources().getColor(R.color.color_black));
    } else {
      edSearch.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenSettingEvent(OpenSettingEvent event) {
    // Settings open only while the activity is marked active, so an event that arrives while it is
    // in the background does not change its fragments.
    if (isActive) {
      openSetting();
    }
  }

  /**
   * Each favorite handler below puts the event's item into a Bundle under the key its dialog reads
   * and shows the dialog with its own tag.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenFavoriteCreateDialogEvent(FavoriteCreateEvent event) {
    FavoriteListCreateDialogFragment dialog = new FavoriteListCreateDialogFragment();
    dialog.show(getSupportFragmentManager(), "FavoriteCreatePopup");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFavoriteDeleteEvent(FavoriteDeleteEvent event) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("FAVORITE_DELETE_ITEM", event.getFavoriteList());
    FavoriteDeleteDialogFragment dialog = new FavoriteDeleteDialogFragment();
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), "FavoriteDeletePopup");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenFavoriteChangeDialogEvent(FavoriteChangeEvent event) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("FAVORITES_CHANGE_ENTRY", event.getFavoriteList());
    FavoriteListChangeDialogFragment dialog = new FavoriteListChangeDialogFragment();
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), "FavoriteChangePopup");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenFavoriteEntryChangeDialogEvent(FavoriteEntryChangeEvent event) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("FAVORITES_CHANGE_BOOK", event.getEbook());
    FavoriteEntryDialogFragment dialog = new FavoriteEntryDialogFragment();
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), "FavoriteEntryChangePopup");
  }
}
