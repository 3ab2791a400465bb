/*
 * Base activity that hands runtime permission results to EasyPermissions, which then calls the
 * PermissionCallbacks methods that subclasses implement.
 */
package com.ixralin.obbetia.nankin.base.fragment;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseEasyPermissionsFragmentActivity extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handling runs first, before the result goes on to EasyPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /**
         * get Authorization results entrance, into the onPermissionsGranted or onPermissionsDenied methods
         */
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
