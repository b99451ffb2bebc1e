/*
 * A LinearLayout subclass that adds no behavior of its own. Its constructors pass straight to
 * LinearLayout, so it can be created from code or from XML.
 */
package sun.bob.mcalendarview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpCalendarPlus extends LinearLayout {

    private int calendarViewHeight;

    public ExpCalendarPlus(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML uses this two-argument form.
     */
    public ExpCalendarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpCalendarPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
