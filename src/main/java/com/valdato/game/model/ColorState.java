/*
 * Three cell display states that are written to and read from a Parcel by their ordinal.
 */
package com.valdato.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum ColorState implements Parcelable {

    FOUND, SELECTED, NORMAL;

    static class ColorStateCreator implements Creator<ColorState> {
        @Override
        public ColorState createFromParcel(Parcel in) {
            // Decoding relies on declaration order; reordering the constants changes what existing
            // parcels decode to.
            return ColorState.values()[in.readInt()];
        }

        @Override
        public ColorState[] newArray(int size) {
            return new ColorState[size];
        }
    }

    public static Parcelable.Creator<ColorState> CREATOR = new ColorStateCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());

    }
}
