/*
 * Carries one highlight between Gson JSON and the rest of the app. The exposed fields map
 * one-to-one to the server's snake_case keys, while the transient fields stay on the client. Gson
 * skips transient fields by default, so internalId and the three change flags are neither written
 * to nor read from JSON, and they come back null or false on each parsed Note. Every value,
 * including spineIndex and the timestamps, is kept as a string exactly as it arrives.
 */
package com.priviza.rheinwerk_reader.mod.models.highlight;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A highlight (with optional note text) in a book. id is the server's id, internalId the local
 * one; the created/updated/deleted flags mark local changes not yet uploaded.
 */
public class Note {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("book_id")
    private String bookId;
    @Expose
    @SerializedName("unique_id")
    private String uniqueId;
    @Expose
    @SerializedName("rangy")
    private String rangy;
    @Expose
    @SerializedName("page_href")
    private String pageHref;
    /**
     * Kept as text despite the name, so callers convert it themselves when they need a number.
     */
    @Expose
    @SerializedName("spine_index")
    private String spineIndex;
    @Expose
    @SerializedName("style")
    private String style;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("note_text")
    private String noteText;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Because it is transient, this local id is lost on any round trip through Gson, and a caller
     * that needs it must set it again after parsing.
     */
    private transient String internalId;
    /**
     * The three flags are set and read independently, and no setter clears another.
     */
    private transient boolean created;
    private transient boolean updated;
    private transient boolean deleted;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getInternalId() { return internalId; }
    public void setInternalId(String internalId) { this.internalId = internalId; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public String getRangy() { return rangy; }
    public void setRangy(String rangy) { this.rangy = rangy; }
    public String getPageHref() { return pageHref; }
    public void setPageHref(String pageHref) { this.pageHref = pageHref; }
    public String getSpineIndex() { return spineIndex; }
    public void setSpineIndex(String spineIndex) { this.spineIndex = spineIndex; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNoteText() { return noteText; }
    public void setNoteText(String noteText) { this.noteText = noteText; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public boolean isCreated() { return created; }
    public void setCreated(boolean created) { this.created = created; }
    public boolean isUpdated() { return updated; }
    public void setUpdated(boolean updated) { this.updated = updated; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
