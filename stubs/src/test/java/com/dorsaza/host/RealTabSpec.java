package com.dorsaza.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host glue: lets TabHost.TabSpec run its Android code, beside RealTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
