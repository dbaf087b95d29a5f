/*
 * Robolectric test that StartActivity shows the app name in its layout and starts no other
 * activity.
 */
package com.example.eightfacepayment.activitys;

import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eightfacepayment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void showsItsLayoutAndGoesNowhere() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The content frame's first child is the inflated layout; the name is that layout's second
        // child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        TextView name = (TextView) layout.getChildAt(1);
        assertTrue(name.isShown());
        assertEquals(start.getString(R.string.app_name), name.getText().toString());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
