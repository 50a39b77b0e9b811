// Stand-in for the game framework's IPermissionResultListener (a host program, not rebuilt).
package com.torlavio.sdk.permission;

public interface IPermissionResultListener {
    void onPermissionSuccess();

    void onPermissionCanceled();

    void onPermissionFailed(String[] deniedPermissions, String[] deniedForeverPermissions);
}
