/*
 * Carries one notification's id, type, title, text and package name, which can be compared field
 * by field and passed through a Parcel.
 */
package com.yf.gattlib.notification;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotifyMessage implements  Parcelable{
	public int id;
	/** 通知消息类型 */
	public byte type;
	public String title;
	public String message;
	public String packageName;

	public NotifyMessage() {

	}

	@Override
	public String toString() {
		// Only when both title and message are present are their lengths logged instead of their
		// text.
		if(this.title!=null && this.message!=null) {
			return "{id:" + this.id + "title.length:" + this.title.length() + "" +
					"message.length:" + this.message.length() + "packageName:" + this.packageName + "}";
		} else {
			return "{id:" + this.id + "title:" + this.title + "" +
					"message:" + this.message + "packageName:" + this.packageName + "}";
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof NotifyMessage)) {
			return false;
		} else {
			NotifyMessage another = (NotifyMessage) o;
			if (this.id != another.id) {
				return false;
			}
			if (this.type != another.type) {
				return false;
			}
			// Equality needs this object's packageName, title and message all non-null; a message
			// with any of them null equals nothing, not even itself.
			if (this.packageName != null && this.packageName.equals(another.packageName)) {
				if (this.title != null && this.title.equals(another.title)) {
					if (this.message != null && this.message.equals(another.message)) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Reads in the same order writeToParcel writes: int id, byte type, then title, message and
	 * packageName. Changing one order without the other mixes up the fields.
	 */
	private NotifyMessage(Parcel parcel) {
		this.id = parcel.readInt();
		this.type = parcel.readByte();
		this.title = parcel.readString();
		this.message = parcel.readString();
		this.packageName = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.id);
		parcel.writeByte(this.type);
		parcel.writeString(this.title);
		parcel.writeString(this.message);
		parcel.writeString(this.packageName);
	}

	public static final Creator<NotifyMessage> CREATOR = new Creator<NotifyMessage>() {
		@Override
		public NotifyMessage createFromParcel(Parcel parcel) {
			return new NotifyMessage(parcel);
		}

		@Override
		public NotifyMessage[] newArray(int size) {
			return new NotifyMessage[size];
		}
	};

}
