/*
 * Carries one stream source of a channel: its URL, bitrate, frame size, status and remark. Gson
 * fills the fields through the JSON keys named in SerializedName, and Parcelable lets a Stream
 * travel inside intents and bundles. The parcel layout is url, bitrate, width, height, status,
 * remark, written and read in that order.
 */
package com.cy8018.iptv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// data model of one stream source of a channel
public class Stream implements Parcelable {
    @SerializedName("url")
    public String url;
    @SerializedName("bitrate")
    public int bitrate;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("status")
    public String status;
    @SerializedName("remark")
    public String remark;

    /**
     * Reads must follow writeToParcel's order exactly.
     */
    protected Stream(Parcel in) {
        url = in.readString();
        bitrate = in.readInt();
        width = in.readInt();
        height = in.readInt();
        status = in.readString();
        remark = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single Streams and Stream arrays
     * from a parcel.
     */
    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeInt(bitrate);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(status);
        parcel.writeString(remark);
    }

    @Override
    public int describeContents() {
        // Zero because a Stream writes no file descriptors into the parcel.
        return 0;
    }
}
