package com.yf.smart.weloopx.intent;

import android.content.Context;
import android.content.Intent;

/** Builds the intents of the app's own screens. */
public class IntentFactory {

    /** The crop page (personal ImageCropActivity) for the image at path; it returns extra "path". */
    public static Intent createCropIntent(Context context, String path) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.yf.smart.weloopx.module.personal.activity.ImageCropActivity");
        intent.putExtra("path", path);
        return intent;
    }
}
