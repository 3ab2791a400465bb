package com.ixralin.obbetia.nankin.activity;

import android.app.Activity;

/**
 * The entry of adding a device, opened from the device list's right button. Only the class is
 * here so far, so that its callers build; the screen itself is still to be written.
 */
public class AddDeviceActivity extends Activity {
}
