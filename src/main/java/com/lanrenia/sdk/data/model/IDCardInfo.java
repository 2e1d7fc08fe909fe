/*
 * Wraps a single string, isFCM, and passes it through a Parcel; the value is kept as text exactly
 * as set, with no parsing or default.
 */
package com.lanrenia.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardInfo implements Parcelable {

    private String isFCM;

    public IDCardInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, so the Parcel constructor reads just one string back; adding a
        // field needs matching changes in both places.
        dest.writeString(this.isFCM);
    }

    protected IDCardInfo(Parcel in) {
        this.isFCM = in.readString();
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel source) {
            return new IDCardInfo(source);
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };

    public String getIsFCM() {
        return isFCM;
    }

    public void setIsFCM(String isFCM) {
        this.isFCM = isFCM;
    }
}
