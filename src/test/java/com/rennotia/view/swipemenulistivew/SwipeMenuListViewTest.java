/*
 * Checks SwipeMenuListView under Robolectric: a row swiped left shows a two-item menu, tapping a
 * menu item reports the row position and item index, and tapping a closed row reports the item and
 * id from the wrapped adapter. Each gesture takes a start x, an end x and a y; equal x values act
 * as a tap. Both listeners record what they receive into lists, so each test can also check that
 * the other listener stayed silent.
 */
package com.rennotia.view.swipemenulistivew;

import static com.rennotia.Gestures.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {
	private SwipeMenuListView list;
	/**
	 * Filled in pairs: menu taps add position then item index, and row taps add the adapter item
	 * then its id.
	 */
	private List<Object> menuClicks = new ArrayList<Object>();
	private List<Object> rowClicks = new ArrayList<Object>();

	/** A 300x400 px list of 10 rows whose ids are 100 + position; each menu has two 100 px items. */
	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new SwipeMenuListView(activity, null);
		// Two 100 px items per row give an open menu 200 px wide at the right end of a 300 px row:
		// x 100 to 200 is item 0 and x 200 to 300 is item 1.
		list.setMenuCreator(menu -> {
			for (int i = 0; i < 2; i++) {
				SwipeMenuItem item = new SwipeMenuItem(activity);
				item.setWidth(100);
				item.setBackground(new ColorDrawable(i == 0 ? 0xFF3366CC : 0xFFCC3333));
				item.setTitleColor("#FCFCFC");
				menu.addMenuItem(item);
			}
		});
		list.setOnMenuItemClickListener((position, menu, index) -> {
			menuClicks.add(position);
			menuClicks.add(index);
			return true;
		});
		list.setOnItemClickListener((parent, view, position, id) -> {
			rowClicks.add(parent.getAdapter().getItem(position));
			rowClicks.add(id);
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
			@Override
			public long getItemId(int position) {
				// Ids are 100 + position so an id can never be mistaken for a position; row 3 must
				// report 103.
				return 100 + position;
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(list, new FrameLayout.LayoutParams(300, 400));
		activity.setContentView(root);
		// Idling runs layout, so getChildAt returns laid-out rows whose child index equals their
		// position while the list is at its top.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappedMenuItemOfSwipedRowReachesListenerWithRowAndIndex() {
		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(2);
		float y = (row.getTop() + row.getBottom()) / 2f;
		// A leftward swipe from x 280 to 40 across row 2 opens its menu.
		swipe(list, 280, 40, y);
		assertTrue(row.isOpen());
		// Only the swiped row opens; its neighbour stays closed.
		assertFalse(((SwipeMenuLayout) list.getChildAt(1)).isOpen());

		// A tap at x 250 falls in item 1, so the listener gets position 2 and index 1.
		swipe(list, 250, 250, y); // second item: x 200..300
		assertEquals(2, menuClicks.get(0));
		assertEquals(1, menuClicks.get(1));
		assertFalse(row.isOpen());
		// A tap on the open menu must not also count as a row click.
		assertTrue(rowClicks.isEmpty());
	}

	@Test
	public void tappedRowGivesTheWrappedAdaptersItemAndId() {
		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(3);
		// A tap at x 50 on a closed row is a row click, reported with the adapter's item and id.
		swipe(list, 50, 50, (row.getTop() + row.getBottom()) / 2f);
		assertEquals("row 3", rowClicks.get(0));
		assertEquals(103L, rowClicks.get(1));
		assertTrue(menuClicks.isEmpty());
	}
}
