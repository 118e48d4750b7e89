package com.yf.gattlib.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * A receiver for the app's in-process broadcasts; subclasses handle the intent in onReceiveIntent.
 */
public abstract class IntentReceiver extends BaseReceiver {

    @Override
    public final void onReceived(Context context, Intent intent) {
        onReceiveIntent(context, intent);
    }

    public abstract void onReceiveIntent(Context context, Intent intent);
}
