/*
 * Robolectric tests that drive MainActivity through its three tabs, a simulated measurement, the
 * alarm report dialog, the live curve and dashboard drawing threads, and sharing. Each test calls
 * start(), which clears ShadowCuffConnection.paced, adds an observer to the StateMachine singleton
 * that records every notified state in states, then builds and sets up the activity. destroy()
 * runs after each test, removes that observer and takes the activity down, so it relies on start()
 * having set app. Tests that need a measurement call Cuff.plugIn before start().
 */
package com.dorsaza.ebp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorsaza.cuff.Cuff;
import com.dorsaza.cuff.ShadowCuffConnection;
import com.dorsaza.ebp.communication.StateMachine;
import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.widget.GraphDraw;
import com.dorsaza.ebp.widget.MSurfaceView1;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityController<MainActivity> app;
	private MainActivity a;
	/**
	 * A CopyOnWriteArrayList, so the polling conditions can read it while the observer adds to it
	 * without a ConcurrentModificationException.
	 */
	private final List<Object> states = new CopyOnWriteArrayList<>();
	private final Observer watch = (o, s) -> states.add(s);

	private void start() {
		// The flag and the observer are set before setup(), which runs the activity through
		// create, start and resume, so both are in place for anything that happens then.
		ShadowCuffConnection.paced = false;
		StateMachine.getInstance().addObserver(watch);
		app = Robolectric.buildActivity(MainActivity.class).setup();
		a = app.get();
	}

	@After
	public void destroy() {
		// StateMachine is a process-wide singleton that outlives the test; without this, observers
		// from earlier tests would keep filling their lists.
		StateMachine.getInstance().deleteObserver(watch);
		app.pause().stop().destroy();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean measured() throws InterruptedException {
		// True once the activity's database holds at least one record in getRecords(0, 9), with a
		// limit of 60000 passed to Cuff.idleUntil.
		return Cuff.idleUntil(() -> a.db.getRecords(0, 9).getCount() > 0, 60000);
	}

	@Test
	public void threeLabelledTabsAndTheMeasureFragmentStaysTheHeldOne() {
		start();
		TabWidget tabs = a.mTabHost.getTabWidget();
		int[] labels = { R.string.menu_measure_text, R.string.menu_history_text, R.string.menu_options_text };
		assertEquals(3, tabs.getTabCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(a.getString(labels[i]),
					((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText().toString());
		}
		assertSame(a.measureFragment, a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
		// Leaving for the options tab and coming back must keep the same fragment instance in
		// realtabcontent, not a new one.
		a.mTabHost.setCurrentTab(2);
		a.mTabHost.setCurrentTab(0);
		assertSame(a.measureFragment, a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
		assertTrue(a.measureFragment.getView().isShown());
	}

	@Test
	public void afterAResultRemeasureShowsAndGoesBackToState0() throws Exception {
		Cuff.plugIn(122, 78, 66, 140, 60);
		start();
		assertTrue(measured());
		View again = a.findViewById(R.id.btnRemeasure);
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.promptContainer_last_value).getVisibility());
		// 5 is the state the test expects after a finished measurement; the click must reset it to
		// 0 at once, before any waiting.
		assertEquals(5, StateMachine.getInstance().getCurrentState());
		again.performClick();
		assertEquals(0, StateMachine.getInstance().getCurrentState());
		// Called with an always-true condition and no wait, just before the visibility checks that
		// follow the state change.
		Cuff.idleUntil(() -> true, 0);
		assertEquals(View.GONE, again.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.promptContainer_pressing).getVisibility());
	}

	@Test
	public void alarmReportShowsArrowsAndRangesAndCloses() throws Exception {
		// Alarm limits are written before start() so the activity meets them when the result
		// arrives.
		HandleDatabase db = new HandleDatabase(RuntimeEnvironment.getApplication());
		db.updateAlarmIsOpen(1);
		db.updateAlarmSys(140, 160);
		db.updateAlarmDias(60, 70);
		db.updateAlarmHeart(40, 120);
		Cuff.plugIn(122, 78, 66, 140, 60);
		start();
		assertTrue(measured());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		Cursor r = a.db.getRecords(0, 9);
		r.moveToFirst();
		View v = d.findViewById(R.id.report);
		// The stored values are compared, not the plugged-in ones; with limits 140-160 and 60-70
		// the test expects systolic marked low and diastolic marked high, while the heart rate
		// within 40-120 gets no arrow.
		assertEquals(r.getInt(3) + "↓", text(v, R.id.tv_result_sys));
		assertEquals(r.getInt(4) + "↑", text(v, R.id.tv_result_dias));
		assertEquals(r.getString(5), text(v, R.id.tv_result_heart));
		assertEquals("140-160 60-70 40-120", text(v, R.id.tv_default_sys) + " "
				+ text(v, R.id.tv_default_dias) + " " + text(v, R.id.tv_default_heart));
		// The whole title stands beside the close button, clear of it.
		assertTrue(v.findViewById(R.id.report_title).getRight() <= v.findViewById(R.id.btn_close).getLeft());
		v.findViewById(R.id.btn_close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void releasedDuringDeflationBackTo0AndNoRecord() throws Exception {
		// Differs from the other plugIn calls only in its last argument; with it the run must
		// reach state 2, end at 0, never reach 5 and store no record.
		Cuff.plugIn(122, 78, 66, 140, 115);
		start();
		assertTrue(Cuff.idleUntil(() -> states.contains(2) && states.get(states.size() - 1).equals(0), 30000));
		assertFalse(states.contains(5));
		assertEquals(0, a.db.getRecords(0, 9).getCount());
	}

	@Test
	public void theLiveCurveRisesWithThePressureAcrossTheWholeGraph() throws Exception {
		start();
		a.measureFragment.hideMeasureAgain();
		GraphDraw graph = (GraphDraw) a.findViewById(R.id.graph);
		// The graph only has a size after layout; the bitmap below takes exactly that size so each
		// pixel maps one to one.
		assertTrue(Cuff.idleUntil(() -> graph.getWidth() > 0, 1000));
		int w = graph.getWidth();
		Bitmap shot = Bitmap.createBitmap(w, graph.getHeight(), Bitmap.Config.ARGB_8888);
		AtomicInteger posted = new AtomicInteger();
		// The window's surface, here a bitmap.
		SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, args) -> m.getName().equals("lockCanvas")
						? new Canvas(shot) : m.getName().equals("unlockCanvasAndPost") ? posted.incrementAndGet() : null);
		graph.surfaceCreated(surface);
		// Values 1 to w, one per pixel column, so the curve rises steadily across the whole width.
		for (int i = 1; i <= w; i++) {
			a.measureFragment.putPointToCurve(i);
		}
		int frames = posted.get();
		// Waits for two more posted frames, so the bitmap shows the curve after all the points
		// were put.
		while (posted.get() < frames + 2) {
			Thread.sleep(5);
		}
		graph.surfaceDestroyed(surface);
		// After surfaceDestroyed no further frame may be posted in the next 50 ms.
		frames = posted.get();
		Thread.sleep(50);
		assertEquals(frames, posted.get());
		// The newest, highest point is at the top right; the oldest, lowest one is far below the top.
		assertNotEquals(0, Color.alpha(shot.getPixel(w - 2, 3)));
		assertEquals(0, Color.alpha(shot.getPixel(2, 3)));
	}

	@Test
	public void theDashboardsDrawingThreadEndsWithItsView() throws Exception {
		start();
		MSurfaceView1 dashboard = a.measureFragment.mSurfaceView;
		dashboard.surfaceCreated(dashboard.getHolder());
		// The drawing thread is private, so it is read by reflection; switching to the history tab
		// must end it within the 2000 ms join.
		Field field = MSurfaceView1.class.getDeclaredField("threadProgress");
		field.setAccessible(true);
		Thread drawing = (Thread) field.get(dashboard);
		assertTrue(drawing.isAlive());
		a.mTabHost.setCurrentTab(1);
		Cuff.idleUntil(() -> true, 0);
		drawing.join(2000);
		assertFalse(drawing.isAlive());
	}

	@Test
	public void shareSavesAPngAndStartsTheChooserWithIt() throws Exception {
		start();
		a.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		byte[] head = new byte[4];
		// The shared Uri must point to a readable file whose first four bytes are the PNG
		// signature.
		try (FileInputStream in = new FileInputStream(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
			in.read(head);
		}
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
	}
}
