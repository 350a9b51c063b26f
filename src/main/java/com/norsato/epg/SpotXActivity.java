/*
 * Declares an activity that adds nothing to the Activity base class.
 */
package com.norsato.epg;

import android.app.Activity;

public class SpotXActivity extends Activity {
}
