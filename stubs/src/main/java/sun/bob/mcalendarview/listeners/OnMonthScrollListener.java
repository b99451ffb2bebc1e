// A stand-in for the sun.bob mcalendarview calendar library, written for this project.
package sun.bob.mcalendarview.listeners;

/**
 * Told while the calendar is dragged sideways and when it has moved to another month.
 */
public abstract class OnMonthScrollListener {
    /** The calendar now shows this month (1 to 12) of this year. */
    public abstract void onMonthChange(int year, int month);

    /** The drag so far as a part of the view's width; negative towards the previous month. */
    public abstract void onMonthScroll(float positionOffset);
}
