/*
 * Room entity for one row of the channel table that can also be passed between Android components
 * as a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. Any field added to one side must be added at the same position on the other, or every
 * later value is read misaligned.
 */
package com.cy8018.iptv.database;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;

@Entity(tableName = "channel")
public class ChannelData implements Parcelable {
    /**
     * With autoGenerate, a value of 0 at insert time is treated as unset, and SQLite picks the
     * next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "tvg_id")
    public String tvgId;

    @ColumnInfo(name = "tvg_url")
    public String tvgUrl;

    @ColumnInfo(name = "logo")
    public String logo;

    @ColumnInfo(name = "country")
    public String country;

    @ColumnInfo(name = "category")
    public String category;

    @ColumnInfo(name = "language")
    public String language;

    @ColumnInfo(name = "url")
    public ArrayList<String> url;

    @ColumnInfo(name = "bitrate")
    public ArrayList<String> bitrate;

    @ColumnInfo(name = "width")
    public ArrayList<String> width;

    @ColumnInfo(name = "height")
    public ArrayList<String> height;

    @ColumnInfo(name = "status")
    public ArrayList<String> status;

    @ColumnInfo(name = "remark")
    public ArrayList<String> remark;

    @ColumnInfo(name = "last_source")
    public int lastSource;

    @ColumnInfo(name = "display_index")
    public int displayIndex;

    @ColumnInfo(name = "is_favorite")
    public boolean isFavorite;

    @ColumnInfo(name = "last_play_time")
    public Date lastPlayTime;

    public ChannelData() {
    }

    /**
     * The id is not read from the parcel, so this constructor leaves it at 0.
     */
    @Ignore
    protected ChannelData(Parcel in) {
        name = in.readString();
        tvgId = in.readString();
        tvgUrl = in.readString();
        logo = in.readString();
        country = in.readString();
        category = in.readString();
        language = in.readString();
        category = in.readString();
        // readStringList fills an existing list rather than returning one. Every list field is
        // still null at this point, so a fresh list is always created before each read.
        if (url == null) {
            url = new ArrayList<>();
        }
        in.readStringList(url);
        if (bitrate == null) {
            bitrate = new ArrayList<>();
        }
        in.readStringList(bitrate);
        if (width == null) {
            width = new ArrayList<>();
        }
        in.readStringList(width);
        if (height == null) {
            height = new ArrayList<>();
        }
        in.readStringList(height);
        if (status == null) {
            status = new ArrayList<>();
        }
        in.readStringList(status);
        if (remark == null) {
            remark = new ArrayList<>();
        }
        in.readStringList(remark);
        lastSource = in.readInt();
        displayIndex = in.readInt();
        // Parcel.readBoolean exists only from API 29. The writer checks the same condition, so
        // both sides agree on the device, and below API 29 isFavorite stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isFavorite = in.readBoolean();
        }
        // The time travels as epoch milliseconds. The writer never sends null, so this always
        // gives a Date.
        lastPlayTime = new Date(in.readLong());
    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ChannelData> CREATOR = new Creator<ChannelData>() {
        @Override
        public ChannelData createFromParcel(Parcel in) {
            return new ChannelData(in);
        }

        @Override
        public ChannelData[] newArray(int size) {
            return new ChannelData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(tvgId);
        parcel.writeString(tvgUrl);
        parcel.writeString(logo);
        parcel.writeString(country);
        parcel.writeString(category);
        parcel.writeString(language);
        parcel.writeString(category);
        // A null list is replaced on this object itself, so writing turns null fields into empty
        // lists and the reader receives an empty list instead of null.
        if (url == null) {
            url = new ArrayList<>();
        }
        parcel.writeStringList(url);
        if (bitrate == null) {
            bitrate = new ArrayList<>();
        }
        parcel.writeStringList(bitrate);
        if (width == null) {
            width = new ArrayList<>();
        }
        parcel.writeStringList(width);
        if (height == null) {
            height = new ArrayList<>();
        }
        parcel.writeStringList(height);
        if (status == null) {
            status = new ArrayList<>();
        }
        parcel.writeStringList(status);
        if (remark == null) {
            remark = new ArrayList<>();
        }
        parcel.writeStringList(remark);
        parcel.writeInt(lastSource);
        parcel.writeInt(displayIndex);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(isFavorite);
        }
        // A missing play time becomes the current time and is stored back in the field. After one
        // write the object reports that time as its last play.
        if (lastPlayTime == null) {
            lastPlayTime = new Date();
        }
        parcel.writeLong(lastPlayTime.getTime());
    }
}
