package com.tq.we.lib;

import android.app.Activity;

/**
 * Base activity of the launcher.
 */
public class WEActivity extends Activity {
}
