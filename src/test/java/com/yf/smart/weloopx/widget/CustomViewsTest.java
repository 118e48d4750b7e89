/*
 * Checks the app's custom views in two ways. First, the styleable indices some views read as raw
 * numbers must still equal the generated R.styleable constants. Second, each view must build from
 * a Robolectric attribute set, then measure at exactly 200 × 100, lay out and draw on a bitmap
 * canvas without throwing. The local Circle subclass exposes the inherited paint, so the colour
 * read from attributes can be asserted.
 */
package com.yf.smart.weloopx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OverlayImageView;
import com.yf.smart.weloopx.module.base.widget.YFViewPage;
import com.yf.smart.weloopx.module.base.widget.chartview.CylinderView;
import com.yf.smart.weloopx.module.base.widget.customshap.AngleShape;
import com.yf.smart.weloopx.module.base.widget.customshap.ColorCircle;
import com.yf.smart.weloopx.module.goal.widget.chatview.SmoothCircularProgressBar;
import com.yf.smart.weloopx.module.personal.widget.ScaleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.yf.smart.weloopx.AppHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    @Test
    public void rawIndicesReadByTheViewsMatchTheGeneratedStyleables() {
        // Expected indices are plain numbers, so adding or reordering attributes in these
        // styleables changes the constants and fails here. Only the listed attributes are checked:
        // CylinderView skips 3, and SmoothCircularProgressBar jumps from 5 to 15.
        assertArrayEquals(new int[]{0, 1, 2}, new int[]{R.styleable.CustomShape_shapeColor,
                R.styleable.CustomShape_cornerX, R.styleable.CustomShape_cornerY});
        assertArrayEquals(new int[]{0, 1, 2, 4, 5}, new int[]{R.styleable.CylinderView_cylinderMaxColor,
                R.styleable.CylinderView_cylinderMinColor, R.styleable.CylinderView_cylinderDefaultColor,
                R.styleable.CylinderView_cylinderBarWidth, R.styleable.CylinderView_cylinderBarSpacing});
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 15, 16, 17}, new int[]{
                R.styleable.SmoothCircularProgressBar_scpbStartColors,
                R.styleable.SmoothCircularProgressBar_scpbStrokeWidth,
                R.styleable.SmoothCircularProgressBar_scpbTrackColors,
                R.styleable.SmoothCircularProgressBar_scpbSweepAngle,
                R.styleable.SmoothCircularProgressBar_scpbMaxProgress,
                R.styleable.SmoothCircularProgressBar_scpbEndColors,
                R.styleable.SmoothCircularProgressBar_scpbIndeterminate,
                R.styleable.SmoothCircularProgressBar_scpbProgress,
                R.styleable.SmoothCircularProgressBar_scpbStartAngle});
    }

    @Test
    public void eachViewBuildsFromItsAttributesAndDraws() {
        Context c = app();
        // Local subclass whose only purpose is to read the inherited paint field, capturing the
        // test's context for the super call.
        class Circle extends ColorCircle {
            Circle(AttributeSet a) {
                super(c, a, 0);
            }

            int paintColor() {
                return paint.getColor();
            }
        }
        // #ff00ff00 is opaque green, equal to Color.GREEN.
        Circle circle = new Circle(attrs().addAttribute(R.attr.shapeColor, "#ff00ff00").build());
        assertEquals(Color.GREEN, circle.paintColor());

        YFViewPage pager = new YFViewPage(c, attrs().addAttribute(R.attr.pagingEnabled, "false").build());
        // With pagingEnabled false, the pager must not intercept even a plain down event.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        CylinderView cylinders = new CylinderView(c, attrs().addAttribute(R.attr.cylinderBarWidth, "8dp")
                .addAttribute(R.attr.cylinderBarSpacing, "4dp").build());
        // The values include a zero bar between two non-zero ones.
        cylinders.setValues(new ArrayList<>(Arrays.asList(3, 0, 7)));
        SmoothCircularProgressBar ring = new SmoothCircularProgressBar(c, attrs()
                .addAttribute(R.attr.scpbStrokeWidth, "4dp").addAttribute(R.attr.scpbProgress, "40")
                .addAttribute(R.attr.scpbSweepAngle, "270").build());
        // Built without attributes; setting a step gives it something to draw.
        ScaleView scale = new ScaleView(c);
        scale.setmCurrentStep(40);
        View[] views = {circle, pager, cylinders, ring,
                new AngleShape(c, attrs().addAttribute(R.attr.cornerY, "0.5").build()),
                new OverlayImageView(c, attrs().addAttribute(R.attr.overlayColor, "#80000000").build()),
                scale};
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        for (View v : views) {
            // Exact specs force every view to the same 200 × 100 size whatever its own measuring
            // prefers, and layout gives it matching bounds before draw. The test passes if none of
            // these calls throws.
            v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 200, 100);
            v.draw(canvas);
        }
    }

    /**
     * Returns a fresh builder on each call, so attributes never carry over from one view to the
     * next.
     */
    private static org.robolectric.android.AttributeSetBuilder attrs() {
        return Robolectric.buildAttributeSet();
    }
}
