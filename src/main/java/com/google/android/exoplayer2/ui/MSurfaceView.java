/*
 * A SurfaceView that, while enabled, paints a text string over itself and moves it to a new random
 * spot every fifth draw. startDraw stores the text and a remaining duration in milliseconds, then
 * posts an invalidate through a handler shared by all instances. onDraw paints the text twice,
 * first as a translucent white fill and then as a dark outline. It also keeps at most one
 * one-second tick pending, which takes 1000 off the duration and then either redraws or calls
 * stopDraw. onSizeChanged scales the text to the view width and picks a first position.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.Random;

class MSurfaceView extends SurfaceView {
    int width;
    int height;
    int frameCount = 0;
    Paint paint;
    Paint stkPaint;
    Random random;
    boolean needDraw = false;
    String drawText = "";
    long drawTime = 0;
    Point position;
    boolean tickPending = false;
    public MSurfaceView(Context context) {
        super(context);
        init();
    }

    public MSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // SurfaceView skips onDraw by default, so the flag must be cleared or the overlay text
        // would never be painted.
        setWillNotDraw(false);
        checkPaintInit();
    }

    private void checkPaintInit() {
        // Both init and onSizeChanged call this, and the guard makes sure the paints and the
        // Random are built only once.
        if(paint != null) return;
        random = new Random();
        paint = new Paint();
        paint.setColor(0x66FFFFFF);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        stkPaint = new Paint();
        stkPaint.setStyle(Paint.Style.STROKE);
        stkPaint.setStrokeWidth(1f);
        stkPaint.setColor(0x55000000);
        stkPaint.setAntiAlias(true);
        stkPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        checkPaintInit();
        // The text size follows the width, so a view 760 pixels wide gets 20-pixel text.
        paint.setTextSize(w/38f);
        stkPaint.setTextSize(w/38f);
        // Random.nextInt needs a positive bound, so a zero width or height is raised to 1 to avoid
        // an exception.
        position = new Point(random.nextInt(Math.max(w, 1)), random.nextInt(Math.max(h, 1)));
    }
    static Handler mHandler = new Handler();
    public void startDraw(String text, long duration){
        drawTime = duration;
        drawText = text;
        // Only the first start posts an invalidate, because the tick loop is already running after
        // that. Later calls just replace the text and the duration.
        if(!needDraw) {
            needDraw = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }
    public void stopDraw(){
        needDraw = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(needDraw) {
            // The counter wraps at 1000 to stay bounded. Since 0 and 1000 are both multiples of 5,
            // the move-every-fifth-frame rhythm is kept across the wrap.
            if(++frameCount > 1000)frameCount = 0;
            if(frameCount%5 == 0) {
                // x falls in [0, 0.8w) and y in [0.1h, 0.9h). For a 1000x500 view, x is below 800
                // and y runs from 50 to 449, which keeps the text off the edges.
                position = new Point(random.nextInt((int) (width - width * 0.2f)), (int) (random.nextInt((int) (height - height * 0.2f)) + height * 0.1f));
            }
            canvas.drawText(PlayerView.decodeText(drawText), position.x, position.y, paint);
            canvas.drawText(PlayerView.decodeText(drawText), position.x, position.y, stkPaint);
            // Every frame reaches this point, so the flag stops a new one-second tick from being
            // queued while one is still pending.
            if(!tickPending) {
                tickPending = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tickPending = false;
                        // Tracing a duration of 3000: the ticks leave 2000, 1000 and 0 (still
                        // redrawing), and then -1000 stops the overlay. That is about four seconds
                        // of display.
                        drawTime -= 1000;
                        if(drawTime < 0){
                            stopDraw();
                        }else {
                            invalidate();
                        }
                    }
                }, 1000);
            }
        }
    }
}
