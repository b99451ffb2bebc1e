package com.dorsaza.ebp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.dorsaza.cuff.Cuff;
import com.dorsaza.cuff.ShadowCuffConnection;
import com.dorsaza.ebp.communication.StateMachine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuffLinkTest {
	private ActivityController<MainActivity> app;

	private MainActivity start() {
		ShadowCuffConnection.paced = false;
		app = Robolectric.buildActivity(MainActivity.class).setup();
		return app.get();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void destroy() {
		app.destroy();
	}

	@Test
	public void measuresThePersonShowsAndSavesOneRecord() throws Exception {
		Cuff.plugIn(122, 78, 66, 140, 60);
		MainActivity a = start();
		assertTrue(Cuff.idleUntil(() -> a.db.getRecords(0, 9).getCount() > 0, 60000));
		Cursor r = a.db.getRecords(0, 9);
		assertEquals(1, r.getCount());
		r.moveToFirst();
		assertEquals(122, r.getInt(3), 5);
		assertEquals(78, r.getInt(4), 5);
		assertEquals(66, r.getInt(5), 3);
		assertEquals(r.getInt(3) + "/" + r.getInt(4) + "/" + r.getInt(5), text(a, R.id.left_digit) + "/"
				+ text(a, R.id.center_digit) + "/" + text(a, R.id.right_digit));
	}

	@Test
	public void noCuffToastsNoDevice() throws Exception {
		MainActivity a = start();
		Cuff.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals(a.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detachingTheCuffGoesBackToNoDevice() throws Exception {
		Cuff.plugIn(122, 78, 66, 140, 60);
		MainActivity a = start();
		// the init thread shows "open-4" once the cuff streams
		assertTrue(Cuff.idleUntil(() -> text(a, R.id.tv_show).equals("open-4"), 10000));
		Cuff.unplug();
		assertTrue(Cuff.idleUntil(() -> StateMachine.getInstance().getCurrentState() == -2, 5000));
	}
}
