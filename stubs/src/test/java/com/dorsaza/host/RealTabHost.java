package com.dorsaza.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host glue: Robolectric's own TabHost shadow keeps tabs in a list of its own, never selects the
 * first tab and never shows the indicators. This empty shadow lets TabHost run its Android code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
