/*
 * Parcelable channel record whose fields Gson fills from the JSON keys named in the annotations;
 * writeToParcel and the protected constructor move every field through a Parcel so a channel can
 * be passed between Android components. The two must keep one field order, because a Parcel stores
 * values by position, not by name.
 */
package com.cy8018.iptv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// data model of single channel
public class Channel implements Parcelable {
    @SerializedName("tvg-id")
    public String tvgId;
    @SerializedName("name")
    public String name;
    @SerializedName("tvg-url")
    public String tvgUrl;
    @SerializedName("logo")
    public String logo;
    @SerializedName("country")
    public String country;
    @SerializedName("language")
    public String language;
    @SerializedName("category")
    public String category;
    @SerializedName("streams")
    public List<Stream> streams;
    public int index;

    protected Channel(Parcel in) {
        name = in.readString();
        tvgId = in.readString();
        tvgUrl = in.readString();
        logo = in.readString();
        country = in.readString();
        language = in.readString();
        category = in.readString();
        // read in the same order as writeToParcel
        streams = in.createTypedArrayList(Stream.CREATOR);
        index = in.readInt();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // name goes first although tvgId is declared first; the constructor reads name first too,
        // which keeps the positions aligned.
        parcel.writeString(name);
        parcel.writeString(tvgId);
        parcel.writeString(tvgUrl);
        parcel.writeString(logo);
        parcel.writeString(country);
        parcel.writeString(language);
        parcel.writeString(category);
        parcel.writeTypedList(streams);
        parcel.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
