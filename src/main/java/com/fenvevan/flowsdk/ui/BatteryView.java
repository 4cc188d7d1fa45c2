/*
 * Draws a horizontal battery icon whose fill width follows a level from 0 to 100, and can run a
 * looping charge animation. onMeasure stores the view size, and onDraw uses that size for every
 * rectangle. setPower clamps the level and asks for a redraw. setCharge starts or stops a Timer
 * that feeds rising levels into setPower from a background thread, and the attach and detach hooks
 * pause that timer while the view is off screen.
 */
package com.fenvevan.flowsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryView extends View {

    /**
     * Current level, kept in 0..100 by setPower and read by onDraw as a percentage of the fill
     * width.
     */
    private int mPower = 100;
    private int margin = 2;
    private int border = 2;
    private float radius = 10;
    private boolean isCharge = false;//是否充电模式
    private int width;
    private int height;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before the first measure pass these return 0; onMeasure replaces them with the real
        // size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        //畫電池框(空心圓角矩形)
        float batteryRight = width / 20f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        // With a 200x100 view and border 2, batteryRight is 10 and border / 2 is the integer 1, so
        // the outline spans x 1..189 and y 1..99, which keeps the stroke inside the view.
        RectF batteryRect = new RectF(border / 2, border / 2, width - batteryRight - border / 2, height - border / 2);
        canvas.drawRoundRect(batteryRect, radius, radius, paint);

        //畫電池凸起
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // The nub runs from the outline's right edge to the view edge, over the middle half of the
        // height (y 25..75 when the height is 100).
        RectF bottomRect = new RectF(width - batteryRight - border / 2, height * 0.25f, width, height * 0.75f);
        canvas.drawRect(bottomRect, paint);

        //设置电池电池显示颜色，默认根据电量显示
        if (isCharge) {
            //检测到位于充电状态，显示绿色
            paint.setColor(Color.parseColor("#70F18A"));
        } else {
            //否则根据电量显示
            if (mPower < 20) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.BLACK);
            }
        }

        //畫電池電力(實心圓角矩形)
        float batteryPower = (width - batteryRight - border - margin) * mPower / 100f;
        // The right edge is an absolute x, so the fill grows from a fixed left inset. For width
        // 200 at level 50, (200 - 10 - 2 - 2) * 50 / 100 = 93, so the fill runs from x 4 to 93; at
        // level 100 it reaches 186.
        RectF powerRect = new RectF(border + margin, (border + margin), batteryPower, height - border - margin);
        canvas.drawRoundRect(powerRect, radius, radius, paint);
    }

    public void setPower(int mPower) {
        this.mPower = mPower;
        //不超过[0,100]区间范围
        if (this.mPower < 0) this.mPower = 0;
        if (this.mPower > 100) this.mPower = 100;
        // postInvalidate is used because the charge timer calls this from its own thread.
        postInvalidate();
    }

    public int getPower() {
        return mPower;
    }

    /**
     * Level counter for the charge animation, written only by the timer task.
     */
    private int chargePower;

    private Timer mTimer;

    /**
     * 设置充电模式
     *
     * @param isCharge
     */
    public void setCharge(boolean isCharge) {
        this.isCharge = isCharge;

        // Any running timer is cancelled first, so repeated calls never leave two tasks writing
        // the level.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (this.isCharge) {
            chargePower = 0;
            //充电模拟
            mTimer = new Timer();

            // After 500 ms, the level steps every 300 ms through 10, 20, ..., 100; the next step
            // gives 110, which wraps to 0. The bar therefore empties and refills in a loop until
            // setCharge(false) or a detach.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    chargePower += 10;
                    if (chargePower > 100) {
                        chargePower = 0;
                    }
                    setPower(chargePower);
                }
            }, 500, 300);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A charge animation stopped by a detach starts again when the view is back.
        if (isCharge && mTimer == null) {
            setCharge(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops redraws of a view that is no longer shown. isCharge is kept, so
        // onAttachedToWindow can resume the animation.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
