/*
 * Declares an Activity with no members; it inherits all behaviour from Activity.
 */
package com.cyvivo;

import android.app.Activity;

public class Setka30 extends Activity {
}
