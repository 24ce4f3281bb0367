/*
 * Carries a thread category's id and name through a Parcel, so it can be put into an Intent or a
 * Bundle.
 */
package com.ts.zlzs.apps.luntan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 论坛版区的一个帖子分类: 编号和名称 (发帖时选择, 随 "threadType" 传给发帖页)
 */
public class ThreadtypeBean implements Parcelable {
	public String typeId;
	public String typeName;

	public ThreadtypeBean() {
	}

	/**
	 * Fields must be read in the order writeToParcel writes them, typeId then typeName. Changing
	 * only one side swaps or corrupts the values.
	 */
	protected ThreadtypeBean(Parcel in) {
		typeId = in.readString();
		typeName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeId);
		dest.writeString(typeName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ThreadtypeBean> CREATOR = new Creator<ThreadtypeBean>() {
		@Override
		public ThreadtypeBean createFromParcel(Parcel in) {
			return new ThreadtypeBean(in);
		}

		@Override
		public ThreadtypeBean[] newArray(int size) {
			return new ThreadtypeBean[size];
		}
	};
}
