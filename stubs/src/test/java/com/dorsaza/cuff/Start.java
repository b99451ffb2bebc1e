/*
 * The app's start, written for this project (not a test, not a defect): launches MainActivity in
 * Robolectric, the host, with the cuff stand-in plugged in, runs the main looper through one
 * measurement, prints what the screen shows as the state changes, and writes a screenshot PNG of
 * the window at the result to target/.
 */
package com.dorsaza.cuff;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaza.ebp.communication.StateMachine;
import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.MainActivity;
import com.dorsaza.ebp.view.R;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Start {
	static final int SYS = 125, DIA = 82, PULSE = 72;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host's part; not a test (its name does not end in Test). */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {
		private MainActivity activity;
		private int toasts;
		private Dialog dialog;

		@Test
		public void measure() throws Exception {
			// the app never closes its database; leak warnings are not what the screen shows
			CloseGuard.setEnabled(false);
			ShadowCuffConnection.paced = true;
			Cuff.plugIn(SYS, DIA, PULSE, 180, 40);
			System.out.println("cuff plugged in; simulated person " + SYS + "/" + DIA + " mmHg, pulse "
					+ PULSE + "/min; the user pumps to 180 mmHg");
			StateMachine machine = StateMachine.getInstance();
			Queue<Object> states = new ConcurrentLinkedQueue<>();
			machine.addObserver((o, state) -> states.add(state));
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
			long end = System.currentTimeMillis() + 180_000;
			while (machine.getCurrentState() != StateMachine.SUCCESSFUL_MEASURE
					&& System.currentTimeMillis() < end) {
				Cuff.idleUntil(() -> !states.isEmpty(), 1000);
				Thread.sleep(50);
				Cuff.idleUntil(() -> true, 0);
				for (Object state; (state = states.poll()) != null;) {
					System.out.println("state " + state + ": pressure " + text(R.id.pressing_value)
							+ " mmHg, digits " + text(R.id.left_digit) + " / " + text(R.id.center_digit)
							+ " / " + text(R.id.right_digit));
				}
				popups();
			}
			HandleDatabase db = new HandleDatabase(activity);
			Cuff.idleUntil(() -> count(db) > 0, 5000);
			System.out.println("result digits: " + text(R.id.left_digit) + " / " + text(R.id.center_digit)
					+ " / " + text(R.id.right_digit));
			popups();
			try (Cursor records = db.getRecords(0, 10)) {
				while (records.moveToNext()) {
					System.out.println("record saved: " + records.getString(1) + "  sys " + records.getInt(3)
							+ "  dia " + records.getInt(4) + "  hr " + records.getInt(5));
				}
			}
			View window = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			File png = new File("target/start-result.png").getAbsoluteFile();
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png);
			controller.pause().stop().destroy();
		}

		private static int count(HandleDatabase db) {
			try (Cursor records = db.getRecords(0, 10)) {
				return records.getCount();
			}
		}

		private String text(int id) {
			return String.valueOf(((TextView) activity.findViewById(id)).getText());
		}

		/** Prints a toast or dialog that appeared since the last call. */
		private void popups() {
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (ShadowDialog.getLatestDialog() != dialog) {
				dialog = ShadowDialog.getLatestDialog();
				System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
			}
		}

		private static String texts(View view) {
			String s = view instanceof TextView ? " " + ((TextView) view).getText() : "";
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				s += texts(((ViewGroup) view).getChildAt(i));
			}
			return s;
		}
	}
}
