package com.yf.gattlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose subclasses handle the intent in onReceived.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceived(context, intent);
    }

    public abstract void onReceived(Context context, Intent intent);
}
