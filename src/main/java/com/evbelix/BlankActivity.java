/*
 * Declares an Activity subclass that overrides nothing and keeps default behavior.
 */
package com.evbelix;

import android.app.Activity;

public class BlankActivity extends Activity { }
