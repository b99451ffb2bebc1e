/*
 * Edits alarm settings stored through HandleDatabase: a checkbox turns the alarm on or off and
 * three range seek bars choose min/max pairs. Each change is written to the database at once from
 * its listener, with no separate save step. On start, the first row of getAlarmConfig fills the
 * controls; when there is no row, fixed defaults are shown instead. The bars are built in code and
 * added into placeholder layouts after their values are set.
 */
package com.dorsaza.ebp.option;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.R;
import com.dorsaza.umeng.UActivity;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

public class AlarmActivity extends UActivity {
    HandleDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // Every listener below writes through this helper, so it is kept for the activity's
        // lifetime.
        db = new HandleDatabase(this);

        LinearLayout layout_set_value = (LinearLayout) findViewById(R.id.content_set_value);

        // Each bar fixes its outer limits here (60 to 250, then 30 to 140 and 40 to 180 below).
        // Its listener writes the selected pair to its own update method.
        final RangeSeekBar<Integer> rangeSeekBar1 = new RangeSeekBar<Integer>(this);
        rangeSeekBar1.setRangeValues(60, 250);
        rangeSeekBar1.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                db.updateAlarmSys(minValue, maxValue);
            }
        });


        final RangeSeekBar<Integer> rangeSeekBar2 = new RangeSeekBar<Integer>(this);
        rangeSeekBar2.setRangeValues(30, 140);
        rangeSeekBar2.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                db.updateAlarmDias(minValue, maxValue);
            }
        });


        final RangeSeekBar<Integer> rangeSeekBar3 = new RangeSeekBar<Integer>(this);
        rangeSeekBar3.setRangeValues(40, 180);
        rangeSeekBar3.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                db.updateAlarmHeart(minValue, maxValue);
            }
        });

        CheckBox cbIsAlarm = (CheckBox) findViewById(R.id.cbIsAlarm);
        // This listener is registered before the initial setChecked calls, so any state change
        // those calls make also runs it and writes the flag back. The flag is stored as 1 or 0,
        // and the value panel is visible only while it is on.
        cbIsAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    db.updateAlarmIsOpen(1);

                    layout_set_value.setVisibility(View.VISIBLE);
                } else {
                    db.updateAlarmIsOpen(0);

                    layout_set_value.setVisibility(View.GONE);
                }
            }
        });

        // Column order expected from getAlarmConfig: 0 is the on/off flag (1 means on), then
        // min/max pairs for the three bars in columns 1–6. Only the first row is read.
        Cursor cursor = db.getAlarmConfig();
        // An empty result selects the defaults 90–140, 60–90 and 60–100; no database update is
        // called in this branch.
        if (!cursor.moveToNext()) {
            cbIsAlarm.setChecked(false);
            //seekbar设置初始值
            rangeSeekBar1.setSelectedMinValue(90);
            rangeSeekBar1.setSelectedMaxValue(140);

            rangeSeekBar2.setSelectedMinValue(60);
            rangeSeekBar2.setSelectedMaxValue(90);

            rangeSeekBar3.setSelectedMinValue(60);
            rangeSeekBar3.setSelectedMaxValue(100);
        } else {
            // For example, a row starting with 1 checks the box and shows the panel, while 0 or
            // any other value unchecks it and hides the panel.
            cbIsAlarm.setChecked(cursor.getInt(0) == 1);

            if (cursor.getInt(0) == 1) {
                layout_set_value.setVisibility(View.VISIBLE);
            } else {
                layout_set_value.setVisibility(View.GONE);
            }

            rangeSeekBar1.setSelectedMinValue(cursor.getInt(1));
            rangeSeekBar1.setSelectedMaxValue(cursor.getInt(2));

            rangeSeekBar2.setSelectedMinValue(cursor.getInt(3));
            rangeSeekBar2.setSelectedMaxValue(cursor.getInt(4));

            rangeSeekBar3.setSelectedMinValue(cursor.getInt(5));
            rangeSeekBar3.setSelectedMaxValue(cursor.getInt(6));
        }
        // The cursor is closed once its single row has been read, before the bars are attached.
        cursor.close();

        // Each bar goes into its own placeholder only after its selected values have been set.
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.seekbar_placeholder1);
        layout1.addView(rangeSeekBar1);

        LinearLayout layout2 = (LinearLayout) findViewById(R.id.seekbar_placeholder2);
        layout2.addView(rangeSeekBar2);

        LinearLayout layout3 = (LinearLayout) findViewById(R.id.seekbar_placeholder3);
        layout3.addView(rangeSeekBar3);



        initTitleBar();
    }

    protected void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        back.setVisibility(View.VISIBLE);
        title.setText(R.string.title_activity_alarm);
    }
}
