/*
 * Four text fields travel through a Parcel. writeToParcel and the private constructor must use the
 * same order, and CREATOR ties the two together.
 */
package ir.bravalia.shafa4docs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad as getAds lists it; Parcelable so that AdActivity and AdFragment receive it as an extra.
 */
public class AdItem implements Parcelable {

    public String title, content, link, imageUrl;

    public AdItem() {
    }

    /**
     * Reads in the order writeToParcel writes, so the two methods must change together.
     */
    private AdItem(Parcel in) {
        title = in.readString();
        content = in.readString();
        link = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(link);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds ads received as extras through this field, which must be public, static and
     * named CREATOR.
     */
    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            return new AdItem(in);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };
}
