package com.dorsaza.ebp.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HistoryChartActivityTest {
	private static final String[] TIMES = { "2014-05-01 08:30:00", "2014-05-01 12:00:00",
			"2014-05-01 18:15:00" };

	// Saved out of time order, with a record of the next day that the chart must leave out.
	private HistoryChartActivity open() {
		HandleDatabase db = new HandleDatabase(RuntimeEnvironment.getApplication());
		db.saveRecords(TIMES[1], TIMES[1], 130, 85f, 72);
		db.saveRecords("2014-05-02 09:00:00", "2014-05-02 09:00:00", 150, 95f, 90);
		db.saveRecords(TIMES[0], TIMES[0], 120, 80f, 65);
		db.saveRecords(TIMES[2], TIMES[2], 140, 90f, 80);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				HistoryChartActivity.class).putExtra("date", "2014-05-01");
		return Robolectric.buildActivity(HistoryChartActivity.class, intent).setup().get();
	}

	private static void assertSeries(View chart, double... ys) throws Exception {
		assertEquals(1, ((GraphicalView) chart).getDataset().getSeriesCount());
		TimeSeries s = ((GraphicalView) chart).getDataset().getSeriesAt(0);
		assertEquals(3, s.getItemCount());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < 3; i++) {
			assertEquals(f.parse(TIMES[i]).getTime(), s.getX(i), 0);
			assertEquals(ys[i], s.getY(i), 0);
		}
	}

	@Test
	public void chartsTheDayInTimeOrderAndTabsSwitchCharts() throws Exception {
		HistoryChartActivity a = open();
		LinearLayout left = a.findViewById(R.id.spo2_pr);
		LinearLayout right = a.findViewById(R.id.pi_rr);
		assertEquals(2, left.getChildCount());
		assertEquals(1, right.getChildCount());
		assertSeries(left.getChildAt(0), 120, 130, 140);
		assertSeries(left.getChildAt(1), 80, 85, 90);
		assertSeries(right.getChildAt(0), 65, 72, 80);

		assertTrue(a.findViewById(R.id.btn_left).isSelected());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		a.findViewById(R.id.btn_right).performClick();
		assertTrue(a.findViewById(R.id.btn_right).isSelected());
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		a.findViewById(R.id.btn_left).performClick();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
	}

	@Test
	public void actionWritesCsvAndMailsIt() throws Exception {
		HistoryChartActivity a = open();
		a.findViewById(R.id.action).performClick();

		File csv = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "data.csv");
		assertEquals(Arrays.asList("date,sys,dia,heart", TIMES[0] + ",120.0,80.0,65.0",
				TIMES[1] + ",130.0,85.0,72.0", TIMES[2] + ",140.0,90.0,80.0"),
				Files.readAllLines(csv.toPath()));
		Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(csv), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
