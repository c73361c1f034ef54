/*
 * Parcelable carrier for one user-habit change, written and read field by field so that it can
 * travel in a Bundle between plug-ins.
 */
package com.belvatro.framework.userhabit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 前台进程交给后台插件的一条用户习惯变化：type为0..4(对应mapType1..5)
 */
public class UHItem implements Parcelable {
    public final int type;
    public final String key;
    public final String value;
    public final boolean accumulate;

    public UHItem(int type, String key, String value, boolean accumulate) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.accumulate = accumulate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(value);
        // accumulate travels as an int and reads back as true only when the int is exactly 1.
        dest.writeInt(accumulate ? 1 : 0);
    }

    public static final Parcelable.Creator<UHItem> CREATOR = new Parcelable.Creator<UHItem>() {
        @Override
        public UHItem createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote: type, key, value, then accumulate. This
            // relies on Java evaluating arguments left to right, so reordering the parameters
            // would swap fields.
            return new UHItem(in.readInt(), in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public UHItem[] newArray(int size) {
            return new UHItem[size];
        }
    };
}
