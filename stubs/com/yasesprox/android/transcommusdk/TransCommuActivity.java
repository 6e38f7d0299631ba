package com.yasesprox.android.transcommusdk;

import android.app.Activity;

/**
 * Stand-in for the translation service's screen, which is not here: a plain, empty Activity.
 */
public class TransCommuActivity extends Activity {
}
