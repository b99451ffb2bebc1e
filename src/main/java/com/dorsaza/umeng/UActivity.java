package com.dorsaza.umeng;

import android.app.Activity;

/**
 * Base of the plain screens. It is named for an analytics service that this project does not
 * rebuild and no screen calls, so it adds nothing to Activity.
 */
public class UActivity extends Activity {
}
