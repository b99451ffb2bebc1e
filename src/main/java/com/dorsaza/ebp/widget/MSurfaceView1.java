/*
 * Draws a square, transparent surface of three concentric rings, with images and prompt text
 * chosen by the current measuring state. A background thread polls StateMachine every 500 ms,
 * draws the screen for that state and flips a blink flag so images alternate between frames. Every
 * screen is drawn under a lock on the surface holder: the canvas is locked and kept in a shared
 * field, the ring, text and image helpers draw on that field, then the canvas is posted. Callers
 * feed ring progress arrays and a typeface through the public setters, and a few public methods
 * draw a screen at once on the caller's thread.
 */
package com.dorsaza.ebp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

import com.dorsaza.ebp.communication.StateMachine;
import com.dorsaza.ebp.view.R;

/**
 * Ring sizes come from updateDimensions, so nothing sensible is drawn until a size is known;
 * threadProgress is a field initializer and therefore exists before either constructor body runs.
 */
public class MSurfaceView1 extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Besides giving canvases, the holder is the monitor every draw method synchronizes on, so the
	 * polling thread and callers of the public draw methods never share one canvas.
	 */
	private SurfaceHolder mHolder;
	private Thread thread;
	/**
	 * Set by each draw method right after lockCanvas and read by the private drawing helpers; it
	 * is only valid inside that method's synchronized block, before unlockCanvasAndPost.
	 */
	private Canvas canvas = null;
	private float mRadius = 0; // real circle Radius
	private float mRadius3 = 0;// real circle Radius
	private float mRadius4 = 0;// real circle Radius
	private RectF mRange = new RectF(); // arc related
										// parent rectangle
	protected float mCenterX;

	protected float mCenterY;

	private int mPadding;
	protected int mMinProgress = 0;

	protected int mMaxProgress = 100;

	/**
	 * Pump progress per ring, index 0 for the inner ring, 1 for the middle and 2 for the outer,
	 * each on a 0 to 300 scale.
	 */
	protected int[] mProgress = null;
	/**
	 * Result values read by the thread in the success state; indexes 0 and 1 are also printed in
	 * the centre as "0/1".
	 */
	private int[] mResultProgress = null;



	private int displayWidth = 0;
	private int displayHeight = 0;
	private float mSectionRatio = 1.3f;
	
	private int mColor1 = Color.parseColor("#ff33b5e5");
	private int mColor2 = Color.parseColor("#ffff5900");
	private Resources res = null;
	private int centerTextSize = 150;
	private int tipTextSize = 60;
	private int phoneImageSize = 100;
 
	/**
	 * Reference width for sizes given in pixels: scale is the real width over this, so 720 wide
	 * gives about 0.667.
	 */
	private int defaultDisplayWidth = 1080;
	/**
	 * Reference screen density for bitmaps: imgScale is the device density over this, so a density
	 * of 2.0 gives about 0.667.
	 */
	private float defaultScale = 3.0f;
	private float scale = 0.0f;
	private float imgScale = 0.0f;
	/**
	 * Rectangle of the first ring drawn in the current frame, used to place the centre images and
	 * text.
	 */
	private RectF delfautOval = null;
	/**
	 * Volatile so the drawing thread sees a change made from another thread on its next pass.
	 */
	private volatile boolean isStop = false;
	Typeface face = null;
	/**
	 * Flipped by the drawing thread after every frame it draws, so blinking images alternate every
	 * 500 ms.
	 */
	boolean blink = false;//是否闪烁
	public MSurfaceView1(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public MSurfaceView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Registers this view for surface callbacks before any surface exists, and sets up the two
	 * three-entry progress arrays that the pump and result screens index.
	 */
	private void initAttributes(Context content, AttributeSet attrs) {

		mHolder = this.getHolder();
		mHolder.addCallback(this);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setKeepScreenOn(true);
		mProgress = new int[3];
		mResultProgress = new int[3];
		// Puts the surface above the window and makes its pixels translucent, so the CLEAR fill at
		// the start of each frame leaves a see-through background.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);// 透明背景
		res = getResources();
	}

	/**
	 * Derives every size from the view's width and height: for a 1080 by 1080 view, scale is 1.0,
	 * mRadius is 1080 / 1.3 / 2 ≈ 415.4, mRadius3 ≈ 395.4 and mRadius4 ≈ 375.4.
	 */
	private void updateDimensions(int width, int height) {

		this.displayWidth = width;
		this.displayHeight  = height;
		mCenterX = width / 2.0f;
		mCenterY = height / 2.0f;
		scale = displayWidth/(1.0f*defaultDisplayWidth);
		mRadius = Math.min(width, height) / mSectionRatio / 2.0f ;
		mRadius3 = mRadius - 20.0f*scale;
		mRadius4 = mRadius - 40.0f*scale;

		imgScale = getDisplayMetrics()/defaultScale;
	}

	/**
	 * The spec of the shorter side is used for both dimensions, so the view is square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSize > heightSize) {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
		// getWidth and getHeight still hold the previous layout here; onSizeChanged recomputes
		// with the final size.
		updateDimensions(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateDimensions(w, h);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * threadProgress loops until the view leaves its window. Once started it stays alive, so later
	 * surface creations do not start it again.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs on every surface creation; the thread is started only while it is not alive.
		if (threadProgress != null && !threadProgress.isAlive()) {
			threadProgress.start();
		}
	}

	/**
	 * 画中间的字
	 * 
	 * @param textSize
	 * @param color
	 * @param oval
	 * @param content
	 * @param tf
	 */
	private void drawTextCenter(int textSize, int color, RectF oval, String content, Typeface tf) {
		// A new Paint is built on each call, so the size change below cannot leak into other text.
		Paint mPaint = new Paint();
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);// 消除锯?
		mPaint.setDither(true);// 设置防抖动
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(5);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(tf);
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();// 获取文字基线
		// fontMetrics.top is negative and bottom positive, so this baseline puts the middle of the
		// text's vertical extent on the rectangle's centre line.
		float baseline = (oval.top + oval.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
		canvas.drawText(content, oval.centerX(), baseline, mPaint);
		mPaint.setTextSize((int)(textSize*0.5));
		// The unit line uses half the text size and sits 0.7 × textSize lower, e.g. 105 pixels for
		// a text size of 150; the metrics come from the full size, so both lines share one base
		// position.
		baseline = (oval.top + oval.bottom - fontMetrics.bottom - fontMetrics.top) / 2 + (int)(textSize*0.7);
		canvas.drawText("mmHg", oval.centerX(), baseline, mPaint);
	}
	/**
	 * 仅用于画提示字
	 * @param textSize
	 * @param color
	 * @param oval
	 * @param content
	 * @param offest 相对圆心的竖直偏移量
	 */
	private void drawTipText(int textSize, int color, RectF oval, String content, int offest) {
		Paint mPaint = new Paint();
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);// 消除锯?
		mPaint.setDither(true);// 设置防抖动
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(5);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();// 获取文字基线
		float baseline = (oval.top + oval.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
		// The offset moves the text down from the centre in pixels; drawInsertProbe and the pump
		// screens pass half of mRadius4 to place it below the image.
		canvas.drawText(content, oval.centerX(), baseline+offest, mPaint);
	}
	/**
	 * draws a background ring and a progress arc on top of it
	 * @param c ring settings
	 * @param hasSmallCircle whether to mark the arc ends with small dots
	 * @return the rectangle the ring is drawn in
	 */
	private RectF createCricle(CircleConfig c, boolean hasSmallCircle) {
		float mRadius = c.getmRadius();
		int bColor = c.getbColor();
		int pColor = c.getpColor();
		int process = c.getProcess();
		int mMaxProgress = c.getmMaxProgress();
		int sRadius = c.getsRadius();
		int sStrokeSize = c.getsStrokeSize();
		int bStrokeSize = c.getbStrokeSize();
		// Integer maths turns progress into a sweep angle: with a maximum of 300, a progress of
		// 150 gives 180 degrees; the maximum must not be zero or this division throws
		// ArithmeticException.
		int ps = process * 360 / mMaxProgress;
		// 获得圆环所在的举行，弧形在该举行上画
		RectF oval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX
				+ mRadius, mCenterY + mRadius);
		// 画背景
		this.drawCircle(oval, bColor, bStrokeSize, 360);
		// 根据process画部分
		// 画进度
		if (hasSmallCircle) {
			// With end dots the arc is drawn as wide as a dot's diameter, so the dots cap it
			// flush.
			this.drawCircle(oval, pColor, sRadius * 2, ps);
			// 3、求得指定过度值的（x,y）坐标
			float x = oval.centerX() + (float) Math.sin(ps * Math.PI / 180)
					* mRadius;
			// Angles run clockwise from twelve o'clock to match drawArc's start at -90: at 90
			// degrees, sin is 1 and cos is 0, giving the point (centerX + radius, centerY).
			float y = oval.centerY() - (float) Math.cos(ps * Math.PI / 180)
					* mRadius;
			this.drawCircle(x, y, sRadius, pColor, sStrokeSize);
			x = oval.centerX() ;
			y = oval.centerY() - mRadius;
			// A second dot marks where every arc starts, the top of the ring.
			this.drawCircle(x, y, sRadius, pColor, sStrokeSize);
		} else {
			this.drawCircle(oval, pColor, bStrokeSize, ps);
		}
		return oval;
	}
	/**
	 * draws an arc starting at the top of the rectangle
	 * @param rect
	 * @param color
	 * @param strokeSize
	 * @param process sweep angle in degrees
	 */
	private void drawCircle(RectF rect, int color, int strokeSize, int process) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeSize);
		canvas.drawArc(rect, -90, process, false,
				mPaint);
	}
	
	/**
	 * 画实心圈
	 * @param x
	 * @param y
	 * @param radius
	 * @param color
	 * @param strokeSize
	 */
	private void drawCircle(float x, float y, float radius, int color, int strokeSize) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(strokeSize);
		// With FILL style the stroke width does not change the circle, so the dot is exactly
		// radius pixels.
		canvas.drawCircle(x, y, radius, mPaint);
	}

	private Bitmap readBitmap(int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 keeps no alpha channel and stores two bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = this.res.openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			// A failure to close is ignored, as the bitmap is already decoded.
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	// returns the screen density
	private float getDisplayMetrics() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.density;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// The view leaves its window for good when its screen is destroyed: end the drawing thread.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Interrupting ends the drawing thread: its sleep throws InterruptedException and run
		// returns, and an interrupt that arrives mid-frame is caught by the next sleep.
		threadProgress.interrupt();
	}

	public synchronized void setProgress(int[] progress) {
		// Stores the caller's array itself, not a copy, so later writes to it show on the next
		// pump frame; it must hold at least three entries.
		mProgress = progress;		
	}
	public synchronized void setResultProgress(int[] progress) {
		this.mResultProgress = progress;		
	}
	/**
	 * 停止进度显示
	 * @param stop
	 */
	public void setStop(boolean stop) {
		// While stopped, the thread draws nothing and does not flip blink, but it still wakes
		// every 500 ms to check again.
		this.isStop = stop;
	}
	public boolean isStop() {
		return this.isStop;
	}
	/**
	 * 获取数据状态
	 */
	public void setGetDataState() {
		drawGetData();
	}
	/**
	 * 获取血压及脉率数据状态
	 */
	public void setGetLastValueState(int[] progress, Typeface tf) {
		// The typeface is kept for the thread's later result frames as well as used for this
		// immediate draw.
		face = tf;
		drawResult(blink, progress, tf);
	}
	public void setTypeFace(Typeface tf) {
		face = tf;
	}
	/**
	 * 打气状态
	 */
	public void setPumpState() {
		// Draws one pump frame on the caller's thread; it waits for the holder lock if the thread
		// is drawing.
		drawPump(blink, mProgress);
	}
	private void drawInsertProbe(boolean blink) {
		synchronized (mHolder) {
			canvas = mHolder.lockCanvas();// 锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了。

	 		if (canvas!=null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清屏
				// Each ring's background is drawn first and its progress arc on top at process 300
				// of 300, a full 360 degrees, so only the progress colour shows; the config object
				// is reused, so values not set again carry over to the next ring.
				CircleConfig circleConfig = new CircleConfig();
				circleConfig.setmRadius(mRadius4);
				circleConfig.setbColor(res.getColor(R.color.purple));
				circleConfig.setpColor(res.getColor(R.color.n_circle));
				circleConfig.setmMaxProgress(300);
				circleConfig.setsRadius((int)(8*scale));
				circleConfig.setsStrokeSize(0);
				circleConfig.setbStrokeSize((int)(10*scale));
				circleConfig.setProcess(300);
				delfautOval = createCricle(circleConfig , false);
				
				circleConfig.setpColor(res.getColor(R.color.c_circle));
				circleConfig.setbStrokeSize((int)(8*scale));
				circleConfig.setmRadius(mRadius3 + 2);
				circleConfig.setProcess(300);
				createCricle(circleConfig , false);

				circleConfig.setpColor(res.getColor(R.color.w_circle));
				circleConfig.setbStrokeSize((int)(5*scale));				
				circleConfig.setmRadius(mRadius + 2);
				circleConfig.setProcess(300);
			
				createCricle(circleConfig , false);
	
				Bitmap bmp1 = readBitmap(R.drawable.prompt_phone);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				// Bitmaps are scaled by device density over 3.0, then by 1.3 more for this screen.
				bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(bmp1.getWidth()*imgScale*1.3), (int)(bmp1.getHeight()*imgScale*1.3), false);			
				
				// oval.left plus mRadius4 is the ring's centre x, so subtracting half the width
				// centres the image horizontally.
				float left = delfautOval.left+mRadius4 - bmp1.getWidth()/2;
				// The square-root term equals mRadius4, so the difference is zero and top is the
				// ring's top edge plus 45 pixels.
				float top = delfautOval.top+(mRadius4-(float) Math.sqrt(mRadius4 * mRadius4 - 0 * (bmp1.getWidth() * 0)))+15+30;
				canvas.drawBitmap(bmp1, left , top, null);
				
				int h = bmp1.getHeight();
				Bitmap bmp = readBitmap(R.drawable.prompt_plug);
				
				bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*imgScale*1.3), (int)(bmp.getHeight()*imgScale*1.3), false);	
				// The blinking frame draws the plug 20 pixels lower than the other frame, so
				// alternate frames make it move.
				if (blink) {
					Matrix matrix = new Matrix();
		            matrix.postTranslate(20 + left, h + top + 20);
		            Bitmap matrixBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		            canvas.drawBitmap(matrixBitmap, matrix, null); 
				} else {
					canvas.drawBitmap(bmp, 20 + left,h + top, null);
				}			
			 
				// The cast applies before dividing: mRadius4 of 375.4 becomes 375, then 187 by
				// integer division.
				int offset = (int) mRadius4/2;
				this.drawTipText((int)(tipTextSize*scale), res.getColor(R.color.yellow), delfautOval, this.res.getString(R.string.prompt_tip_insert_probe), offset);
				// and paste on canvas. 
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	private void drawIniting() {
		synchronized (mHolder) {
			canvas = mHolder.lockCanvas();// 锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了。
			if (canvas!=null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				CircleConfig circleConfig = new CircleConfig();
				circleConfig.setmRadius(mRadius4);
				circleConfig.setbColor(this.res.getColor(R.color.purple));
				circleConfig.setpColor(this.res.getColor(R.color.n_circle));
				circleConfig.setmMaxProgress(300);
				circleConfig.setsRadius((int)(8*scale));
				circleConfig.setsStrokeSize(0);
				circleConfig.setbStrokeSize((int)(10*scale));
				circleConfig.setProcess(300);
				delfautOval = createCricle(circleConfig , false);
				
				circleConfig.setpColor(this.res.getColor(R.color.c_circle));
				circleConfig.setbStrokeSize((int)(8*scale));
				circleConfig.setmRadius(mRadius3 + 2);
				circleConfig.setProcess(300);
				createCricle(circleConfig , false);

				circleConfig.setpColor(this.res.getColor(R.color.w_circle));
				circleConfig.setbStrokeSize((int)(5*scale));				
				circleConfig.setmRadius(mRadius + 2);
				circleConfig.setProcess(300);
			
				createCricle(circleConfig , false);
				int offset = 0;
				// An offset of zero keeps the prompt on the ring's centre line, as no image is
				// drawn here.
				drawTipText((int)(tipTextSize*scale), this.res.getColor(R.color.yellow), delfautOval, this.res.getString(R.string.prompt_tip_init), offset);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 * 打气过程画图放在这里，打气前绘制圈
	 */
	private void drawPump(boolean blink, int[] mProgress) {
		synchronized (mHolder) {
			canvas = mHolder.lockCanvas();// 锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了。
	 		if (canvas!=null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				CircleConfig circleConfig = new CircleConfig();
				circleConfig.setmRadius(mRadius4);
				circleConfig.setbColor(this.res.getColor(R.color.purple));
				circleConfig.setpColor(this.res.getColor(R.color.n_circle));
				circleConfig.setmMaxProgress(300);
				circleConfig.setsRadius((int)(8*scale));
				circleConfig.setsStrokeSize(0);
				circleConfig.setbStrokeSize((int)(10*scale));
				// Each ring shows its own pump value out of 300, so mProgress[0] = 150 draws the
				// inner arc halfway round.
				circleConfig.setProcess(mProgress[0]);
				delfautOval = createCricle(circleConfig , false);
				
				circleConfig.setpColor(this.res.getColor(R.color.c_circle));
				circleConfig.setbStrokeSize((int)(8*scale));
				circleConfig.setmRadius(mRadius3 + 2);
				circleConfig.setProcess(mProgress[1]);
				createCricle(circleConfig , false);

				circleConfig.setpColor(this.res.getColor(R.color.w_circle));
				circleConfig.setbStrokeSize((int)(5*scale));				
				circleConfig.setmRadius(mRadius + 2);
				circleConfig.setProcess(mProgress[2]);		
				createCricle(circleConfig , false);
							
				Bitmap bmp1 = null;
				// Alternating two images on blink makes the pump icon animate at the 500 ms frame
				// rate.
				if (blink) {
					bmp1 = readBitmap(R.drawable.pump1);
				} else {
					bmp1 = readBitmap(R.drawable.pump2);
				}
				bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(bmp1.getWidth()*imgScale), (int)(bmp1.getHeight()*imgScale), false);
				
				int w = bmp1.getWidth();
				// The image top is one eighth of mRadius4 below the inner ring's top edge.
				int offset = (int) mRadius4/8;
				canvas.drawBitmap(bmp1, delfautOval.left+mRadius4 - w/2, delfautOval.top+(mRadius4-(float) Math.sqrt(mRadius4 * mRadius4 - 0*(w * 0)))+offset, null);
				offset = (int) mRadius4/2;
				this.drawTipText((int)(tipTextSize*scale), this.res.getColor(R.color.yellow), delfautOval, this.res.getString(R.string.prompt_tip_pump_start), offset);
				
				// and paste on canvas. 
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 * 停止打气状态
	 * @param blink 是否闪烁的标志
	 * @param mProgress
	 */
	private void drawStopPump(boolean blink, int[] mProgress) {
		synchronized (mHolder) {
			canvas = mHolder.lockCanvas();// 锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了。
	 		if (canvas!=null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				CircleConfig circleConfig = new CircleConfig();
				circleConfig.setmRadius(mRadius4);
				circleConfig.setbColor(this.res.getColor(R.color.purple));
				circleConfig.setpColor(this.res.getColor(R.color.n_circle));
				circleConfig.setmMaxProgress(300);
				circleConfig.setsRadius((int)(8*scale));
				circleConfig.setsStrokeSize(0);
				circleConfig.setbStrokeSize((int)(10*scale));
				circleConfig.setProcess(mProgress[0]);
				delfautOval = createCricle(circleConfig , false);
				
				circleConfig.setpColor(this.res.getColor(R.color.c_circle));
				circleConfig.setbStrokeSize((int)(8*scale));
				circleConfig.setmRadius(mRadius3 + 2);
				circleConfig.setProcess(mProgress[1]);
				createCricle(circleConfig , false);

				circleConfig.setpColor(this.res.getColor(R.color.w_circle));
				circleConfig.setbStrokeSize((int)(5*scale));				
				circleConfig.setmRadius(mRadius + 2);
				circleConfig.setProcess(mProgress[2]);		
				createCricle(circleConfig , false);
							
				Bitmap bmp1 = null;
				// Same layout as the pump screen, with the stop images alternating instead.
				if (blink) {
					bmp1 = readBitmap(R.drawable.stop_pumping_big);
				} else {
					bmp1 = readBitmap(R.drawable.stop_pumping);
				}
				bmp1 = Bitmap.createScaledBitmap(bmp1, (int)(bmp1.getWidth()*imgScale), (int)(bmp1.getHeight()*imgScale), false);
				
				int w = bmp1.getWidth();
				int offset = (int) mRadius4/8;
				canvas.drawBitmap(bmp1, delfautOval.left+mRadius4 - w/2, delfautOval.top+(mRadius4-(float) Math.sqrt(mRadius4 * mRadius4 - 0*(w * 0)))+offset, null);
				offset = (int) mRadius4/2;
				this.drawTipText((int)(tipTextSize*scale), this.res.getColor(R.color.yellow), delfautOval, this.res.getString(R.string.prompt_tip_pump_stop), offset);
				// and paste on canvas. 
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 * 获取数据状态
	 */
	private void drawGetData() {
		synchronized (mHolder) {
			canvas = mHolder.lockCanvas();// 锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了。
			if (canvas!=null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				CircleConfig circleConfig = new CircleConfig();
				circleConfig.setmRadius(mRadius4);
				circleConfig.setbColor(this.res.getColor(R.color.purple));
				circleConfig.setpColor(this.res.getColor(R.color.n_circle));
				circleConfig.setmMaxProgress(300);
				circleConfig.setsRadius((int)(8*scale));
				circleConfig.setsStrokeSize(0);
				circleConfig.setbStrokeSize((int)(10*scale));
				circleConfig.setProcess(300);
				delfautOval = createCricle(circleConfig , false);
				
				circleConfig.setpColor(this.res.getColor(R.color.c_circle));
				circleConfig.setbStrokeSize((int)(8*scale));
				circleConfig.setmRadius(mRadius3 + 2);
				circleConfig.setProcess(300);
				createCricle(circleConfig , false);

				circleConfig.setpColor(this.res.getColor(R.color.w_circle));
				circleConfig.setbStrokeSize((int)(5*scale));				
				circleConfig.setmRadius(mRadius + 2);
				circleConfig.setProcess(300);
			
				createCricle(circleConfig , false);
				int offset = 0;
				// No image on this screen, so the prompt stays centred.
				drawTipText((int)(tipTextSize*scale), this.res.getColor(R.color.yellow), delfautOval, this.res.getString(R.string.prompt_tip_get_data), offset);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 * 画bloodpressure的结果
	 */
	private void drawResult(boolean blink, int[] mProgress, Typeface tf) {
		synchronized (mHolder) {
			canvas = mHolder.lockCanvas();// 锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了。
	 		if (canvas!=null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				CircleConfig circleConfig = new CircleConfig();
				// Result rings use end dots, so arcs are drawn 24 × scale wide under 12 × scale
				// dots, over a 15 × scale background.
				circleConfig.setmMaxProgress(300);
				circleConfig.setsRadius((int)(12*scale));
				circleConfig.setsStrokeSize((int)(8*scale));
				circleConfig.setbStrokeSize((int)(15*scale));
				circleConfig.setProcess(300);
				circleConfig.setbColor(this.res.getColor(R.color.purple));

				circleConfig.setmRadius(mRadius - 35*scale);
				circleConfig.setpColor(this.res.getColor(R.color.red));
				circleConfig.setProcess(mProgress[0]);
				// The red ring is returned as the placement rectangle; all rings share one centre,
				// so the centre text lands the same whichever is used.
				delfautOval = createCricle(circleConfig , true);
				
				circleConfig.setmRadius(mRadius - 70*scale);
				circleConfig.setpColor(this.res.getColor(R.color.yellow));
				circleConfig.setProcess(mProgress[1]);
				createCricle(circleConfig , true);

				circleConfig.setmRadius(mRadius);
				circleConfig.setpColor(this.res.getColor(R.color.blue));
				circleConfig.setProcess(mProgress[2]);		
				createCricle(circleConfig , true);
				// The text is built from indexes 0 and 1 of the passed array, e.g. {120, 80, 70}
				// prints "120/80" above "mmHg".
				drawTextCenter((int)(centerTextSize*scale), this.res.getColor(R.color.blue), delfautOval, mProgress[0]+"/"+mProgress[1], tf); 
				mHolder.unlockCanvasAndPost(canvas);
			}
			
		}
	}
	// redraws the current state every 500 ms, toggling the blink flag
	private Thread threadProgress = new Thread() {
		@Override
		public void run() {
			while (true) {
				if (!isStop) {
					// The state is read afresh each pass, so a state change shows within one 500
					// ms cycle.
					int state = StateMachine.getInstance().getCurrentState();
					switch (state) {
			
					case StateMachine.STATE_DETECT_DEVICE:
						drawIniting();
						break;
					case StateMachine.STATE_DEVICE_NOT_INSERT:
						drawInsertProbe(blink);
						break;
					case StateMachine.STATE_PUMP:
						drawPump(blink, mProgress);
						break;
					case StateMachine.STATE_DEFLATE_VERIFY:
					case StateMachine.STATE_DEFLATE_CONFIRM:
						drawStopPump(blink, mProgress);
						break;
					// The error state draws the same screen as pumping.
					case StateMachine.ERROR:
						drawPump(blink, mProgress);
						break;
					case StateMachine.SUCCESSFUL_MEASURE:
						drawResult(blink, mResultProgress, face);
						break;
					// Unknown states draw nothing and leave the last frame up, though blink still
					// flips.
					default:
						break;
					}
					blink = !blink;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Returning on interrupt is the only way out of this loop.
					return;
				}

			}
		}
	};
	/**
	 * Plain holder for one ring's radius, colours, progress, maximum and stroke sizes, read by
	 * createCricle.
	 */
	class CircleConfig {
		private float mRadius = 0;
		private int bColor = 0;
		private int pColor = 0;
		private int process = 0;
		private int mMaxProgress = 0;
		private int sRadius = 0;
		private int sStrokeSize = 0;
		private int bStrokeSize = 0;
		public float getmRadius() {
			return mRadius;
		}
		public void setmRadius(float mRadius) {
			this.mRadius = mRadius;
		}
		public int getbColor() {
			return bColor;
		}
		public void setbColor(int bColor) {
			this.bColor = bColor;
		}
		public int getpColor() {
			return pColor;
		}
		public void setpColor(int pColor) {
			this.pColor = pColor;
		}
		public int getProcess() {
			return process;
		}
		public void setProcess(int process) {
			this.process = process;
		}
		public int getmMaxProgress() {
			return mMaxProgress;
		}
		public void setmMaxProgress(int mMaxProgress) {
			this.mMaxProgress = mMaxProgress;
		}
		public int getsRadius() {
			return sRadius;
		}
		public void setsRadius(int sRadius) {
			this.sRadius = sRadius;
		}
		public int getsStrokeSize() {
			return sStrokeSize;
		}
		public void setsStrokeSize(int sStrokeSize) {
			this.sStrokeSize = sStrokeSize;
		}
		public int getbStrokeSize() {
			return bStrokeSize;
		}
		public void setbStrokeSize(int bStrokeSize) {
			this.bStrokeSize = bStrokeSize;
		}
		
		
	}

}
