// A stand-in for the chanven CommonPullToRefresh library, written for this project.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame with its spinning header, as layouts name it.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
