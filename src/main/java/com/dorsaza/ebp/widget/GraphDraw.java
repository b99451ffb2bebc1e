package com.dorsaza.ebp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorsaza.util.DoubleBuffer;
import com.dorsaza.util.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A transparent SurfaceView that draws each Curve on its own thread. Curves are added, removed and
 * fed from other threads, so every pass over the curve list holds the list's lock.
 */
public class GraphDraw extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * One plotted series. Producers only append to the queue, and the drawing thread moves queued
     * values into the buffer once per frame.
     */
    public static class Curve {
        public static final int TYPE_LINE       = 0;
        public static final int TYPE_FILL       = 1;

        private Paint linePaint;
        private Paint fillPaint;
        private DoubleBuffer buffer;
        private boolean visible;
        /**
         * Volatile because clear() sets it on one thread and processQueue reads and resets it on
         * the drawing thread.
         */
        private volatile boolean needToClean;
        private int type;
        private Queue<Double> queue;

        public Curve(Paint linePaint, Paint fillPaint) {
            this(TYPE_LINE, linePaint, fillPaint, 1024);
        }

        public Curve(int curveType, Paint linePaint, Paint fillPaint, int size) {
            type = curveType;
            this.linePaint = linePaint;
            this.fillPaint = fillPaint;
            buffer = new DoubleBuffer(size);
            visible = true;
            needToClean = false;
            queue = new LinkedList<Double>();
        }

        /* Called when the surface is created, to fit the buffer to the widget width */
        public synchronized void setPointsNum(int size) {   //Existing values are kept, the new leading points are 0
            /* We need to make a new frame buffer */
            if (size > buffer.size()) {
                // Example: growing from 1024 to 1200 puts 176 zeros first, then the 1024 old
                // values in index order. A smaller size never shrinks the buffer; drawCurve then
                // shows only the newest width samples.
                DoubleBuffer newBuffer = new DoubleBuffer(size);
                int diff = size - buffer.size();
                int i;
                for (i = 0; i < diff; i++) {
                    newBuffer.put(0);
                }
                for (i = 0; i < buffer.size(); i++) {
                    newBuffer.put(buffer.get(i));
                }
                buffer = newBuffer;
            } else {
                return;
            }
        }

        /**
         * A value put here appears on the next frame, not at once.
         */
        public void put(double value) {
            synchronized (queue) {
                queue.add(value);
            }
        }

        /**
         * Trigger to clean all the element in curve
         */
        public void clear() {
            // Only raises a flag. Zeroing runs before the queue is drained, so values still queued
            // at that point survive the clear.
            needToClean = true;
        }

        /**
         * Cleans the buffer if requested and moves the queued values into it.
         * Called by drawing thread of GraphDraw
         */
        void processQueue() {
            if (needToClean) {
                int i;
                for (i = 0; i < buffer.size(); i++) {
                    buffer.set(i, 0);
                }
                needToClean = false;
            }
            synchronized (queue) {
                while (!queue.isEmpty()) {
                    Double element = queue.poll();
                    if (element != null) {
                        buffer.put(element);
                    }
                }
            }
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Lazily creates a default Paint, so drawCurve always gets a non-null Paint.
         */
        public Paint getFillPaint() {
          if (fillPaint == null)
            fillPaint = new Paint();
          return fillPaint;
        }

        public void setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
        }

        public Paint getLinePaint() {
          if (linePaint == null)
            linePaint = new Paint();
          return linePaint;
        }

        public void setLinePaint(Paint linePaint) {
            this.linePaint = linePaint;
        }

        DoubleBuffer getBuffer() {
            return buffer;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

    }

    /**
     * Static, so it counts constructions across all instances; it is only logged.
     */
    private static int count = 0;

    private static final String TAG = GraphDraw.class.getName();
    private Path path = new Path();
    private float mMinY;
    private float mMaxY;
    private float height;

    private float startValue      = 0.0f;
    private int startIndex      = 0;

    private static final int DEFAULT_LINE_TYPE = Curve.TYPE_LINE;

    private DrawingThread mDrawingThread;

    private List<Curve> curves;

    /**
     * Each pass drains the queues, clears the surface and redraws every curve.
     */
    class DrawingThread extends Thread {
        volatile SurfaceHolder mSurface;
        volatile boolean mQuit;

        void quit() {
            mQuit = true;
        }

        @Override
        public void run() {
            while (!mQuit) {
                while (mSurface == null) {
                    if (mQuit)
                        return;
                    try {
                        wait();
                    } catch (InterruptedException e) {}
                }
                synchronized (mSurface) {
                  Canvas canvas = mSurface.lockCanvas();
                    // lockCanvas returns null while the surface is not ready, and the loop then
                    // retries at once.
                    if (canvas == null) {
                        L.i("WindowSurface", "Failure locking canvas");
                        continue;
                    }
                    /* Process all the incoming data */
                    synchronized (curves) {
                        // The Y range is computed before the queues are merged, so new points are
                        // scaled by the previous frame's range and calcY clamps those outside it.
                        calcMaxMinY();
                        for (Curve curve : curves) {
                            curve.processQueue();
                        }
                    }
                  // Clears to fully transparent pixels so the views behind show through between
                  // the curves.
                  canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
                  synchronized (curves) {
                        for (Curve curve : curves) {
                            drawCurve(canvas, curve);
                        }
                    }
                    mSurface.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public GraphDraw(Context context) {
        super(context);
        init();
    }

    public GraphDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphDraw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    /**
     * Sets up the curve list and the transparent surface
     */
    public void init() {
        count++;
        L.d(TAG,"initL:%d",count);

        curves = new ArrayList<Curve>();

        SurfaceHolder holder = getHolder();
        // A transparent format together with setZOrderOnTop puts the graph above the window with
        // only the drawn curves visible.
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
        setZOrderOnTop(true);
    }

    /**
     *  Function that add a curve to GraphDraw.
     *  When the queue refresh, these curve will redraw
     */
    public void addCurve(Curve curve) {
        synchronized (curves) {
            curves.add(curve);
        }
    }

    public void removeCurve(Curve curve) {
        synchronized (curves) {
            curves.remove(curve);
        }
    }

    public void removeAllCurves() {
        synchronized (curves) {
            curves.clear();
        }
    }

    /**
     * Calculate the min and max Y values of the visible curves
     */
    private void calcMaxMinY() {
        // Only the first curve is checked for an empty buffer. On an early return, mMinY and mMaxY
        // keep the previous frame's values.
        if (curves.size() <= 0) {
            return;     // No curve in the widget
        }
        if (curves.get(0) == null) {
            return;
        }
        if (curves.get(0).getBuffer().size() <= 0) {
            return;
        }
        mMinY = mMaxY = 0.0f;

        /* Search the buffer for the max and min values.  We ignore the values
         * that are exactly zero because the unused leftmost buffer
         * samples are zeroed; the first value found seeds both.
         */
        double v;
        for (Curve curve : curves) {
            /* Calculate MaxY, MinY only for those available lines */
            if (curve.isVisible()) {
                DoubleBuffer buf =curve.getBuffer();
                for (int i = 0; i < buf.size(); i++) {
                    v = buf.get(i);
                    if (0.0 != v) {
                        // Exactly 0 means "no sample", so a real reading of 0 is skipped, and a
                        // bound of 0 means "unset". Example: samples -5 and -2 give min -5 and max
                        // -2. If every sample is 0, both bounds stay 0.
                        if (mMaxY < v || mMaxY == 0.0f)
                            mMaxY = (float)v;
                        if (mMinY > v || mMinY == 0.0f)
                            mMinY = (float)v;
                    }
                }
            }
        }
    }

    /**
     * Calculate the Y value by the measurement value
     * @param v value get from the DoubleBuffer
     * @param linewidth linewidth defined in the curve
     * @return Y value to be printed on the surface
     */
    private  float calcY(float v, float linewidth) {
        float ret;

        // Maps mMaxY to linewidth/2 at the top and mMinY to height - linewidth/2 at the bottom.
        // Example: height 200, line width 4, range 10..20, v 15 gives 196 * 0.5 + 2 = 100. Zero
        // values and a flat range draw at mid-height.
        if (Math.abs(v - 0) > 0.00001 && (mMaxY > mMinY)) {
            // the largest value at the top, as y grows downwards
            ret = (height - linewidth)
                    * ((mMaxY - v) / (mMaxY - mMinY)) + linewidth / 2;
            if (ret < 0) {
                ret = 0;
            } else if (ret > height - linewidth / 2) {
                ret = height - linewidth / 2;
            }
        } else {
            ret = height / 2;
        }
        return ret;
    }

    /**
     * Draw the curves according to the value in DoubleBuffer
     * Called by the DrawingThread
     */
    private void drawCurve(Canvas canvas, Curve curve) {
        int i,j;
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        DoubleBuffer buf = curve.getBuffer();
        final int end = width;
        startIndex = 0;
        startValue = 0;
        float linewidth = curve.getLinePaint().getStrokeWidth();
        // One pixel per sample, newest last. Example: 1200 samples on a width of 1080 give
        // startIndex 120, and x runs from 0 to 1079.
        if (buf.size() > end) {
            startIndex = buf.size() - end;
        }
        if (buf.size() > 0) {
            startValue = (float) buf.get(startIndex);
        }
        path.rewind();
        path.moveTo(0, calcY(startValue, linewidth));

        for (i = startIndex + 1, j = 1; i < buf.size(); i++, j++) {
            path.lineTo(j, calcY((float) buf.get(i), linewidth));
        }
        canvas.drawPath(path, curve.getLinePaint());

        /* enhance this for different kinds of graph */
        if (curve.type == Curve.TYPE_FILL) {
            // The line has already been stroked. Extending the same path to the bottom corners and
            // back to the start closes the area under the curve for the fill. This uses the canvas
            // height, while calcY uses the height from onSizeChanged.
            path.lineTo(width, height);
            path.lineTo(0, height);
            path.lineTo(0, calcY(startValue, linewidth));
            canvas.drawPath(path, curve.getFillPaint());
        }
    }


    /**
     * Called as soon as the screen gets initialized, all curves will been adjust the size
     */
    public void surfaceCreated(SurfaceHolder holder) {
        L.d(TAG,"surfaceCreated");
        synchronized (curves) {
            for (Curve curve : curves) {
                // Widens the buffers to the view width before the thread starts. Before layout
                // getWidth() is 0, and nothing grows.
                curve.setPointsNum(getWidth());
            }
        }
        if (mDrawingThread != null) {
            // The old thread is only told to quit, not joined.
            mDrawingThread.quit();
        }
        mDrawingThread = new DrawingThread();
        // The surface is set before start(), so run() goes straight to drawing.
        mDrawingThread.mSurface = holder;
        mDrawingThread.start();
        L.d(TAG,"invalidate");
    }

    /**
     * Called immediately before a surface is being destroyed
     * After returning from this call, you should no longer
     * try to access this surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop the drawing thread and wait for its last frame before the surface goes
        mDrawingThread.quit();
        // join waits until the loop has ended, so no lockCanvas call follows the surface's
        // destruction.
        try {
            mDrawingThread.join();
        } catch (InterruptedException e) {}
        mDrawingThread.mSurface = null;
        L.d(TAG,"surfaceDestroyed");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        L.d(TAG,"surfaceChanged");
    }
}
