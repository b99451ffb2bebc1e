package com.dorsaza.ebp.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowCloseGuard;

import sun.bob.mcalendarview.vo.DateData;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
	private final Calendar now = Calendar.getInstance();
	private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
	private final int today = now.get(Calendar.DAY_OF_MONTH);
	// Other days of this month: the tests give records to other and few, none to empty.
	private final int other = today % 28 + 1, empty = (today + 1) % 28 + 1, few = (today + 2) % 28 + 1;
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
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(date(empty), shadowOf(main).getNextStartedActivity().getStringExtra("date"));
	}

	@Test
	public void swipingToLastMonthMarksItsDaysWithRecords() {
		Calendar last = (Calendar) now.clone();
		last.add(Calendar.MONTH, -1);
		int ly = last.get(Calendar.YEAR), lm = last.get(Calendar.MONTH) + 1;
		save(String.format("%d-%02d-15 09:00:00", ly, lm), 140);
		openHistoryTab();
		View calendar = main.findViewById(R.id.calendar_exp);
		float y = calendar.getHeight() / 2f;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_UP, 300 } }) {
			MotionEvent event = MotionEvent.obtain(0, 0, e[0], e[1], y, 0);
			calendar.dispatchTouchEvent(event);
			event.recycle();
		}
		assertEquals(String.format("%02d/%d", lm, ly),
				((TextView) main.findViewById(R.id.main_YYMM_Tv)).getText().toString());
		assertNotNull(calendar.findViewWithTag(new DateData(ly, lm, 15)).getBackground());
	}

	private void saveDay(int d, int n) {
		for (int i = 0; i < n; i++) {
			save(String.format("%s %02d:%02d:00", date(d), i / 60, i % 60), 100 + i);
		}
	}

	// Scrolls to a row; the list is laid out again, and a load-more it starts is run.
	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void loadMoreAppendsTheNextPagesOfTheDay() {
		saveDay(today, 75);
		ListView list = openHistoryTab();
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("174", row(list, 0)[1]);

		scrollTo(list, 29);
		assertEquals(60, list.getAdapter().getCount());
		assertEquals("145", row(list, 29)[1]);
		assertEquals("144", row(list, 30)[1]);
		scrollTo(list, 59);
		assertEquals(75, list.getAdapter().getCount());
		assertEquals("100", row(list, 74)[1]);
		scrollTo(list, 0);
		assertEquals("174", row(list, 0)[1]);
	}

	@Test
	public void aDayTapSetsThePagingOfThatDay() {
		saveDay(today, 30);
		saveDay(other, 60);
		saveDay(few, 3);
		ListView list = openHistoryTab();
		assertEquals(30, list.getAdapter().getCount());
		int open = ShadowCloseGuard.getErrors().size();

		cell(few).performClick();
		scrollTo(list, 2);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("102", row(list, 0)[1]);

		cell(other).performClick();
		scrollTo(list, 29);
		assertEquals(60, list.getAdapter().getCount());
		// A load more that finds nothing adds no row.
		scrollTo(list, 59);
		assertEquals(60, list.getAdapter().getCount());
		assertEquals("100", row(list, 59)[1]);
		// Each query's cursor is closed once read.
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}
}
