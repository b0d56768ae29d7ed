/*
 * Base RecyclerView adapter for book cards. It keeps its own resultList of Ebook objects, sorts it
 * by title, release date or last read according to a menu id, and binds each card with texts, a
 * cover, download and favorite buttons and a new-release badge. On each bind the row's book is
 * reloaded from DataManager and written back into resultList, and a row whose book DataManager
 * does not return is skipped. Subclasses supply the screen name, used for analytics and dialogs,
 * and the reaction to download clicks. The public update methods change resultList and then post
 * notify calls through the Context, which is cast to Activity.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Author;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.FavoriteView;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.ItemMoveCallback;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryChangeEvent;
import com.priviza.rheinwerk_reader.navigation.util.SpeedLogger;
import com.priviza.rheinwerk_reader.navigation.util.Util;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.ui.customview.VerticalDownloadingView;
import com.priviza.rheinwerk_reader.utility.utils.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class BaseEbookAdapter extends RecyclerView.Adapter<BaseEbookAdapter.ViewHolder> {

    /**
     * The list on screen: adapter positions index it directly. Sorting reorders it in place, and
     * binding replaces elements with fresh copies.
     */
    protected final ArrayList<Ebook> resultList = new ArrayList<>();
    protected LibraryItemClickListener listener;
    /**
     * Both injected fields are filled by App.getAppComponent().inject in the constructor and are
     * null until then.
     */
    @Inject
    protected GoogleAnalyticManager googleAnalyticManager;
    @Inject
    protected DataManager dataManager;
    private final Context context;
    /**
     * A menu item id. Any id other than the five checked in sortData leaves the order as given.
     * setSortType only stores it, so it takes effect on the next updateBookList.
     */
    private int sortType;
    /**
     * Shared by the release-date sort, hasPublicDate and isNewRelease, so all three accept the
     * same yyyy-MM-dd strings.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Captured once, so the new-release badge measures against the moment the adapter was built,
     * not the time of binding.
     */
    private final Date currentDate;

    public interface LibraryItemClickListener {
        void onClicked(int viewId, Ebook entity, int position);
    }

    protected BaseEbookAdapter(Context context, int sortType, LibraryItemClickListener clickListener) {
        // Injection has to come before sortData, because the last-read sort calls dataManager.
        App.getAppComponent().inject(this);
        this.context = context;
        this.listener = clickListener;
        this.sortType = sortType;
        this.currentDate = new Date();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // resultList is still empty here, so this sorts nothing. It still posts
        // notifyDataSetChanged, which casts context to Activity.
        sortData(sortType);
    }

    private void sortData(int sortType) {
        // Title and last read each accept two ids, one per menu. Publication date accepts one.
        if (sortType == R.id.sort_title || sortType == R.id.downloads_sort_title)
            sortByTitle(false);
        else if (sortType == R.id.sort_public_date)
            sortByPublicDate(false);
        else if (sortType == R.id.sort_last_read || sortType == R.id.downloads_sort_last_read)
            sortByLastRead(false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_info_book, parent, false);
        return new ViewHolder(view);
    }

    /**
     * For a screen name of Library this gives "sorting select (Library)".
     */
    private String getAnalyticAction() {
        String category = getScreenName();
        return String.format("sorting select (%s)", category);
    }

    @CallSuper
    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears the old book's click handlers and cancels a pending cover load, so a late load
        // cannot draw the previous cover into the reused ImageView.
        holder.downloadingView.setOnClickListener(null);
        holder.favoriteView.setOnClickListener(null);
        Picasso.get().cancelRequest(holder.imageBook);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // When DataManager returns null the holder is left untouched and keeps whatever it last
        // showed.
        Ebook currentBook = updateCurrentEbook(position);
        if (currentBook == null) return;
        bindTexts(holder, currentBook);
        bindImage(holder, currentBook);
        bindButtons(holder, currentBook, position);
        bindNewRelease(holder, currentBook);
    }

    private void bindTexts(ViewHolder holder, final Ebook currentBook) {
        holder.titleBook.setText(currentBook.getTitle());
        // The line count is known only after layout, so it is checked just before drawing. The
        // listener removes itself so it runs once per bind. A title that wraps to two or more
        // lines hides the subtitle.
        holder.titleBook.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.titleBook.getViewTreeObserver().removeOnPreDrawListener(this);

                if (holder.titleBook.getLineCount() > 1)
                    holder.subTitleBook.setVisibility(View.GONE);
                else
                    holder.subTitleBook.setVisibility(View.VISIBLE);

                // Returning true lets the current frame draw.
                return true;
            }
        });
        holder.subTitleBook.setText(currentBook.getSubtitle());

        // Joins the authors as "First Last" separated by ", ". The separator is added only before
        // the last index, so two authors give "A B, C D" with no trailing comma.
        StringBuilder authorNames = new StringBuilder();
        for (int i = 0; i < currentBook.getAuthors().size(); i++) {
            final Author author = currentBook.getAuthors().get(i);
            authorNames.append(author.getFirstName()).append(" ").append(author.getLastName());
            if (i < currentBook.getAuthors().size() - 1)
                authorNames.append(", ");
        }
        holder.authorBook.setText(authorNames.toString());

        String editionNumberString = StringUtil.convertEditionNumberToString(context, currentBook.getEditionNumber());

        String edition = currentBook.getPageNumber() + " " + context.getString(R.string.pages) + ", " + editionNumberString +
                ", " + currentBook.getCopyrightYear();

        holder.detailsBook.setText(edition);
    }

    private void bindImage(ViewHolder holder, final Ebook currentBook) {
        // The tablet flag chooses which cover variant Util picks from the book's covers.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        final String imageUrl = isTablet
                ? Util.getImageCoverInLibraryPageByTablet(context, currentBook.getCovers()).getUrl()
                : Util.getImageCoverInLibraryPageByPhone(context, currentBook.getCovers()).getUrl();
        final RequestCreator requestCreator = Picasso.get().load(imageUrl);
        // The first attempt reads from Picasso's caches only. onError retries with the default
        // network policy, and only a second failure sends an Error-Image analytics event carrying
        // the URL.
        requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        requestCreator.fit();
        requestCreator.centerInside();
        // No placeholder drawable is passed for the first attempt.
        requestCreator.placeholder(null);
        requestCreator.into(holder.imageBook, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                RequestCreator requestCreator = Picasso.get().load(imageUrl);
                requestCreator.fit();
                requestCreator.centerInside();
                requestCreator.into(holder.imageBook, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        googleAnalyticManager.sendEvent("Error-Image", imageUrl);
                    }
                });
            }

        });
    }

    private void bindButtons(ViewHolder holder, final Ebook currentBook, final int position) {
        // Progress is read from LibraryTable on every bind, overriding whatever value the list
        // object carried.
        currentBook.setDownloadProgress(LibraryTable.getDownloadProgressEbook(currentBook.getId()));
        holder.downloadingView.setEbook(currentBook);
        holder.downloadingView.updateUI(currentBook);
        // A book already downloaded always reaches handleDownloadOrDeleteEbook. Any other book
        // first meets the 20-book limit, then the online check, then hasPermissionDownload. With
        // 20 books downloaded the limit dialog shows even when offline.
        holder.downloadingView.setOnClickListener(v -> {
            boolean isEbookDownload = dataManager.checkEbookDownload(currentBook.getId());
            if (dataManager.getDownloadedEbooksCount() >= 20 && !isEbookDownload) {
                DialogCreator.createMessageDialog(false, getScreenName(), context, context.getString(R.string.limit_title), context.getString(R.string.limit_message));
            } else if (!com.priviza.rheinwerk_reader.utility.utils.Util.isOnline(context) && !isEbookDownload) {
                DialogCreator.createMessageDialog(false, getScreenName(), context, context.getString(R.string.download_offline_title), context.getString(R.string.download_offline_message), context.getString(R.string.Close));
            } else {
                DownloadManager downloadManager = DownloadManager.getInstance();
                // For a book not yet downloaded the click goes on only when hasPermissionDownload
                // returns true.
                if (isEbookDownload)
                    handleDownloadOrDeleteEbook(currentBook, v, position);
                else if (downloadManager.hasPermissionDownload(getScreenName(), context, currentBook))
                    handleDownloadOrDeleteEbook(currentBook, v, position);
            }
        });
        holder.favoriteView.updateUI(currentBook.isFavoriten());
        // The click changes no state here; it only posts the book. The star changes when
        // isFavoriten changes and the row is rebound, as updateFavoriteBookInList does.
        holder.favoriteView.setOnClickListener(v -> EventBus.getDefault().post(new FavoriteEntryChangeEvent(currentBook)));
    }

    private void bindNewRelease(ViewHolder holder, Ebook currentBook) {
        // The badge shows only for a new release that has never been read, meaning lastRead is
        // null.
        if (isNewRelease(currentBook) && currentBook.getLastRead() == null) {
            holder.newRelease.setVisibility(View.VISIBLE);
        } else {
            holder.newRelease.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the book reloaded from DataManager by handleDownloadOrDeleteEbook, not the bound
     * object.
     */
    protected abstract void onDownloadViewClicked(View view, Ebook book, int position);

    /**
     * Used in the analytics sorting action and passed to every dialog and permission check here.
     */
    protected abstract String getScreenName();

    private void handleDownloadOrDeleteEbook(Ebook ebook, View view, int position) {
        // Reloads by id, and drops the click if DataManager has no record of the book.
        Ebook bookFromDB = dataManager.getEbookById(ebook.getId());
        if (bookFromDB != null)
            onDownloadViewClicked(view, bookFromDB, position);
    }

    private Ebook updateCurrentEbook(int position) {
        // Replacing the element means later clicks and in-place updates act on this fresh object.
        Ebook updatedEbook = dataManager.getEbookById(resultList.get(position).getId());
        if (updatedEbook != null) {
            resultList.set(position, updatedEbook);
        }

        return updatedEbook;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemMoveCallback.Draggable {
        public ImageView imageBook;
        public TextView titleBook;
        public TextView subTitleBook;
        public TextView authorBook;
        public TextView detailsBook;
        public LinearLayout bookItem;
        public LinearLayout authorContainer;
        public LinearLayout newRelease;
        public LinearLayout readBook;
        public LinearLayout detailBook;
        public FavoriteView favoriteView;
        public VerticalDownloadingView downloadingView;
        public View buttonContainer;
        public View dragHandle;

        ViewHolder(View view) {
            super(view);
            imageBook = view.findViewById(R.id.card_info_book_image);
            titleBook = view.findViewById(R.id.card_info_book_title);
            subTitleBook = view.findViewById(R.id.card_info_book_sub_title);
            authorBook = view.findViewById(R.id.card_info_book_author);
            detailsBook = view.findViewById(R.id.card_info_book_details);
            bookItem = view.findViewById(R.id.card_info_book_container);
            authorContainer = view.findViewById(R.id.author_container);
            newRelease = view.findViewById(R.id.new_release);
            readBook = view.findViewById(R.id.read_book);
            detailBook = view.findViewById(R.id.detail_book);
            favoriteView = view.findViewById(R.id.view_favorite);
            downloadingView = view.findViewById(R.id.view_download);
            buttonContainer = view.findViewById(R.id.layout_end);
            dragHandle = view.findViewById(R.id.card_drag_handle);
            // On phones the author container is hidden. The detail area gets zero height with
            // weight 0.5, so its height comes from the weight share.
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            if (!isTablet) {
                authorContainer.setVisibility(View.GONE);
                detailBook.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));
            }

            // The three targets share one onClick, and the listener tells them apart by the view
            // id.
            imageBook.setOnClickListener(this);
            readBook.setOnClickListener(this);
            detailBook.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current position, so the book passed is the one in resultList at
            // click time; a row that has none (being removed) takes no click.
            if (getPosition() == RecyclerView.NO_POSITION) return;
            listener.onClicked(v.getId(), resultList.get(getPosition()), getPosition());
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * A position of -1 means look the book up by id; otherwise the position is used and bookId is
     * ignored. An index outside resultList is caught and printed, and the list stays unchanged.
     */
    public void removeItemFromList(int bookId, int position) {
        try {
            if (position != -1) resultList.remove(position);
            else {
                int indexOfElement = Util.getIndexInBookListById(bookId, resultList);
                resultList.remove(indexOfElement);
            }
            ((Activity) context).runOnUiThread(this::notifyDataSetChanged);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A position of -1 appends. Any other position must be between 0 and size, or the exception is
     * caught and the item is not added.
     */
    public void addItemIntoList(Ebook item, int position) {
        try {
            if (position != -1) resultList.add(position, item);
            else resultList.add(item);

            ((Activity) context).runOnUiThread(this::notifyDataSetChanged);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents and then reapplies the stored sortType, which is where setSortType
     * takes effect.
     */
    public void updateBookList(List<Ebook> books) {
        resultList.clear();
        resultList.addAll(books);
        sortData(sortType);
        ((Activity) context).runOnUiThread(this::notifyDataSetChanged);
    }

    /**
     * Matches by id and replaces only the first match. If no id matches, nothing is notified.
     */
    public void updateBookAfterDownloadFinish(Ebook book) {
        for (int i = 0; i < resultList.size(); i++) {
            if (book.getId() == resultList.get(i).getId()) {
                resultList.set(i, book);
                int finalI = i;
                ((Activity) context).runOnUiThread(() -> notifyItemChanged(finalI));
                break;
            }
        }
    }

    /**
     * Resets the listed object itself, then refreshes only that row.
     */
    public void updateBookInList(int bookId) {
        try {
            int indexOfElement = Util.getIndexInBookListById(bookId, resultList);
            resultList.get(indexOfElement).resetInfo();
            ((Activity) context).runOnUiThread(() -> notifyItemChanged(indexOfElement));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A position other than -1 wins over bookId. The new progress lasts until the next bind, which
     * rereads it from LibraryTable.
     */
    public void updateProgressBookInList(int bookId, int progress, int position) {
        try {
            if (position != -1) {
                resultList.get(position).setDownloadProgress(progress);
                ((Activity) context).runOnUiThread(() -> notifyItemChanged(position));
            } else {
                int indexOfElement = Util.getIndexInBookListById(bookId, resultList);
                resultList.get(indexOfElement).setDownloadProgress(progress);
                ((Activity) context).runOnUiThread(() -> notifyItemChanged(indexOfElement));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag on the listed object so the rebound row's FavoriteView shows it.
     */
    public void updateFavoriteBookInList(int bookId, boolean isFavorite) {
        try {
            int indexOfElement = Util.getIndexInBookListById(bookId, resultList);
            resultList.get(indexOfElement).setFavoriten(isFavorite);
            ((Activity) context).runOnUiThread(() -> notifyItemChanged(indexOfElement));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public List<Ebook> getEbookList() {
        return resultList;
    }

    /**
     * No data is changed here. Matching rows are only re-notified, and their bind reloads them
     * from DataManager. The scan stops once it has seen as many hits as there are ids: with ids 3
     * and 7 it stops at the second hit. If an id is repeated in the input, the count never reaches
     * 0 and the whole list is scanned.
     */
    public void updatePausedBookList(List<Ebook> list) {
        List<Integer> bookIds = new ArrayList<>(list.size());
        for (Ebook ebook : list) {
            bookIds.add(ebook.getId());
        }
        int numberOfId = bookIds.size();
        for (int i = 0; i < resultList.size(); i++) {
            if (bookIds.contains(resultList.get(i).getId())) {
                numberOfId--;
                int finalI = i;
                ((Activity) context).runOnUiThread(() -> notifyItemChanged(finalI));
                if (numberOfId == 0) break;
            }
        }
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void sortByTitle(boolean sendAnalytics) {
        if (sendAnalytics) googleAnalyticManager.sendEvent("List-Sorting", getAnalyticAction(), "Title A-Z");
        // Compares titles without regard to case.
        Collections.sort(resultList, (book1, book2) -> book1.getTitle().compareToIgnoreCase(book2.getTitle()));
        ((Activity) context).runOnUiThread(this::notifyDataSetChanged);
    }

    public void sortByPublicDate(boolean sendAnalytics) {
        if (sendAnalytics) googleAnalyticManager.sendEvent("List-Sorting", getAnalyticAction(), "Publication date");
        // Newest release first, with equal dates ordered by title. parse throws for a null or
        // unparsable date, and that sends the pair to the fallback.
        Collections.sort(resultList, (book1, book2) -> {
            try {
                Date date1 = dateFormat.parse(book1.getReleaseDate());
                Date date2 = dateFormat.parse(book2.getReleaseDate());

                if (date2.compareTo(date1) != 0) {
                    return date2.compareTo(date1);
                } else
                    return book1.getTitle().compareToIgnoreCase(book2.getTitle());
            } catch (Exception e) {
                Timber.e("sortByPublicDate: " + e.getMessage());

                // Books with a release date come first, so that every pair is ordered alike.
                int dated = Boolean.compare(hasPublicDate(book2), hasPublicDate(book1));
                return dated != 0 ? dated : sortByPublicDateDefault(book1, book2);
            }
        });
        ((Activity) context).runOnUiThread(this::notifyDataSetChanged);
    }

    public void sortByLastRead(boolean sendAnalytics) {
        if (sendAnalytics) googleAnalyticManager.sendEvent("List-Sorting", getAnalyticAction(), "Last read");
        SpeedLogger.start("sortByLastRead");
        // The order comes from DataManager, and the result is copied back into resultList so the
        // field keeps its identity.
        final List<Ebook> sortedList = dataManager.sortEbooksByLastRead(resultList);
        SpeedLogger.end("sortByLastRead");
        resultList.clear();
        resultList.addAll(sortedList);
        ((Activity) context).runOnUiThread(this::notifyDataSetChanged);
    }

    private boolean hasPublicDate(Ebook book) {
        // The ParsePosition overload returns null on failure instead of throwing, so this check is
        // used inside the catch.
        return book.getReleaseDate() != null && dateFormat.parse(book.getReleaseDate(), new ParsePosition(0)) != null;
    }

    private int sortByPublicDateDefault(Ebook book1, Ebook book2) {
        if (book1.getCopyrightYear() < book2.getCopyrightYear())
            return 1;

        else if (book1.getCopyrightYear() > book2.getCopyrightYear())
            return -1;

        return book1.getTitle().compareToIgnoreCase(book2.getTitle());
    }

    private boolean isNewRelease(Ebook currentBook) {
        Date bookDate = null;
        if (currentBook.getReleaseDate() == null) return false;
        try {
            bookDate = dateFormat.parse(currentBook.getReleaseDate());
        } catch (ParseException e) {
            // An unparsable date only prints a trace. bookDate stays null, and the next line
            // answers false.
            e.printStackTrace();
        }
        if (bookDate == null) return false;
        // released within the last 31 days
        return currentDate.before(new Date(bookDate.getTime() + 2678400000L));
    }
}
