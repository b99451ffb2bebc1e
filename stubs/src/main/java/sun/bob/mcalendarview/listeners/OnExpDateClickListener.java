// A stand-in for the sun.bob mcalendarview calendar library, written for this project.
package sun.bob.mcalendarview.listeners;

import android.view.View;

import sun.bob.mcalendarview.vo.DateData;

/**
 * Told when a day cell is tapped. The calendar has already selected the day; the base does
 * nothing more.
 */
public class OnExpDateClickListener {
    public void onDateClick(View view, DateData date) {
    }
}
