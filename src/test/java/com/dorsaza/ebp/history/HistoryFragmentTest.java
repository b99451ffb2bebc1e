package com.dorsaza.ebp.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.MainActivity;
import com.dorsaza.ebp.view.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sun.bob.mcalendarview.vo.DateData;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
	private final Calendar now = Calendar.getInstance();
	private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
	private final int today = now.get(Calendar.DAY_OF_MONTH);
	// Two other days of this month: one with a record, one without.
	private final int other = today % 28 + 1, empty = (today + 1) % 28 + 1;
	private MainActivity main;

	private String date(int d) {
		return String.format("%d-%02d-%02d", y, m, d);
	}

	private void save(String time, int sys) {
		new HandleDatabase(RuntimeEnvironment.getApplication())
				.saveRecords(time, time, sys, sys - 50f, sys - 60);
	}

	private ListView openHistoryTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("history");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return (ListView) main.findViewById(R.id.test_list_view);
	}

	private static String[] row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		int[] ids = { R.id.tvDate, R.id.tvSys, R.id.tvDia, R.id.tvHr };
		String[] texts = new String[4];
		for (int k = 0; k < 4; k++) {
			texts[k] = ((TextView) v.findViewById(ids[k])).getText().toString();
		}
		return texts;
	}

	private View cell(int d) {
		return main.findViewById(R.id.calendar_exp).findViewWithTag(new DateData(y, m, d));
	}

	@Test
	public void firstRefreshListsTodayNewestFirstMarksOtherDaysAndRowOpensItsChart() {
		save(date(today) + " 08:00:00", 120);
		save(date(today) + " 10:00:00", 130);
		save(date(other) + " 09:00:00", 140);
		ListView list = openHistoryTab();

		assertEquals(2, list.getAdapter().getCount());
		assertArrayEquals(new String[] { date(today) + " 10:00:00", "130", "80", "70" }, row(list, 0));
		assertEquals(date(today) + " 08:00:00", row(list, 1)[0]);
		assertNotNull(cell(other).getBackground());
		assertNull(cell(today).getBackground());
		assertNull(cell(empty).getBackground());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent chart = shadowOf(main).getNextStartedActivity();
		assertEquals(HistoryChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals(date(today), chart.getStringExtra("date"));
	}

	@Test
	public void tappingADayListsItsRecordsOrOneNoDataRow() {
		save(date(other) + " 09:00:00", 140);
		ListView list = openHistoryTab();

		cell(other).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertArrayEquals(new String[] { date(other) + " 09:00:00", "140", "90", "80" }, row(list, 0));
		cell(empty).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(date(empty) + main.getString(R.string.no_data), row(list, 0)[0]);
	}

	@Test
	public void loadMoreFetchesTheNextPageOfTheDay() {
		for (int i = 0; i < 60; i++) {
			save(String.format("%s 00:%02d:00", date(today), i), 100 + i);
		}
		ListView list = openHistoryTab();
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("159", row(list, 0)[1]);

		list.setSelection(29);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("129", row(list, 0)[1]);
		assertEquals("100", row(list, 29)[1]);
	}
}
