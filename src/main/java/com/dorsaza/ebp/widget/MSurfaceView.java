/*
 * Draws three concentric progress rings and a centred "first/second" text on a transparent surface
 * placed above the window. One frame is drawn on a new thread when the surface is created, and
 * another is drawn on the caller's thread each time setProgress is called; there is no continuous
 * redraw loop. onMeasure and onSizeChanged keep the centre and the three radii in step with the
 * view size, and draw reads them.
 */
package com.dorsaza.ebp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorsaza.ebp.view.R;

public class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Thread thread;

    private SurfaceHolder mHolder;

    private Canvas canvas = null;

    private Paint mPaint1 = null;

    private Paint mPaint2 = null;

    private Paint mPaint3 = null;

    private int mCenter = 0;

    private float mRadius = 0;

    protected float mCenterX;
    protected float mCenterY;

    private float mRadius3 = 0;

    private float mRadius4 = 0;

    private RectF mRange = new RectF();

    private int mPadding;

    protected int mMinProgress = 0;

    protected int mMaxProgress = 100;

    /**
     * Index 0 drives the inner ring (out of 300), index 1 the middle ring (out of 300) and index 2
     * the outer ring (out of 250); indexes 0 and 1 are also printed as the centre text, so any
     * array passed in needs at least three elements.
     */
    protected int mProgress[] = null;

    private float mSectionRatio = 1.1f;

    private int mColor1 = Color.parseColor("#ff33b5e5");

    private int mColor2 = Color.parseColor("#ffff5900");
    
    private Resources res = null;

    public MSurfaceView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context content, AttributeSet attrs) {
        mHolder = getHolder();
        mHolder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

        mProgress = new int[3];

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        res = getResources();
    }

    private void updateDimensions(int w, int h) {
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
        // Example: a 400x600 view gives min 400 / 1.1 / 2 ≈ 181.8 for the outer ring, with the
        // middle and inner rings 30 and 60 px smaller.
        mRadius = Math.min(w, h) / mSectionRatio / 2.0f;
        mRadius3 = mRadius - 30;
        mRadius4 = mRadius - 60;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Measures a square by passing the smaller spec for both sides; for example 1080 wide by
        // 800 high becomes 800x800 when both specs are exact.
        if (width > height) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        // getWidth and getHeight still hold the previous layout here, so onSizeChanged recomputes
        // with the real new size.
        updateDimensions(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDimensions(w, h);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Synchronized so the creation thread and setProgress callers never hold the canvas lock at
     * the same time; lockCanvas returns null before the surface is ready, and the frame is then
     * skipped.
     */
    private synchronized void draw() {
        canvas = mHolder.lockCanvas();
        
        if (canvas != null) {
            // Clears to fully transparent because the surface is translucent and drawn over the
            // window.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            createCricle(mRadius4, res.getColor(R.color.purple), res.getColor(R.color.red), mProgress[0], 300);
            createCricle(mRadius3, res.getColor(R.color.purple), res.getColor(R.color.yellow), mProgress[1], 300);
            RectF o3 = createCricle(mRadius, res.getColor(R.color.purple), res.getColor(R.color.blue), mProgress[2], 250);
            
            // 绘制中间文字
            Paint mPaint = new Paint();
            mPaint.setTextSize(130);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(res.getColor(R.color.blue));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(5);
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
            
            // Centres the text vertically: top is negative and bottom positive relative to the
            // baseline, so with top -120 and bottom 30 the baseline sits 45 px below the ring
            // centre.
            float y = (o3.bottom + o3.top - fm.bottom - fm.top) / 2;

            canvas.drawText(mProgress[0] + "/" + mProgress[1], o3.centerX(), y, mPaint);
            
            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    private RectF createCricle(float radius, int color1, int color2, int progress, int maxProgress) {
        // 小圆点的半径
        int sRadius = 8;
        // 小圆点的线宽
        int sStrokeSize = 5;
        // 圆环的宽度
        int bStrokeSize = 20;
        // 当前进度
        int ps = progress * 360 / maxProgress;

        // Integer degrees: progress 150 of 300 gives 180; the division truncates, and progress
        // above the maximum gives a sweep beyond 360.
        RectF o = new RectF(mCenterX - radius, mCenterY - radius, mCenterX
                + radius, mCenterY + radius);

        // 绘制底部圆圈
        drawCircle(o, color1, bStrokeSize, 360);
        // 绘制彩色进度圆圈
        drawCircle(o, color2, bStrokeSize, ps);
        // 绘制圈上小点
        float x = o.centerX()
                + (float) Math.sin(ps * Math.PI / 180) * radius;
        // The angle runs clockwise from 12 o'clock, so x uses sine and y subtracts cosine because
        // screen y grows downward; ps 90 puts the dot at (centreX + radius, centreY).
        float y = o.centerY()
                - (float) Math.cos(ps * Math.PI / 180) * radius;
        drawCircle(x, y, sRadius, color2, sStrokeSize);

        return o;
    }

    private void darwText(float stratAngle, float sweepAngle, String string) {
        // 绘制刻度标尺文字
        Path path1 = new Path();
        path1.addArc(mRange, stratAngle, sweepAngle);
        mPaint1.measureText(string);
        float hOffset = 0.0f;
        float vOffset = 0.0f;

        // 绘制顺时针文字
        canvas.drawTextOnPath(string, path1, hOffset, vOffset, mPaint1);
    }

    /**
     * 画初圆弧
     */
    private void drawCircle(RectF rect, int color, int strokeSize, int port) {
        // 绘制底部圆弧起始位置
        int startIndex = -90;
        // The -90 start makes each arc begin at 12 o'clock, matching the dot position computed in
        // createCricle.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeSize);
        canvas.drawArc(rect, startIndex, port, false, mPaint);
    }

    /**
     * 画进度小圆点
     */
    private void drawCircle(float x, float y, float radius, int color,
            int strokeSize) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeSize);
        canvas.drawCircle(x, y, radius, mPaint);
    }

    /**
     * 获取手机的密度比例
     */
    private float getDisplayMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.density;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    public void surfaceDestroyed(SurfaceHolder holder) {}

    public synchronized void setProgress(int progress[]) {
        // Keeps the caller's array itself and redraws at once on the calling thread.
        mProgress = progress;
        draw();
    }
    
    public void run() {
        draw();
    }
}
