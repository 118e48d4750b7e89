/*
 * Draws a horizontal ruler split into blockNum × groupNum intervals. It has long ticks at both
 * ends and at every groupNum-th mark, with short ticks between them, and min and max labels with a
 * unit over the two end ticks. Above the ruler sit a value label, a thumb bitmap and a progress
 * line that runs up to the current value. Callers configure the view through the setters, and
 * setmCurrentStep and onSizeChanged both run updateProgressPosition, which turns the width,
 * paddings and range into the stepSpacing and progressX that onDraw reads. A single Paint serves
 * all drawing and measuring, so its colour, stroke and text size are whatever the last step set.
 */
package com.yf.smart.weloopx.module.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.ui.ScreenAdapter;
import com.yf.smart.weloopx.R;
import com.yf.ui.util.DensityUtil;

/**
 * 尺子控件样式
 */

public class ScaleView extends View {
    private Rect textBounds;// 包围文字所需最小矩形
    /**
     * Shared by every draw step and by measureText; each draw step sets the colour and stroke it
     * needs before drawing.
     */
    private Paint paint;

    // 刻度盘
    private int blockNum;// 分成多少大块
    /**
     * The ruler has blockNum * groupNum intervals and one tick more than that; the defaults of 5
     * and 5 give 25 intervals and 26 ticks.
     */
    private int groupNum;// 每大块又分成多少小块

    private float scaleLength1;//长行高
    private float scaleLength2;//短行高
    private float scaleLeftPadding;//左边最小距离；
    private float scaleRightPadding;//右边最小距离；
    private int maxNumber;//最大值；
    private int minNumber;//最小值；
    private String maxText;//最大值的文字
    private String minText;//最小值的文字
    private String stepUnit;//步数的单位
    private int middleLineHeight;//中间线的高
    /**
     * Pixel widths of minText, maxText and stepUnit, cached by their setters and used to centre
     * each label-and-unit pair on its end tick.
     */
    private int minTextWidth;
    private int maxTextWidth;
    private int stepUnitWidth;
    private float textValueSize;
    private float textUnitSize;
    /**
     * Height of the top text row: the value label's baseline sits at this y, and the thumb and the
     * border line are stacked below it.
     */
    private float maxTextSize;//当前文字尺寸
    private float stepSpacing;//每个周期的间距；
    private float stepX;//每个周期X位置
    private float progressLength;//总长度
    /**
     * Set only in updateProgressPosition; drawProgress centres the value label and the thumb on it
     * and ends the progress line there.
     */
    private float progressX;//表现的位置；
    /**
     * Raw value: it is clamped to the min-max range only when it becomes progressX, while the
     * label shows it unclamped.
     */
    private int currentStep;
    private int stepIndex;//第几个格子
    private float middlePadding;//中间顶上的距离，
    private String currentStepText;//当前步数文字
    private int valueTextWidth;//当前文字长度


    private float topTextPadding;//顶部文字 距离Bitmap的最小距离。


    private int textValueColor;//顶上文字颜色
    private int textUnitColor;//下面文字颜色
    private int progressColor;//进度颜色
    private int borderColor;//线条进度条颜色
    private int scale1Color;//第一个刻度颜色
    private int scale2Color;//第二个刻度颜色
    private int transparentSubstrateColor;//背景半透明层颜色
    private float progressWidth;//进度条宽
    private float scale1Width;//第一个刻度宽度
    private float scale2Width;//第二个刻度宽度
    private int borderWidth;//线条进度条宽度
    private float textValueWidth;//进度值宽
    private Bitmap thumbBitmap;//当前值得图标
    private int thumbPadding;//当前图片的偏移值

    public ScaleView(Context context) {
        super(context);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textBounds = new Rect();
        paint = new Paint();

        // 刻度盘
        blockNum = 5;
        groupNum = 5;
        scaleLength1 = 40;
        scaleLength2 = 20;
        scaleLeftPadding = 40;
        scaleRightPadding = 40;
        maxNumber = 100;
        minNumber = 0;
        minText = "";
        maxText = "";
        stepUnit = "";
        currentStepText = "";
        middleLineHeight = 3;
        textValueColor = Color.WHITE;
        textUnitColor = 0x96ffffff;
        progressColor = Color.WHITE;
        borderColor = 0x4bffffff;
        scale1Color = 0xc8ffffff;
        scale2Color = 0x96ffffff;
        transparentSubstrateColor = 0x19ffffff;
        progressWidth = 3;
        scale1Width = 4;
        scale2Width = 3;
        borderWidth = 3;
        textValueWidth = 3;
        thumbPadding = 6;
        // Must run before the getInstance().scale calls below and in the setters.
        ScreenAdapter.init(context.getApplicationContext());
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.me_current);
        // Keeps each end at least half the thumb's width, so a thumb centred near progressX has
        // room at either end; for example, a 100px thumb raises the default 40 to 50.
        scaleLeftPadding = Math.max(thumbBitmap.getWidth() * 0.5f, scaleLeftPadding);
        scaleRightPadding = Math.max(thumbBitmap.getWidth() * 0.5f, scaleLeftPadding);
        topTextPadding = ScreenAdapter.getInstance().scale(2);
        middlePadding = ScreenAdapter.getInstance().scale(2);
        // initPaint sets the paint to the larger of these two sizes, and measureText uses that
        // size until drawScale changes it.
        textValueSize = DensityUtil.toPixels(context, 10);
        textUnitSize = DensityUtil.toPixels(context, 10);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setColor(scale1Color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(scale1Width);
        maxTextSize = Math.max(textValueSize, textUnitSize);
        paint.setTextSize(maxTextSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            drawScale(canvas);//刻度图
            drawBorder(canvas);//线条上进度
            drawProgress(canvas, currentStepText);//进度
        }
    }

    private void drawScale(Canvas canvas) {

        paint.setColor(transparentSubstrateColor);
        // Translucent band that fills from the border line (text row, padding and thumb height)
        // down to the bottom of the canvas.
        canvas.drawRect(0, maxTextSize + topTextPadding + thumbBitmap.getHeight(), canvas.getWidth(), canvas.getHeight(), paint);


        // Runs blockNum * groupNum + 1 times, from scaleLeftPadding to scaleLeftPadding +
        // progressLength; with 25 intervals and a progressLength of 500, stepSpacing is 20 and
        // tick 10 sits 200 past the left padding.
        for (stepIndex = 0; stepIndex <= blockNum * groupNum; stepIndex++) {
            stepX = scaleLeftPadding + stepSpacing * stepIndex;
            if (stepIndex == 0) {
                //0左端线
                paint.setColor(scale1Color);

                paint.setStrokeWidth(scale1Width);

                // Ticks are drawn upward from the bottom edge; long ones are scaleLength1 tall and
                // short ones scaleLength2.
                canvas.drawLine(stepX, canvas.getHeight() - scaleLength1, stepX, canvas.getHeight(), paint);

                paint.getTextBounds(minText, 0, minText.length(), textBounds);
                paint.setColor(textValueColor);
                paint.setTextSize(textValueSize);
                // The value and the unit form one run centred on the tick (scaleLeftPadding equals
                // stepX here), with the value 4px above the tick top; for example, minTextWidth
                // 20, stepUnitWidth 30 and a tick at 40 put the value at 15 and the unit at 35.
                canvas.drawText(minText, scaleLeftPadding - (stepUnitWidth + minTextWidth) * 0.5f, canvas.getHeight() - scaleLength1 - 4, paint);
                paint.setColor(textUnitColor);
                paint.setTextSize(textUnitSize);
                canvas.drawText(stepUnit, stepX - (stepUnitWidth + minTextWidth) * 0.5f + minTextWidth, canvas.getHeight() - scaleLength1, paint);
            } else if (stepIndex == blockNum * groupNum) {
                //最大右端线
                paint.setColor(scale1Color);

                paint.setStrokeWidth(scale1Width);

                canvas.drawLine(stepX, canvas.getHeight() - scaleLength1, stepX, canvas.getHeight(), paint);

                paint.getTextBounds(maxText, 0, maxText.length(), textBounds);
                paint.setColor(textValueColor);
                paint.setTextSize(textValueSize);
                // Same centring as the left end, using maxTextWidth.
                canvas.drawText(maxText, stepX - (stepUnitWidth + maxTextWidth) * 0.5f, canvas.getHeight() - scaleLength1 - 4, paint);
                paint.setColor(textUnitColor);
                paint.setTextSize(textUnitSize);
                canvas.drawText(stepUnit, stepX - (stepUnitWidth + maxTextWidth) * 0.5f + maxTextWidth, canvas.getHeight() - scaleLength1, paint);
            } else if (stepIndex % groupNum == 0) {
                //大线段
                paint.setColor(scale1Color);
                // Inner block boundaries: every groupNum-th tick is drawn long; all other inner
                // ticks are short.
                paint.setStrokeWidth(scale1Width);
                canvas.drawLine(stepX, canvas.getHeight() - scaleLength1, stepX, canvas.getHeight(), paint);
            } else {
                //小线段
                paint.setColor(scale2Color);
                paint.setStrokeWidth(scale2Width);
                canvas.drawLine(stepX, canvas.getHeight() - scaleLength2, stepX, canvas.getHeight(), paint);
            }
        }
    }

    /**
     * Truncates to whole pixels and measures with whatever text size the shared paint holds at the
     * moment of the call.
     */
    private int measureText(Paint paint, String str) {
        return (int) paint.measureText(str);
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // Full-width line along the top of the ruler band, just under the thumb; drawProgress
        // later draws over its left part.
        canvas.drawLine(0, maxTextSize + topTextPadding + thumbBitmap.getHeight(), getWidth(), maxTextSize + topTextPadding + thumbBitmap.getHeight(), paint);
    }

    private void drawProgress(Canvas canvas, String progressText) {
        paint.setColor(textValueColor);
        paint.setStrokeWidth(textValueWidth);
        // Baseline at maxTextSize, centred on progressX using the valueTextWidth measured in
        // setmCurrentStep.
        canvas.drawText(progressText, progressX - valueTextWidth * 0.5f, maxTextSize, paint);

        // Placed just under the text row, centred on progressX and shifted left by half of
        // thumbPadding (3px with the default of 6).
        canvas.drawBitmap(thumbBitmap, progressX - thumbBitmap.getWidth() * 0.5f - thumbPadding * 0.5f, maxTextSize + topTextPadding, paint);
        paint.setColor(progressColor);
        paint.setStrokeWidth(borderWidth);
        // Overlays the border line from x = 0 to progressX at the same y.
        canvas.drawLine(0, maxTextSize + topTextPadding + thumbBitmap.getHeight(), progressX, maxTextSize + topTextPadding + thumbBitmap.getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        if (wMode != MeasureSpec.EXACTLY && wMode == MeasureSpec.AT_MOST) {
            wSize = Math.min(wSize, wSize);
        }
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        float height;
        if (hMode == MeasureSpec.EXACTLY) {

            height = hSize;

        } else {
            // Stacks the thumb, two text rows, both paddings, the long tick and middleLineHeight;
            // for example, a 30px thumb, 30px text, paddings of 2, scaleLength1 of 40 and
            // middleLineHeight of 3 give 30 + 60 + 2 + 2 + 40 + 3 = 137.
            float desiredHeight = thumbBitmap.getHeight() + maxTextSize * 2 + middlePadding + topTextPadding + scaleLength1 + middleLineHeight;
            // AT_MOST caps the desired height at the spec size; UNSPECIFIED uses it as it is.
            height = hMode == MeasureSpec.AT_MOST ? Math.min(desiredHeight, hSize) : desiredHeight;
        }
        setMeasuredDimension(wSize, (int) height);
    }


    /**
     * Changes only maxTextSize, which moves the text row and everything stacked below it; the
     * paint's own text size is not touched here.
     */
    public void setTextSize(int size) {
        maxTextSize = DensityUtil.toPixels(getContext(), (float) size);
        invalidate();
    }

    /**
     * The range and tick counts reach progressX and stepSpacing only at the next setmCurrentStep
     * or size change.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
    }

    public void setAllBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public void setmGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    /**
     * Measured immediately, so a label set after a draw is measured at textUnitSize, the last size
     * drawScale puts on the paint.
     */
    public void setMaxText(String maxText) {
        this.maxText = maxText;
        maxTextWidth = measureText(paint, maxText);
    }

    public void setMinText(String minText) {
        this.minText = minText;
        minTextWidth = measureText(paint, minText);
    }

    public void setmCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        currentStepText = String.valueOf(currentStep);
        valueTextWidth = measureText(paint, currentStepText);

        // A value label wider than twice the right padding widens both paddings to half its width
        // plus 6: a 100px label gives paddings of 56, while a 60px label leaves the default 40 as
        // it is. This method never narrows them.
        if (valueTextWidth * 0.5f > scaleRightPadding) {
            scaleLeftPadding = scaleRightPadding = valueTextWidth * 0.5f + 6;
        }
        updateProgressPosition();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateProgressPosition();
    }

    /**
     * Before layout, getWidth() is 0 and progressLength can be negative; onSizeChanged runs this
     * again once the real width is known.
     */
    private void updateProgressPosition() {
        //获取长度

        progressLength = getWidth() - scaleLeftPadding - scaleRightPadding;
        stepSpacing = progressLength / (blockNum * groupNum);
        // Clamped to [0, 1], so values outside minNumber..maxNumber pin to the ends; e.g. minNumber 0,
        // maxNumber 100, step 40 gives 0.4 of progressLength past the left padding.
        float percent = (float) Math.max(Math.min((currentStep - minNumber) * 1d / (maxNumber - minNumber), 1), 0);
        progressX = progressLength * percent + scaleLeftPadding;
    }

    public void setmStepUnit(String stepUnit) {
        this.stepUnit = stepUnit;
        stepUnitWidth = measureText(paint, stepUnit);
    }

    public int getmBlockNum() {
        return blockNum;
    }

    /**
     * Sets the same field as setAllBlockNum.
     */
    public void setmBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public int getmGroupNum() {
        return groupNum;
    }

    /**
     * Lengths, paddings and widths given to these setters pass through ScreenAdapter scaling,
     * whereas the init defaults are used as plain pixels.
     */
    public void setScaleLength1(float scaleLength1) {
        this.scaleLength1 = ScreenAdapter.getInstance().scale(scaleLength1);
    }

    public void setScaleLength2(float scaleLength2) {
        this.scaleLength2 = ScreenAdapter.getInstance().scale(scaleLength2);
    }

    public void setmScaleLeftPadding(float scaleLeftPadding) {
        // A new padding moves the ticks and progressX only after updateProgressPosition runs
        // again.
        this.scaleLeftPadding = ScreenAdapter.getInstance().scale(scaleLeftPadding);
    }

    public void setGetmScaleRightPadding(float mScaleRightPadding) {
        this.scaleRightPadding = ScreenAdapter.getInstance().scale(mScaleRightPadding);
    }

    public void setmMiddleLineHeight(int middleLineHeight) {
        // The scaled value is truncated to an int.
        this.middleLineHeight = (int) ScreenAdapter.getInstance().scale(middleLineHeight);
    }

    public void setmMiddlePadding(float middlePadding) {
        this.middlePadding = ScreenAdapter.getInstance().scale(middlePadding);
    }

    public void setmTopTextPadding(float topTextPadding) {
        this.topTextPadding = ScreenAdapter.getInstance().scale(topTextPadding);
    }

    public void setmTextValueColor(int textValueColor) {
        this.textValueColor = textValueColor;
    }

    public void setmTextUnitColor(int textUnitColor) {
        this.textUnitColor = textUnitColor;
    }

    public void setmProgresColor(int progresColor) {
        this.progressColor = progresColor;
    }

    public void setmBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setmScale1Color(int scale1Color) {
        this.scale1Color = scale1Color;
    }

    public void setmScale2Color(int scale2Color) {
        this.scale2Color = scale2Color;
    }

    public void setmTransparentSubstrateColor(int transparentSubstrateColor) {
        this.transparentSubstrateColor = transparentSubstrateColor;
    }

    public void setmProgressWidth(float progressWidth) {
        this.progressWidth = ScreenAdapter.getInstance().scale(progressWidth);
    }

    public void setmScale1Width(float scale1Width) {
        this.scale1Width = ScreenAdapter.getInstance().scale(scale1Width);
    }

    public void setmScale2Width(float scale2Width) {
        this.scale2Width = ScreenAdapter.getInstance().scale(scale2Width);
    }

    public void setmBorderWith(int mBorderWith) {
        this.borderWidth = (int) ScreenAdapter.getInstance().scale(mBorderWith);
    }

    public void setmTextValueWidth(float mTextValueWidth) {
        this.textValueWidth = ScreenAdapter.getInstance().scale(mTextValueWidth);
    }

    /**
     * Takes effect when drawScale next puts it on the paint; maxTextSize, which positions the
     * rows, is not recomputed from it.
     */
    public void setmTextValueSize(float textValueSize) {
        this.textValueSize = DensityUtil.toPixels(getContext(), textValueSize);
    }

    public void setmTextUnitSize(float textUnitSize) {
        this.textUnitSize = DensityUtil.toPixels(getContext(), textUnitSize);
    }
}
