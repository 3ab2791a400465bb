/*
 * Base fragment that hands runtime permission results to EasyPermissions; subclasses implement the
 * PermissionCallbacks methods that it then calls.
 */
package com.ixralin.obbetia.nankin.base.fragment;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseEasyPermissionsFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handling runs first, before EasyPermissions dispatches the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 获取结果，进入到onPermissionsGranted或onPermissionsDenied方法
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
