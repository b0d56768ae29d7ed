/*
 * Shows one ebook's details in a full-screen dialog, right-aligned at two thirds of the screen
 * width on tablets. In onCreate the parceled ebook is swapped for its library copy when one
 * exists. onCreateView sizes the cover area and onViewCreated fills texts, author and highlight
 * lists and loads the cover and a blurred backdrop with Picasso. Clicks on download and open go
 * through the permissions dispatcher; download clicks and favorite clicks go on to the view model.
 * View-model states and EventBus events then update the download view and favorite icon. EventBus
 * registration runs from onCreate to onDestroy.
 */
package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Author;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Cover;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.event.UpdateFavoriteStatusEvent;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BookDetailAuthorAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BookDetailHighLightAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.BaseBookFragment;
import com.priviza.rheinwerk_reader.navigation.util.BlurImage;
import com.priviza.rheinwerk_reader.navigation.util.Util;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.UnableDownloadEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookDetailEvent;
import com.priviza.rheinwerk_reader.utility.download.ui.customview.HorizontalDownloadingView;
import com.priviza.rheinwerk_reader.utility.utils.StringUtil;
import com.priviza.rheinwerk_reader.utility.utils.TopicsMapHolderUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

public class BookDetailFragment extends DialogFragment implements View.OnClickListener {
  private TextView titleBook;
  private TextView claimBook;
  private TextView authorBook;
  private TextView detailBook;
  private TextView topicBook;
  private TextView isbnBook;
  private TextView shortDescription;
  private ImageView imgFavorite;
  /**
   * Not a view: the cover picked for this page, whose height sizes the image area in
   * setHeightForImg and whose URL is loaded in loadImageFromUrl; it must be set before either
   * runs.
   */
  private Cover imgCover;
  private ImageView imgBookBg;
  private HorizontalDownloadingView downloadView;
  /**
   * Book on display; later replaced by library copies or by event payloads, so handlers after
   * onCreate may hold a different instance than the arguments.
   */
  private Ebook ebook;
  /**
   * Caller-supplied position, only forwarded to the view model on download and abort; 0 when the
   * argument is missing.
   */
  private int currentPosition;
  private BookDetailPresenter viewModel;
  private RecyclerView authorRecycler;
  private RecyclerView highLightRecycle;
  private FrameLayout imgBookContainer;
  private LinearLayout highLightContainer;
  private ImageView imgTriangularBg;
  private ImageView imgBook;

  @Inject GoogleAnalyticManager googleAnalyticManager;

  @Inject TopicsMapHolderUtil topicsMapHolder;

  /**
   * Returns nothing: builds the arguments and shows the dialog at once with an empty tag. The keys
   * written here must match the ones read in onCreate.
   */
  public static void newInstance(Ebook ebook, int position, FragmentManager fragmentManager){
      final Bundle args = new Bundle();
      args.putParcelable("ebook_detail", ebook);
      args.putInt("position", position);
      final BookDetailFragment fragment = new BookDetailFragment();
      fragment.setArguments(args);
      fragment.setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle);
      fragment.show(fragmentManager, "");
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must come before the analytics call below and before topicsMapHolder is used in
    // setupImageCoverAndText.
    App.getAppComponent().inject(this);
    // Subscriber methods below can run at any time between here and onDestroy.
    EventBus.getDefault().register(this);
    // Scoped to this fragment, so the same view model instance is returned to this fragment across
    // configuration changes.
    viewModel = new ViewModelProvider(this).get(BookDetailPresenter.class);
    if (getArguments() != null) {
      ebook = getArguments().getParcelable("ebook_detail");
      if (ebook != null){
          // A library row with the same id replaces the parceled ebook; without one the parceled
          // copy stays.
          Ebook updatedEbook = LibraryTable.getEbook(ebook.getId());
          if (updatedEbook != null){
            ebook = updatedEbook;
          } else {
              ebook = getArguments().getParcelable("ebook_detail");
          }
      }
      currentPosition = getArguments().getInt("position");
    }
    googleAnalyticManager.sendScreen("Product-Page");
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Window features have to be requested before the dialog's content is set, and onCreateView
    // runs before that happens.
    if (getDialog().getWindow() != null) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    // Adjust position of fragment on tablet
    DisplayMetrics displayMetrics = new DisplayMetrics();
    if (getActivity() != null){
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
    // If there is no activity the metrics stay unfilled and the width is 0.
    int width = displayMetrics.widthPixels;
    boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
    if (isTablet) {
      getDialog().getWindow().setGravity(Gravity.END | Gravity.FILL_VERTICAL);
      WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
      // For example a 1800 px wide screen gives a 1200 px dialog pinned to the end edge and
      // filling the height.
      params.width = width * 2 / 3;
      getDialog().getWindow().setAttributes(params);
    }
    View view = inflater.inflate(R.layout.book_detail_fragment, container, false);
    bindView(view);
    // Must precede setHeightForImg and the loading in onViewCreated, which both read imgCover.
    imgCover = Util.getImageCoverInBookDetailPage(getContext(), ebook.getCovers());
    setHeightForImg();
    downloadView.setEbook(ebook);
    // Draws the initial download state for the (possibly library-refreshed) ebook.
    updateDownloadProgress(ebook);
    view.findViewById(R.id.img_cancel).setOnClickListener(this);
    downloadView.setOnClickListener(this);
    imgFavorite.setOnClickListener(this);
    // Both the title area and the cover area open the book through the read-permission path in
    // onClick.
    view.findViewById(R.id.detail_title_container).setOnClickListener(this);
    view.findViewById(R.id.detail_view_book_container).setOnClickListener(this);
    return view;
  }

  private void bindView(View view){
    imgBook = view.findViewById(R.id.img_book);
    titleBook = view.findViewById(R.id.title_book);
    claimBook = view.findViewById(R.id.claim_book);
    authorBook = view.findViewById(R.id.authors_book);
    detailBook = view.findViewById(R.id.detail_book);
    topicBook = view.findViewById(R.id.topic_book);
    isbnBook = view.findViewById(R.id.isbn_book);

    shortDescription = view.findViewById(R.id.short_description);
    imgFavorite = view.findViewById(R.id.img_favorite);
    downloadView = view.findViewById(R.id.view_download);
    imgBookBg = view.findViewById(R.id.img_book_bg);

    authorRecycler = view.findViewById(R.id.detail_author_recycler);
    highLightRecycle = view.findViewById(R.id.detail_high_light_recycler);
    highLightContainer = view.findViewById(R.id.detail_high_light_container);
    imgBookContainer = view.findViewById(R.id.img_book_container);
    imgTriangularBg = view.findViewById(R.id.img_triangular_bg);
  }

  /**
   * Container height is cover height plus 50, the triangle a fifth of that and the book image
   * keeps the ratio below. For a cover height of 500: container 550, triangle 110, book image 500
   * high and 500*804/1050 = 382 wide after integer division.
   */
  private void setHeightForImg() {
      ViewGroup.LayoutParams paramsImgContainer = imgBookContainer.getLayoutParams();
      paramsImgContainer.height = imgCover.getHeight()  + 50;
      paramsImgContainer.width = FrameLayout.LayoutParams.MATCH_PARENT;
      imgBookContainer.setLayoutParams(paramsImgContainer);
      // Set height of imgTriangularBg to 1/5 of imgBookContainer's height
      ViewGroup.LayoutParams paramsImgTriangularBg = imgTriangularBg.getLayoutParams();
      paramsImgTriangularBg.height = (imgCover.getHeight() + 50)/5;
      imgTriangularBg.setLayoutParams(paramsImgTriangularBg);

      // Update size of imgBook
      ViewGroup.LayoutParams paramsImgCover = imgBook.getLayoutParams();
      int height = imgCover.getHeight();
      // Width keeps the cover's 804:1050 aspect ratio
      int width = height * 804/1050;
      paramsImgCover.height = height;
      paramsImgCover.width = width;
      imgBook.setLayoutParams(paramsImgCover);
  }

  /**
   * Favorite icon and content are drawn first; observing with the view lifecycle owner stops
   * updates when the view is destroyed, and LiveData delivers its current state right away.
   */
  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateFavoriteView();
    setupView();
    viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::handleViewState);
  }

  private void setupView() {
    // setup authors
    setupAuthorAdapter();
    setupHighLightAdapter();
    setupImageCoverAndText();
  }

  private void setupImageCoverAndText(){
    // Maps topic ids to display names, read by the topic loop below.
    Map<Integer, String> topicsMapIntoStorage = topicsMapHolder.getTopicsMapIntoStorage();
    loadImageFromUrl(imgCover.getUrl());
    titleBook.setText(ebook.getTitle());
    claimBook.setText(ebook.getSubtitle());
    // setText(null) leaves empty text, so a null or empty subtitle both hide the line.
    if(claimBook.getText().toString().equals("")){
      claimBook.setVisibility(View.GONE);
    }
    StringBuilder authorNameToDisplayTxt = new StringBuilder();
    // Joins "first last" per author with ", " between entries, e.g. two authors give "F1 L1, F2
    // L2"; no authors give empty text.
    for (int i=0; i< ebook.getAuthors().size(); i++){
      Author author = ebook.getAuthors().get(i);
      String firstName = author.getFirstName();
      String surName = author.getLastName();
      authorNameToDisplayTxt.append(firstName);
      authorNameToDisplayTxt.append(" ");
      authorNameToDisplayTxt.append(surName);
      if(i < ebook.getAuthors().size() -1) authorNameToDisplayTxt.append(", ");
    }
    authorBook.setText(authorNameToDisplayTxt);
    String editionTxt = StringUtil.convertEditionNumberToString(getContext(), ebook.getEditionNumber());
    String description = ebook.getPageNumber() + " pages, " + editionTxt + ", " + ebook.getCopyrightYear();
    detailBook.setText(description);
    StringBuilder topicsToDisPlayText = new StringBuilder();
    for (int i =0; i < ebook.getTopicIds().size(); i++){
      // Topic names are joined with ", "; an id missing from the map makes StringBuilder append
      // the text null.
      topicsToDisPlayText.append(topicsMapIntoStorage.get(ebook.getTopicIds().get(i).intValue()));
      if(i < ebook.getTopicIds().size() -1) topicsToDisPlayText.append(", ");
    }
    // Topic names are parsed as HTML so any entities or markup in them are rendered.
    topicBook.setText(Html.fromHtml(topicsToDisPlayText.toString()));
    isbnBook.setText(ebook.getIsbn());
    shortDescription.setText(ebook.getDescription());
  }

  private void loadImageFromUrl(final String imageUrl){
    // Receives the resized bitmap and shows a blurred copy as the page background; failures leave
    // the background unchanged.
    Target target = new Target () {
      @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
        imgBookBg.setImageBitmap(BlurImage.blurImage(getActivity(), bitmap));
      }
      @Override public void onBitmapFailed(Exception e, Drawable errorDrawable){

      }
      @Override public void onPrepareLoad(Drawable placeHolderDrawable){
      }
    };
    // Picasso keeps targets only weakly, so the tag holds a strong reference until the load
    // finishes.
    imgBookBg.setTag(target);
    RequestCreator picassoRq = Picasso.get().load(imageUrl);
    // The bitmap is scaled to fit inside 1000 by 500 while keeping its aspect ratio, bounding the
    // work done by the blur.
    picassoRq.resize(1000, 500);
    picassoRq.centerInside();
    picassoRq.into(target);
    // Try load img from cache, if fail then load from network
    Picasso.get()
        .load(imageUrl)
        .networkPolicy(NetworkPolicy.OFFLINE)
        .into(imgBook, new Callback() {
          @Override public void onSuccess() {

          }
          @Override public void onError(Exception e) {
            //Try loading from network
            Picasso.get().load(imageUrl).into(imgBook, new Callback(){
              @Override public void onSuccess() {

              }

              @Override public void onError(Exception e) {
                // Reached only after both the cache-only and the network attempt failed; the URL
                // is sent as the event detail.
                googleAnalyticManager.sendEvent("Error-Image", imageUrl);
              }
            });
          }
        });
  }

  private void setupAuthorAdapter(){
    BookDetailAuthorAdapter authorAdapter = new BookDetailAuthorAdapter(getContext(), ebook.getAuthors());
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    authorRecycler.setLayoutManager(linearLayoutManager);
    // The list lays out all rows and scrolls with the page rather than on its own.
    authorRecycler.setNestedScrollingEnabled(false);
    authorRecycler.setAdapter(authorAdapter);
  }

  private void setupHighLightAdapter() {
    List<String> highlights = new ArrayList<>();
    // First non-empty list wins: highlights, then usps, then keywords; if all are null or empty
    // the section is hidden.
    if(ebook.getHighlights() != null && ebook.getHighlights().size() > 0){
      highlights = ebook.getHighlights();
    } else if (ebook.getUsps() != null && ebook.getUsps().size() > 0){
      highlights = ebook.getUsps();
    } else if (ebook.getKeywords() != null && ebook.getKeywords().size() > 0){
      highlights = ebook.getKeywords();
    } else {
      highLightContainer.setVisibility(View.GONE);
    }

    // Set even when the section is hidden, with the empty list.
    BookDetailHighLightAdapter highLightAdapter = new BookDetailHighLightAdapter(highlights);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    highLightRecycle.setLayoutManager(linearLayoutManager);
    highLightRecycle.setNestedScrollingEnabled(false);
    highLightRecycle.setAdapter(highLightAdapter);
  }

  /**
   * Called before setupView, with ebook already set from onCreate.
   */
  private void updateFavoriteView() {
    if(ebook != null){
      imgFavorite.setImageResource(ebook.isFavoriten() ? R.drawable.ic_favorit_active : R.drawable.ic_favorit_inactive);
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Dispatches each view-model state to its handler; states not listed are ignored.
   */
  private void handleViewState(BookDetailViewState viewState) {
    if (viewState instanceof BookDetailViewState.SetCurrentBook) {
      setCurrentBook(((BookDetailViewState.SetCurrentBook) viewState).getEbook());
    } else if (viewState instanceof BookDetailViewState.UpdateDownloadProgress) {
      updateDownloadProgress(((BookDetailViewState.UpdateDownloadProgress) viewState).getEbook());
    } else if (viewState instanceof BookDetailViewState.UpdateDetailUIAfterDelete) {
      updateDetailUIAfterDelete(((BookDetailViewState.UpdateDetailUIAfterDelete) viewState).getEbook());
    } else if (viewState instanceof BookDetailViewState.Interrupted) {
      handleInterrupted();
    } else if (viewState instanceof BookDetailViewState.Offline) {
      handleOffline();
    } else if (viewState instanceof BookDetailViewState.MaximumDownloadsReached) {
      handleMaximumDownloadsReached();
    }
  }

  private void handleInterrupted() {
    final Context context = getContext();
    if (context == null) return;
    // Abort deletes the ebook with the stored position; resume continues its download.
    DialogCreator.createPausedDownloadDialog(
        "Product-Page",
        context,
        context.getResources().getString(R.string.text_paused_dialog_title),
        context.getResources().getString(R.string.text_paused_dialog_message),
        context.getResources().getString(R.string.back),
        context.getResources().getString(R.string.abort),
        context.getResources().getString(R.string.resume),
        new DialogCreator.PausedDialogCallback() {
          @Override public void onAbort() {
            viewModel.deleteEbook(context, ebook, currentPosition);
          }

          @Override public void onResume() {
            viewModel.resumeEbook(context, ebook);
          }
        });
  }

  private void handleOffline() {
    Context context = getContext();
    if (context == null) return;
    DialogCreator.createMessageDialog(
        false,
        "Product-Page",
        context,
        context.getString(R.string.download_offline_title),
        context.getString(R.string.download_offline_message),
        context.getString(R.string.Close));
  }

  private void handleMaximumDownloadsReached() {
    Context context = getContext();
    if (context == null) return;
    DialogCreator.createMessageDialog(
        false,
        "Product-Page",
        context,
        context.getString(R.string.limit_title),
        context.getString(R.string.limit_message));
  }

  /**
   * Routes by view id; the two storage-related clicks pass through the dispatcher, which asks for
   * permission first when needed.
   */
  @Override public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.img_cancel) {
      getDialog().dismiss();
    } else if (i == R.id.view_download) { // For downloadView clicked
      // Download handling needs write permission and ends in onNeedsPermissionWrite once granted.
      BookDetailFragmentPermissionsDispatcher.onNeedsPermissionWriteWithPermissionCheck(this);
    } else if (i == R.id.img_favorite) { // Add to Favorite Clicked
      handleFavorite();
    } else if (i == R.id.detail_title_container || i == R.id.detail_view_book_container) {
      // Opening needs read permission and ends in actOnExternalStorageGranted once granted.
      BookDetailFragmentPermissionsDispatcher.actOnExternalStorageGrantedWithPermissionCheck(this);
    }
  }

  /**
   * Favorite icon updates arrive later through onUpdateFavorite, not from this call.
   */
  private void handleFavorite() {
    viewModel.handleFavorite(ebook);
  }

  /**
   * The cast assumes the host context is an Activity; runOnUiThread runs the update at once when
   * already on the main thread.
   */
  private void updateDownloadProgress(final Ebook ebook) {
    if (getContext() != null)
      ((Activity) getContext()).runOnUiThread(() -> BookDetailFragment.this.downloadView.updateUI(ebook));
  }

  /**
   * Also used for UpdateBookDetailEvent payloads.
   */
  private void updateDetailUIAfterDelete(final Ebook ebook) {
    if (getContext() != null)
      ((Activity) getContext()).runOnUiThread(() -> BookDetailFragment.this.downloadView.updateUI(ebook));
  }

  /**
   * Only rebinds the download view; the ebook field and the drawn UI are left as they are.
   */
  private void setCurrentBook(Ebook ebook) {
    downloadView.setEbook(ebook);
  }

  /**
   * Opening only happens when the dialog was shown as a child of a BaseBookFragment; otherwise
   * nothing occurs.
   */
  void actOnExternalStorageGranted() {
    if (getParentFragment() instanceof BaseBookFragment)
      ((BaseBookFragment) getParentFragment()).openBook();
  }

  /**
   * The dispatcher matches the request code and runs the guarded action when permission was
   * granted.
   */
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // NOTE: delegate the permission handling to the dispatcher
    BookDetailFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  /**
   * Called when a rationale could be shown; it skips any explanation and asks for the permission
   * again.
   */
  void onShowRequestPermissionDialog(PermissionRequest request) {

    request.proceed();
  }

  /**
   * Delivered on the main thread; events for other books are ignored and a matching event replaces
   * the local ebook.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateFavorite(UpdateFavoriteStatusEvent updateFavoriteStatusEvent) {
    if (updateFavoriteStatusEvent.getEbook().getId() != ebook.getId()) return;
    ebook = updateFavoriteStatusEvent.getEbook();
    imgFavorite.setImageResource(ebook.isFavoriten() ? R.drawable.ic_favorit_active : R.drawable.ic_favorit_inactive);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUnableDownloadEvent(UnableDownloadEvent unableDownloadEvent) {
    // Only DISCONNECTED errors are handled; the stored copy is reloaded and redrawn in the
    // download view.
    UnableDownloadEvent.DownloadErrorType errorType = unableDownloadEvent.getErrorType();
    if (errorType.equals(UnableDownloadEvent.DownloadErrorType.DISCONNECTED)) {
      // A book that is not stored in the library has no download state to reload.
      Ebook stored = LibraryTable.getEbook(ebook.getId());
      if (stored == null) return;
      ebook = stored;
      downloadView.setEbook(ebook);
      downloadView.updateUI(ebook);
    }
  }

  /**
   * No id check here, unlike onUpdateFavorite: each event's ebook is passed to the download view
   * as is.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateBookDetailEvent(UpdateBookDetailEvent updateBookDetailEvent) {
    updateDetailUIAfterDelete(updateBookDetailEvent.getEbook());
  }

  /**
   * Reached once write permission is held; the view model gets the activity, the book and the
   * stored position.
   */
  void onNeedsPermissionWrite() {
    if(viewModel != null)
      viewModel.handleClickOnDownloadingView(getActivity(), ebook, currentPosition);
  }

  /**
   * Proceeds straight to the permission request without showing a rationale.
   */
  void onShowRationaleWrite(PermissionRequest request) {
    request.proceed();
  }
}
