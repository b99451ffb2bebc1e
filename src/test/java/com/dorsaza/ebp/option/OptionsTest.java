package com.dorsaza.ebp.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.MainActivity;
import com.dorsaza.ebp.view.R;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void optionsTabListsTheThreeEntriesAndEachOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("options");
        // The support library wraps a fragment's view in a frame: the list is its only child.
        View frame = main.getSupportFragmentManager().findFragmentByTag("options").getView();
        ListView list = (ListView) ((ViewGroup) frame).getChildAt(0);
        int[] icons = { R.drawable.ic_alarm, R.drawable.ic_about, R.drawable.ic_intended };
        int[] titles = { R.string.title_activity_alarm, R.string.about_title, R.string.intenduse_title };
        Class<?>[] screens = { AlarmActivity.class, AboutActivity.class, IntendedUseActivity.class };
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(main.getString(titles[i]), ((TextView) row.findViewById(R.id.title)).getText().toString());
            list.performItemClick(row, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void alarmCheckBoxStoresTheFlagAndShowsOrHidesTheRanges() {
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        CheckBox box = (CheckBox) alarm.findViewById(R.id.cbIsAlarm);
        View ranges = alarm.findViewById(R.id.content_set_value);
        assertEquals(View.GONE, ranges.getVisibility());
        box.performClick();
        assertEquals(1, alarmConfig(alarm)[0]);
        assertEquals(View.VISIBLE, ranges.getVisibility());
        box.performClick();
        assertEquals(0, alarmConfig(alarm)[0]);
        assertEquals(View.GONE, ranges.getVisibility());
    }

    @Test
    public void draggedRangeIsStoredAndMainActivityReadsItOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        alarm.findViewById(R.id.cbIsAlarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Systolic bar (60-250, at 90-140, 30 px thumbs): its max thumb dragged to the middle gives 155.
        View bar = ((LinearLayout) alarm.findViewById(R.id.seekbar_placeholder1)).getChildAt(1);
        float from = 15 + (140 - 60) / 190f * (bar.getWidth() - 30), to = bar.getWidth() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(bar, MotionEvent.ACTION_UP, to);
        int[] stored = alarmConfig(alarm);
        assertEquals(90, stored[1]);
        assertEquals(155, stored[2]);

        MainActivity main = controller.resume().get();
        main.createReportDialog(main, 120, 80, 70);
        TextView range = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_default_sys);
        assertEquals("90-155", range.getText().toString());
    }

    // Each page's text colour contrasts with the window behind the transparent WebView.
    @Test
    public void aboutAndIntendedUseLoadTheirBundledPages() throws Exception {
        assertLoadsPage(AboutActivity.class, R.string.about);
        assertLoadsPage(IntendedUseActivity.class, R.string.IntendedUse);
    }

    private static void assertLoadsPage(Class<? extends Activity> screen, int pageName) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        String page = activity.getString(pageName);
        WebView web = (WebView) activity.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
        Matcher color = Pattern.compile("color: #(\\w{6})").matcher(
                new Scanner(activity.getAssets().open(page)).useDelimiter("\\A").next());
        assertTrue(color.find());
        TypedValue window = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, window, true);
        float text = Color.luminance(Color.parseColor("#" + color.group(1)));
        assertTrue((text + 0.05f) / (Color.luminance(window.data) + 0.05f) >= 4.5f);
    }

    private static void touch(View bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int[] alarmConfig(Activity activity) {
        Cursor cursor = new HandleDatabase(activity).getAlarmConfig();
        cursor.moveToFirst();
        int[] values = new int[7];
        for (int i = 0; i < 7; i++) {
            values[i] = cursor.getInt(i);
        }
        cursor.close();
        return values;
    }
}
