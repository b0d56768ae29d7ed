/*
 * Base class for the ebook list fragments. It finds the shared views (list, swipe refresh, empty
 * view), keeps an EventBus registration from onCreate to onDestroy, and turns EbookViewState
 * values into loading changes, dialogs and adapter updates. Item clicks store the book and its
 * position in mEbook and positionSelected. They then go through the PermissionsDispatcher class
 * generated for @RuntimePermissions, which calls the annotated methods once storage permission is
 * granted, possibly after a system dialog, and those methods read the stored book. Subclasses
 * supply the adapter, the presenter, loading, the screen name and removal after a delete.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseLoadingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailFragment;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchFragment;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchPresenter;
import com.priviza.rheinwerk_reader.navigation.util.PermissionErrorSnackbar;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.OnDownloadInterruptedBookEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UnableDownloadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

/**
 * Shared list, dialog and permission handling for ebook list fragments
 */
@RuntimePermissions
public abstract class BaseBookFragment<T extends BaseEbookAdapter> extends BaseLoadingFragment implements BaseEbookAdapter.LibraryItemClickListener {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built by the subclass after onViewCreated and null before that, which is why many uses here
     * check it first.
     */
    protected T mAdapter;
    /**
     * The last clicked book. openBook, openBookDetail and the write-permission callback read it,
     * possibly after a permission dialog.
     */
    protected Ebook mEbook;
    /**
     * Set to null in onDestroyView, so calls that arrive later do nothing instead of touching a
     * view that is gone.
     */
    protected View emptyView;
    /**
     * True between onStop and onStart. While it is true, no download-failure dialog is shown.
     */
    private boolean mFragmentStop;
    /**
     * Row of the last clicked book. It is passed on when opening the book or its details.
     */
    protected int positionSelected = 0;
    private PermissionErrorSnackbar permissionErrorSnackbar = new PermissionErrorSnackbar();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not only while a view exists, so event
        // handlers can run after onDestroyView.
        EventBus.getDefault().register(this);
        DownloadManager.getInstance();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.layout_empty);
        // setup recycler view
        recyclerView = view.findViewById(R.id.rcv_books);

        //setup swipe refresh layout
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull to refresh reloads with the loading indicator turned on.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData(true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator still showing when the fragment comes back to the
        // foreground.
        hideLoading();
    }

    protected void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public abstract void loadData(boolean isLoadingImmediately);

    public abstract EbookPresenter getEbookViewModel();

    /**
     * show msg screen for empty data
     */
    public void showEmpty() {
        // Shows the empty view and hides the loading indicator and the content too, so only the
        // empty message is visible.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        hideLoading();
        hideContent();
    }

    protected void handleEbookViewState(EbookViewState viewState) {
        // Maps each presenter state to a UI action, and states not listed here are ignored. After
        // a delete, loading is stopped before the subclass removes the book.
        if (viewState instanceof EbookViewState.Loading) {
            showLoading();
        } else if (viewState instanceof EbookViewState.Offline) {
            showOfflineEbookDialog();
        } else if (viewState instanceof EbookViewState.Interrupted) {
            showInterruptedDialog(((EbookViewState.Interrupted) viewState).getEbook());
        } else if (viewState instanceof EbookViewState.StopLoading) {
            hideLoading();
        } else if (viewState instanceof EbookViewState.UpdateEbookListAfterDeleted) {
            hideLoading();
            updateEbookListAfterDeleted(((EbookViewState.UpdateEbookListAfterDeleted) viewState).getId());
        } else if (viewState instanceof EbookViewState.UpdateEbookAfterDownload) {
            updateBookAfterDownload(((EbookViewState.UpdateEbookAfterDownload) viewState).getEbook());
        }
    }

    public void showOfflineEbookDialog() {
        hideLoading();
        Context context = getContext();
        // With no context the fragment is detached and no dialog is shown, but loading has already
        // been hidden.
        if (context == null) {
            return;
        }
        DialogCreator.createMessageDialog(false, getScreenName(), context, context.getString(R.string.download_offline_title), context.getString(R.string.download_offline_message), context.getString(R.string.Close));
    }

    public void showInterruptedDialog(Ebook ebook) {
        hideLoading();
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Abort deletes the book through the presenter and resume restarts its download. Both use
        // the context captured when the dialog was built.
        DialogCreator.createPausedDownloadDialog(getScreenName(), context,
                context.getResources().getString(R.string.text_paused_dialog_title),
                context.getResources().getString(R.string.text_paused_dialog_message),
                context.getResources().getString(R.string.back),
                context.getResources().getString(R.string.abort),
                context.getResources().getString(R.string.resume), new DialogCreator.PausedDialogCallback() {
                    @Override
                    public void onAbort() {
                        getEbookViewModel().deleteEbook(getScreenName(), context, ebook);
                    }

                    @Override
                    public void onResume() {
                        getEbookViewModel().resumeEbook(context, ebook);
                    }
                });
    }

    public void updateBookAfterDownload(Ebook ebook) {
        if (mAdapter != null) {
            mAdapter.updateBookAfterDownloadFinish(ebook);
        }
    }

    public abstract void updateEbookListAfterDeleted(int ebookId);

    @Override
    public void showContent() {
        // The empty view is hidden before the base class shows the content, so the two are never
        // visible together.
        hideEmpty();
        super.showContent();
    }

    @Override
    public void showLoading() {
        // The empty view is hidden after the loading indicator appears, so an empty message does
        // not stay behind it.
        super.showLoading();
        hideEmpty();
    }

    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragmentStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragmentStop = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void openBook() {
        //reload the ebook from the database before opening it
        Ebook ebook = LibraryTable.getEbook(mEbook.getId());
        // The book is opened with the row it was clicked from. onClicked must have set mEbook
        // first.
        getEbookViewModel().openEbook(getActivity(), ebook, positionSelected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnableDownloadEvent(UnableDownloadEvent event) {
        // A DISCONNECTED error passes the event's book list to the adapter as paused. Any other
        // error redraws the whole list.
        if (event.getErrorType().equals(UnableDownloadEvent.DownloadErrorType.DISCONNECTED)) {
            if (mAdapter != null) {
                mAdapter.updatePausedBookList(event.getEbookList());
            }
        } else {
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadInterruptedBookEvent(OnDownloadInterruptedBookEvent event) {
        // No dialog is shown while the fragment is stopped.
        if (mFragmentStop) {
            return;
        }
        // Only a failed download opens the dialog. Its delete button maps to onAbort, which
        // deletes the book, and try again maps to onResume, which restarts it.
        if (event.getEbook().isDownloadFailed()) {
            Timber.d("onDownloadInterruptedBookEvent: >>>>>>");
            DialogCreator.createPausedDownloadDialog(getScreenName(), getContext(),
                    getResources().getString(R.string.text_failed_dialog_title),
                    getResources().getString(R.string.text_failed_dialog_message, event.getEbook().getTitle()),
                    getResources().getString(R.string.cancel),
                    getResources().getString(R.string.delete),
                    getResources().getString(R.string.try_again), new DialogCreator.PausedDialogCallback() {
                @Override
                public void onAbort() {
                    getEbookViewModel().deleteEbook(getScreenName(), getActivity(), event.getEbook());
                }

                @Override
                public void onResume() {
                    getEbookViewModel().resumeEbook(getActivity(), event.getEbook());
                }
            });
        }
    }

    @Override
    public void onClicked(int id, Ebook ebook, int position) {
        // Both are stored before any permission check, because the permission callbacks can run
        // later and read them.
        mEbook = ebook;
        positionSelected = position;

        if (isSearchFragment()) { //track search result clicks only on the search page
            ((SearchPresenter) getEbookViewModel()).sendSearchResultClickEvent(ebook);
        }

        // Reading, or tapping the cover, needs read and write storage permission. Details need
        // none. The download view needs write permission only. The WithPermissionCheck calls run
        // the annotated method at once when permission is already granted.
        if (id == R.id.read_book || id == R.id.card_info_book_image) {
            //must use runtimePermission
            BaseBookFragmentPermissionsDispatcher.actOnStoragePermissionGrantedWithPermissionCheck(this);
        } else if (id == R.id.detail_book) {//no need to gain permission
            openBookDetail();
        } else if (id == R.id.view_download) {
            BaseBookFragmentPermissionsDispatcher.onNeedsPermissionWriteWithPermissionCheck(this);
        }
    }

    protected void openBookDetail() {
        // Shows the detail screen in this fragment's child fragment manager.
        BookDetailFragment.newInstance(mEbook, positionSelected, getChildFragmentManager());
    }

    @NeedsPermission({
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void actOnStoragePermissionGranted() {
        openBook();
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showExplainDialogRead(PermissionRequest request) {
        // The request goes on at once with no explanation shown to the user.
        request.proceed();
    }

    /**
     * Use this to show alert message urging users to enable permission
     * when denied
     */
    @OnNeverAskAgain({
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void actOnStoragePermissionNeverAskAgain() {
        // The snackbar is attached to contentView and shown only while an activity is present.
        if (getActivity() != null)
            permissionErrorSnackbar.getPermissionErrorSnackbar(contentView, getActivity()).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the results to the dispatcher is what lets the annotated method, or the
        // never-ask-again handler, run after the user answers.
        BaseBookFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeedsPermissionWrite() {
        // The screen name and the stored book go to the presenter, which decides what the tap on
        // the download view does.
        getEbookViewModel().handleClickOnDownloadingView(getScreenName(), getActivity(), mEbook);
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onShowExplainDialogWrite(PermissionRequest request) {
        // Like the read rationale, the request goes on at once with no explanation.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onDeniedPermissionWrite() {
        if (getActivity() != null)
            permissionErrorSnackbar.getPermissionErrorSnackbar(contentView, getActivity()).show();
    }

    public abstract String getScreenName();

    private boolean isSearchFragment() {
        return this instanceof SearchFragment;
    }

    @Nullable
    protected <T extends View> T findActivityViewById(@IdRes int id) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        return activity.findViewById(id);
    }

    protected SpannableStringBuilder getEmptyInstructionMessage(
            @StringRes int descriptionPart1,
            @StringRes int descriptionPart2,
            @DrawableRes int descriptionIcon
    ) {
        // Three spaces are put between the two parts so the middle one can be replaced by the
        // icon.
        SpannableStringBuilder builder =
                new SpannableStringBuilder()
                        .append(getString(descriptionPart1))
                        .append(" ")
                        .append(" ")
                        .append(" ")
                        .append(getString(descriptionPart2));
        // start is the index of the first space. If part 1 is "Tap" (length 3), the spaces are at
        // 3, 4 and 5, and the span covers only index 4.
        int start = getString(descriptionPart1).length();

        Drawable drawable = ContextCompat.getDrawable(getActivity(), descriptionIcon);
        // The icon is tinted with the primary color. Setting its bounds to the intrinsic size is
        // needed, or the ImageSpan would have no size to draw with.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // Replacing the middle space leaves one plain space on each side of the icon, centered on
        // the text line.
        builder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER), start + 1, start + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
