package com.example.eightfacepayment.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A destination is given as a class, a class plus a Bundle of extras, or a ready Intent. The
 * showForResultActivity forms take a requestCode, which comes back to the caller's
 * onActivityResult so the caller can tell which request the result answers.
 */
public interface I_SkipActivity {
    /**
     * skip Activity
     * @param cls
     */
    void skipActivity(Activity activity, Class<?> cls);

    /**
     * show Activity
     * @param cls
     */
    void showActivity(Activity activity, Class<?> cls);

    /**
     * skip Activity to request result
     * @param cls
     * @param requestCode
     */
    void showForResultActivity(Activity activity, Class<?> cls, int requestCode);

    /**
     * skip Activity with params
     * @param cls
     * @param bundle
     */
    void skipActivity(Activity activity, Class<?> cls, Bundle bundle);

    /**
     * show Activity with params
     * @param cls
     * @param bundle
     */
    void showActivity(Activity activity, Class<?> cls, Bundle bundle);

    /**
     * skip Activity to request result with params
     * @param cls
     * @param requestCode
     * @param bundle
     */
    void showForResultActivity(Activity activity, Class<?> cls, int requestCode, Bundle bundle);

    /**
     * skip Activity with explicit
     * @param intent
     */
    void skipActivity(Activity activity, Intent intent);

    /**
     * show Activity with explicit
     * @param intent
     */
    void showActivity(Activity activity, Intent intent);
}
