/*
 * Holds one optional string and carries it through Android's Parcelable mechanism, writing and
 * reading that single string in the same position.
 */
package com.lanrenia.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyInfo implements Parcelable {
    /**
     * Null unless set; writeString and readString carry a null value through unchanged.
     */
    private String info;


    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public EmptyInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.info);
    }

    protected EmptyInfo(Parcel in) {
        this.info = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild EmptyInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<EmptyInfo> CREATOR = new Creator<EmptyInfo>() {
        @Override
        public EmptyInfo createFromParcel(Parcel source) {
            return new EmptyInfo(source);
        }

        @Override
        public EmptyInfo[] newArray(int size) {
            return new EmptyInfo[size];
        }
    };
}
