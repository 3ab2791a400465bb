package com.ixralin.obbetia.nankin.activity;

import android.app.Activity;

/**
 * The code scanner, opened for a result (code 1, extra "result"). Only the class is here so far,
 * so that its callers build; the screen itself is still to be written.
 */
public class CaptureActivity extends Activity {
}
