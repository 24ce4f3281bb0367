/*
 * Holds one picture's caption together with its full-size and thumbnail image URLs as public
 * string fields, and declares itself Parcelable, with describeContents reporting no special
 * contents.
 */
package com.ts.zlzs.apps.news.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**********************************************
 * 图片类。
 *
 *
 **********************************************/

public class ImageBean implements Parcelable {
    public String caption; // 图片说明
    public String imageUrl;
    public String thumbUrl;

    public ImageBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
