/*
 * Gson model of a book with its nested authors, covers and last-read position, which also carries
 * local download and favourite state and passes between Android components as a Parcelable. Server
 * fields map from snake_case JSON through SerializedName; the transient fields are skipped by Gson
 * but written into the parcel, so local state survives a parcel round trip. writeToParcel and the
 * parcel constructor must list fields in the same order with matching write and read methods, or
 * every later field is read wrongly. The list getters for authors, covers and the id lists store
 * an empty list on first call when the field is null.
 */
package com.priviza.rheinwerk_reader.mod.models.ebooks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the user's library as the server sends it. The transient fields are local state
 * (favourite flag and download state) that LibraryTable keeps beside the server data.
 */
public class Ebook implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("authors")
    private List<Author> authors;
    @Expose
    @SerializedName("edition_number")
    private int editionNumber;
    @Expose
    @SerializedName("page_number")
    private int pageNumber;
    @Expose
    @SerializedName("copyright_year")
    private int copyrightYear;
    @Expose
    @SerializedName("covers")
    private List<Cover> covers;
    @Expose
    @SerializedName("release_date")
    private String releaseDate;
    @Expose
    @SerializedName("topic_ids")
    private List<Long> topicIds;
    @Expose
    @SerializedName("subscription_ids")
    private List<Long> subscriptionIds;
    @Expose
    @SerializedName("standalone")
    private boolean standalone;
    @Expose
    @SerializedName("isbn")
    private String isbn;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("highlights")
    private List<String> highlights;
    @Expose
    @SerializedName("usps")
    private List<String> usps;
    @Expose
    @SerializedName("keywords")
    private List<String> keywords;
    /**
     * The size in kilobytes as a long; 0 when the JSON lacks it.
     */
    @Expose
    @SerializedName("file_size_in_kb")
    private long fileSizeInKb;
    @Expose
    @SerializedName("last_read")
    private LastRead lastRead;

    private transient boolean favoriten;
    private transient int downloadProgress;
    private transient boolean download;
    private transient boolean downloadFailed;

    public Ebook() {
    }

    protected Ebook(Parcel in) {
        id = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        // createTypedArrayList pairs with writeTypedList and uses Author's CREATOR; a null list
        // written by writeTypedList reads back as null.
        authors = in.createTypedArrayList(Author.CREATOR);
        editionNumber = in.readInt();
        pageNumber = in.readInt();
        copyrightYear = in.readInt();
        covers = in.createTypedArrayList(Cover.CREATOR);
        releaseDate = in.readString();
        // readList fills an existing list, so an empty one is made first; Long's class loader is
        // enough because writeList wrote boxed Longs.
        topicIds = new ArrayList<>();
        in.readList(topicIds, Long.class.getClassLoader());
        subscriptionIds = new ArrayList<>();
        in.readList(subscriptionIds, Long.class.getClassLoader());
        standalone = in.readByte() != 0;
        isbn = in.readString();
        description = in.readString();
        // createStringArrayList pairs with writeStringList; a null list stays null after the round
        // trip, unlike topicIds and subscriptionIds.
        highlights = in.createStringArrayList();
        usps = in.createStringArrayList();
        keywords = in.createStringArrayList();
        fileSizeInKb = in.readLong();
        // Pairs with writeParcelable; a null lastRead is written as null and reads back as null.
        lastRead = in.readParcelable(LastRead.class.getClassLoader());
        favoriten = in.readByte() != 0;
        downloadProgress = in.readInt();
        download = in.readByte() != 0;
        downloadFailed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeTypedList(authors);
        dest.writeInt(editionNumber);
        dest.writeInt(pageNumber);
        dest.writeInt(copyrightYear);
        dest.writeTypedList(covers);
        dest.writeString(releaseDate);
        // Written through the getters, so a null id list goes out as an empty list and comes back
        // empty rather than null.
        dest.writeList(getTopicIds());
        dest.writeList(getSubscriptionIds());
        dest.writeByte((byte) (standalone ? 1 : 0));
        dest.writeString(isbn);
        dest.writeString(description);
        dest.writeStringList(highlights);
        dest.writeStringList(usps);
        dest.writeStringList(keywords);
        dest.writeLong(fileSizeInKb);
        dest.writeParcelable(lastRead, flags);
        dest.writeByte((byte) (favoriten ? 1 : 0));
        dest.writeInt(downloadProgress);
        dest.writeByte((byte) (download ? 1 : 0));
        dest.writeByte((byte) (downloadFailed ? 1 : 0));
    }

    public int getId() { return id; }
    /**
     * Title and subtitle never return null: a missing value reads as an empty string.
     */
    public String getTitle() { return title == null ? "" : title; }
    public String getSubtitle() { return subtitle == null ? "" : subtitle; }
    /**
     * Stores the new empty list in the field, so items added to the returned list stay on the
     * book.
     */
    public List<Author> getAuthors() { return authors == null ? (authors = new ArrayList<>()) : authors; }
    public int getEditionNumber() { return editionNumber; }
    public int getPageNumber() { return pageNumber; }
    public int getCopyrightYear() { return copyrightYear; }
    public List<Cover> getCovers() { return covers == null ? (covers = new ArrayList<>()) : covers; }
    public String getReleaseDate() { return releaseDate; }
    public List<Long> getTopicIds() { return topicIds == null ? (topicIds = new ArrayList<>()) : topicIds; }
    public List<Long> getSubscriptionIds() { return subscriptionIds == null ? (subscriptionIds = new ArrayList<>()) : subscriptionIds; }
    public boolean isStandalone() { return standalone; }
    public String getIsbn() { return isbn; }
    public String getDescription() { return description; }
    /**
     * Unlike the other lists, highlights, usps and keywords return null when the JSON lacks them.
     */
    public List<String> getHighlights() { return highlights; }
    public List<String> getUsps() { return usps; }
    public List<String> getKeywords() { return keywords; }
    public long getFileSizeInKb() { return fileSizeInKb; }
    public LastRead getLastRead() { return lastRead; }
    public void setLastRead(LastRead lastRead) { this.lastRead = lastRead; }

    public boolean isFavoriten() { return favoriten; }
    public void setFavoriten(boolean favoriten) { this.favoriten = favoriten; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    /** Some part of the book was downloaded and not deleted since (also a paused or failed download). */
    public boolean hasDownload() { return download; }
    public void setHasDownload(boolean download) { this.download = download; }
    /**
     * True at 100 or more, e.g. progress 99 gives false and 100 gives true; hasDownload can be
     * true while this is false.
     */
    public boolean isDownloaded() { return downloadProgress >= 100; }
    public boolean isDownloadFailed() { return downloadFailed; }
    public void setDownloadFailed(boolean downloadFailed) { this.downloadFailed = downloadFailed; }

    /** Clears the local download state after the book's files were deleted. */
    public void resetInfo() {
        // Only the three download fields are reset; favoriten and all server data stay as they
        // are.
        downloadProgress = 0;
        download = false;
        downloadFailed = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR to rebuild an Ebook, including when one is
     * nested in another parcel.
     */
    public static final Creator<Ebook> CREATOR = new Creator<Ebook>() {
        @Override
        public Ebook createFromParcel(Parcel in) {
            return new Ebook(in);
        }

        @Override
        public Ebook[] newArray(int size) {
            return new Ebook[size];
        }
    };
}
