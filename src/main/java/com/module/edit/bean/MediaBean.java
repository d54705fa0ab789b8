/*
 * A Parcelable record for one image or video item: content Uri, file path, size, rotation, date,
 * duration and audio flag. Identity rests on uri alone, so equals and hashCode let two beans built
 * in different places stand for the same item in lists and hash maps. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.module.edit.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示一个文件（图片或视频）
 */
public class MediaBean implements Parcelable {

    public long date;
    public int id;
    public Uri uri;
    public int degree = 0;
    public int width = 0;
    public int height = 0;
    public int type = 0;
    public String path;
    public long duration;
    public boolean hasAudio;

    public MediaBean() {

    }

    /**
     * Reads id, uri string, degree, date, width, height, type, path, duration and audio flag, the
     * order writeToParcel uses; reordering either side shifts every later field.
     */
    public MediaBean(Parcel in) {
        id = in.readInt();
        String uriStr = in.readString();
        // A null uri is written as a null string, so it is restored as null instead of being
        // parsed.
        uri = uriStr != null ? Uri.parse(uriStr) : null;
        degree = in.readInt();
        date = in.readLong();
        width = in.readInt();
        height = in.readInt();
        type = in.readInt();
        path = in.readString();
        duration = in.readLong();
        hasAudio = in.readInt() == 1;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    @Override
    public int hashCode() {
        // equal beans (same uri) share a hash, so a bean finds its per-photo filter in a HashMap
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (!(obj instanceof MediaBean)) {
            return false;
        }

        MediaBean cObj = (MediaBean) obj;
        // Beans with a null uri are equal to each other and to no bean that has a uri, matching
        // the hash of 0 they share.
        if (null == this.uri) {
            return null == cObj.uri;
        }
        return this.uri.equals(cObj.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        // The Uri is written in string form and parsed back by the Parcel constructor.
        parcel.writeString(uri != null ? uri.toString() : null);
        parcel.writeInt(degree);
        parcel.writeLong(date);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(type);
        parcel.writeString(path);
        parcel.writeLong(duration);
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(hasAudio ? 1 : 0);
    }

    @Override
    public String toString() {
        return "MediaBean{" +
                "date=" + date +
                ", id=" + id +
                ", uri=" + uri +
                ", degree=" + degree +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", path=" + path +
                ", duration='" + duration +
                ", hasAudio='" + hasAudio +
                "'}";
    }
}
