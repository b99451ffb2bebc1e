// A stand-in for the sun.bob mcalendarview calendar library, written for this project.
package sun.bob.mcalendarview;

/**
 * Shared state of the calendar. A position counts months: year * 12 + (month - 1).
 */
public class CellConfig {
    /** Position of the month the calendar shows now; the calendar keeps it current. */
    public static int middlePosition;
    /** Month whose week row shrink() shows. */
    public static int Month2WeekPos;
    /** Month that expand() shows whole. */
    public static int Week2MonthPos;
    /** True while the whole month shows, false while one week row shows. */
    public static boolean ifMonth = true;
}
