/*
 * Declares another Activity subclass with no members of its own.
 */
package com.evbelix;

import android.app.Activity;

public class BlankActivity2 extends Activity { }
