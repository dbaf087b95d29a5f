// Stands in for Grant's PermissionsResultAction (com.anthonycr.grant). Working replacement: the
// answer to PermissionsManager's request.
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
