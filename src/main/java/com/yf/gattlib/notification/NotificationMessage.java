/*
 * A parcelable copy of a notification's title, text and package name, so that the result broadcast
 * can carry it as an intent extra.
 */
package com.yf.gattlib.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notification as the NLSERVICE_RESULT broadcast carries it.
 */
public class NotificationMessage implements Parcelable {

    public String title;
    public String content;
    public String packageName;

    public NotificationMessage(NotifyMessage msg) {
        title = msg.title;
        // NotifyMessage's message field becomes content here.
        content = msg.message;
        packageName = msg.packageName;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: title, content, package name.
     * Changing one order without the other would swap the values on the receiving side.
     */
    private NotificationMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        packageName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(content);
        out.writeString(packageName);
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
