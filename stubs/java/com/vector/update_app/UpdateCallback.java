// Stands in for update-app's UpdateCallback (com.vector.update_app). Working replacement: the app
// turns the answer into an UpdateAppBean in parseJson; the manager then calls hasNewApp or noNewApp.
package com.vector.update_app;

public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
