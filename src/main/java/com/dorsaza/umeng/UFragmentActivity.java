package com.dorsaza.umeng;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments. It is named for an analytics service that this
 * project does not rebuild and no screen calls, so it adds nothing to FragmentActivity.
 */
public class UFragmentActivity extends FragmentActivity {
}
