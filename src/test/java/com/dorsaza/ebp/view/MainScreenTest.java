package com.dorsaza.ebp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorsaza.cuff.Cuff;
import com.dorsaza.cuff.ShadowCuffConnection;
import com.dorsaza.ebp.communication.StateMachine;
import com.dorsaza.ebp.db.HandleDatabase;

import java.io.FileInputStream;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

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
	private final List<Object> states = new CopyOnWriteArrayList<>();
	private final Observer watch = (o, s) -> states.add(s);

	private void start() {
		ShadowCuffConnection.paced = false;
		StateMachine.getInstance().addObserver(watch);
		app = Robolectric.buildActivity(MainActivity.class).setup();
		a = app.get();
	}

	@After
	public void destroy() {
		StateMachine.getInstance().deleteObserver(watch);
		app.pause().stop().destroy();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean measured() throws InterruptedException {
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
		assertEquals(5, StateMachine.getInstance().getCurrentState());
		again.performClick();
		assertEquals(0, StateMachine.getInstance().getCurrentState());
		Cuff.idleUntil(() -> true, 0);
		assertEquals(View.GONE, again.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.promptContainer_pressing).getVisibility());
	}

	@Test
	public void alarmReportShowsArrowsAndRangesAndCloses() throws Exception {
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
		Cuff.plugIn(122, 78, 66, 140, 115);
		start();
		assertTrue(Cuff.idleUntil(() -> states.contains(2) && states.get(states.size() - 1).equals(0), 30000));
		assertFalse(states.contains(5));
		assertEquals(0, a.db.getRecords(0, 9).getCount());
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
		try (FileInputStream in = new FileInputStream(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
			in.read(head);
		}
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
	}
}
