/*
 * crop takes the frame from the CropImageView, clips it to the bitmap and cuts that region out,
 * using the bitmap from setBitmap when source is null.
 */
package com.yf.lib.ui.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

/** Cuts the frame a CropImageView shows out of the source bitmap. */
public class CropHelper {
    private final CropImageView view;
    private Bitmap bitmap;

    public CropHelper(Activity activity, CropImageView view) {
        this.view = view;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap crop(Bitmap source) {
        Bitmap src = source != null ? source : bitmap;
        Rect r = view.getCropRect();
        // intersect clips r in place: a frame (0,0,200,200) on a 150x100 bitmap becomes
        // (0,0,150,100). With no overlap the whole source is returned.
        boolean overlaps = r.intersect(0, 0, src.getWidth(), src.getHeight());
        if (!overlaps || r.isEmpty()) {
            return src;
        }
        return Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
    }

    public void clear() {
        bitmap = null;
        view.resetBitmap(null, true);
    }
}
