/*
 * Holds one book's reading position. Gson maps it from and to the server's snake_case JSON, and
 * Android can pass it between components as a Parcel. writeToParcel flattens the fields into a
 * Parcel, and CREATOR rebuilds them through the Parcel constructor, so both must keep the same
 * field order.
 */
package com.priviza.rheinwerk_reader.mod.models.ebooks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reading position of one book. synced is local state: false until the server has it.
 */
public class LastRead implements Parcelable {

    @Expose
    @SerializedName("product_id")
    private int productId;
    @Expose
    @SerializedName("page_index")
    private int pageIndex;
    @Expose
    @SerializedName("file_path")
    private String filePath;
    @Expose
    @SerializedName("chapter_id")
    private String chapterId;
    @Expose
    @SerializedName("position")
    private String position;
    @Expose
    @SerializedName("using_id")
    private boolean usingId;
    @Expose
    @SerializedName("span_index_or_id")
    private String spanIndexOrId;
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("modified_at")
    private String modifiedAt;
    @Expose
    @SerializedName("is_synced")
    private boolean synced;

    public LastRead() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so swapping two string reads would put, for example, the chapter id into filePath.
     */
    protected LastRead(Parcel in) {
        productId = in.readInt();
        pageIndex = in.readInt();
        filePath = in.readString();
        chapterId = in.readString();
        position = in.readString();
        // Booleans travel as one byte, and any non-zero byte counts as true, which matches the 1
        // or 0 that writeToParcel writes.
        usingId = in.readByte() != 0;
        spanIndexOrId = in.readString();
        deviceId = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
        synced = in.readByte() != 0;
    }

    /**
     * A new field must be written here and read at the same position in the Parcel constructor;
     * otherwise every later field is read shifted by one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeInt(pageIndex);
        dest.writeString(filePath);
        dest.writeString(chapterId);
        dest.writeString(position);
        dest.writeByte((byte) (usingId ? 1 : 0));
        dest.writeString(spanIndexOrId);
        dest.writeString(deviceId);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    public int getProductId() { return productId; }
    public void setProductId(int productId) { this.productId = productId; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public boolean isUsingId() { return usingId; }
    public void setUsingId(boolean usingId) { this.usingId = usingId; }
    public String getSpanIndexOrId() { return spanIndexOrId; }
    public void setSpanIndexOrId(String spanIndexOrId) { this.spanIndexOrId = spanIndexOrId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getModifiedAt() { return modifiedAt; }
    public void setModifiedAt(String modifiedAt) { this.modifiedAt = modifiedAt; }
    public boolean isSynced() { return synced; }
    public void setSynced(boolean synced) { this.synced = synced; }

    /**
     * Zero says the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to unmarshal a LastRead, and it delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<LastRead> CREATOR = new Creator<LastRead>() {
        @Override
        public LastRead createFromParcel(Parcel in) {
            return new LastRead(in);
        }

        // Returns a typed array of the requested size, filled with nulls, for Parcel code that
        // reads arrays of LastRead.
        @Override
        public LastRead[] newArray(int size) {
            return new LastRead[size];
        }
    };
}
