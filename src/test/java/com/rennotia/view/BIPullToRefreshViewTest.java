/*
 * Drives BIPullToRefreshView with synthetic drags and counts how often its header and footer
 * refresh listeners fire. Each drag call passes an x and two y positions inside the 300x400 pull
 * view. The view wraps a 50-row list, so a footer refresh depends on the list being scrolled to
 * its end, and a header refresh depends on the list being at its top.
 */
package com.rennotia.view;

import static com.rennotia.Gestures.drag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class BIPullToRefreshViewTest {
	private BIPullToRefreshView pull;
	private ListView list;
	private int headerCalls;
	private int footerCalls;

	/** A 300x400 px pull view around a list of 50 rows, as a layout file would give it. */
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		pull = new BIPullToRefreshView(activity, null);
		list = new ListView(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		pull.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// onFinishInflate is called by hand because the view is built in code; the list is added
		// first so that it exists as a child when this runs.
		pull.onFinishInflate(); // what inflation does once the XML child is added
		FrameLayout root = new FrameLayout(activity);
		// A fixed 300x400 size gives the drag distances in pixels a known meaning.
		root.addView(pull, new FrameLayout.LayoutParams(300, 400));
		activity.setContentView(root);
		// Idling the main looper runs layout, so the views have real sizes before any drag.
		shadowOf(Looper.getMainLooper()).idle();
		pull.setOnHeaderRefreshListener(view -> headerCalls++);
		pull.setOnFooterRefreshListener(view -> footerCalls++);
	}

	@Test
	public void pullDownPastHeaderAtTopRefreshesUnlessHeaderHidden() {
		// A 40 px pull is too short to trigger the header refresh.
		drag(pull, 150, 20, 60); // shows only part of the header
		assertEquals(0, headerCalls);

		drag(pull, 150, 20, 380);
		assertEquals(1, headerCalls);
		// Completing the refresh resets the view, so the next pull can be judged.
		pull.onHeaderRefreshComplete();

		// With the header hidden, even the full pull that worked above must not call the listener.
		pull.isShowHeadView(false);
		drag(pull, 150, 20, 380);
		assertEquals(1, headerCalls);
		assertEquals(0, footerCalls);
	}

	@Test
	public void pullUpRefreshesFooterOnlyAtListEnd() {
		// With the list at its top, this upward drag scrolls the list and does not reach the
		// footer.
		drag(pull, 150, 380, 80); // at the top the list scrolls instead
		assertEquals(0, footerCalls);

		// Selecting the last row and idling lets layout move the list to its end before the pull.
		list.setSelection(49);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 150, 380, 20);
		assertEquals(1, footerCalls);
		assertEquals(0, headerCalls);
	}
}
