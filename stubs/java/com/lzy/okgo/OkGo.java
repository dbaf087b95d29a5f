// Stands in for OkGo (com.lzy.okgo.OkGo). Working replacement of the one call the project makes,
// getInstance().init(Application). Nothing in the project sends a request through OkGo, so there
// is nothing for init to set up.
package com.lzy.okgo;

import android.app.Application;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }
}
