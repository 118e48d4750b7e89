package com.yf.smart.weloopx.intents;

import android.content.Context;
import android.content.Intent;

import com.yf.smart.weloopx.intent.IntentFactory;

/** The crop page's intent, as IntentFactory builds it. */
public class CropIntentBuilder {

    public static Intent createIntent(Context context, String path) {
        return IntentFactory.createCropIntent(context, path);
    }
}
