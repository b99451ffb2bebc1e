// A stand-in for the chanven CommonPullToRefresh library, written for this project.
package com.chanven.commonpulltorefresh;

import android.view.View;

/**
 * A pull may refresh once the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
