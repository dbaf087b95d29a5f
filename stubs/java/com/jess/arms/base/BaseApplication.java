// Stands in for MVPArms' BaseApplication (com.jess.arms.base). Working replacement: the project
// only extends it and calls super.onCreate(), so a plain Application does the job.
package com.jess.arms.base;

import android.app.Application;

public class BaseApplication extends Application {
}
