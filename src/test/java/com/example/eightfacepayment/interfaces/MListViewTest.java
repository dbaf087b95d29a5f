/*
 * Tests the load-more behaviour of MListView on a ListView of 30 rows in a plain Activity. The
 * list is scrolled to its end and the scroll and idle events are passed to MListView by hand, as a
 * scrolling list would report them. Two stops at the end with no loadComplete in between call the
 * data callback once; after loadComplete with 5 more rows and IsComplete(false), another stop at
 * the end does not call it.
 */
package com.example.eightfacepayment.interfaces;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MListViewTest {

    @Test
    public void oneLoadAtATimeAndNoneOnceTheCallerHasNoMore() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        ListView listView = new ListView(screen.get());
        // The same list backs the adapter and MListView, so rows.size() is the end position both
        // see.
        List<String> rows = new ArrayList<>(Collections.nCopies(30, "row"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(screen.get(), android.R.layout.simple_list_item_1, rows);
        MListView<String> more = new MListView<>(screen.get(), listView, adapter, rows);
        listView.setAdapter(adapter);
        screen.get().setContentView(listView);
        screen.start().resume().visible();
        // One-element array so the lambda can count calls.
        int[] loads = {0};
        more.setAddDataCallBack(() -> loads[0]++);
        // Selecting past the last row scrolls to the end; idling lets the list lay out there
        // before the events are sent.
        listView.setSelection(rows.size());
        shadowOf(Looper.getMainLooper()).idle();

        scrollsAndStops(listView, more);
        scrollsAndStops(listView, more);
        // The second stop does not load again because the first load has not been ended with
        // loadComplete.
        assertEquals(1, loads[0]);

        more.loadComplete(Collections.nCopies(5, "row"));
        more.IsComplete(false);
        listView.setSelection(rows.size());
        shadowOf(Looper.getMainLooper()).idle();
        scrollsAndStops(listView, more);
        // Still one call: after loadComplete and IsComplete(false), stopping at the end triggers
        // no load.
        assertEquals(1, loads[0]);
    }

    /** What the list reports when the user scrolls it and lets go at its end. */
    private static void scrollsAndStops(ListView listView, MListView<String> more) {
        // Passes the list's current first visible position, visible child count and total count,
        // the values a real scroll would report.
        more.onScroll(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getCount());
        more.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
