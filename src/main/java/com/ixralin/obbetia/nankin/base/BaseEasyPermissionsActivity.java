/*
 * Forwards runtime-permission results to EasyPermissions, which reports each result through the
 * PermissionCallbacks methods that subclasses must implement.
 */
package com.ixralin.obbetia.nankin.base;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description： 权限申请基类
 */

public abstract class BaseEasyPermissionsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	 
		// The superclass runs first, then EasyPermissions gets the same result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,BaseEasyPermissionsActivity.this);
	}
	 
}
