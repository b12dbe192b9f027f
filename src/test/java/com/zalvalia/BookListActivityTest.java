/*
 * Robolectric tests for the book list screen: category lists with word-count and completion radio
 * filters, the full unfiltered list, rank lists with numbered rows and no filters, and the no-data
 * state. open and check wait for the latest loading dialog to close before they read rows. list
 * takes the ListView from the pull-to-refresh view that is the first child of the container, and
 * BookDetailActivityTest reuses it for the catalog fragment.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.entities.AppBookDetail;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	static ListView list(View root) {
		// Assumes that the container's first child is the PullToRefreshListView.
		return ((PullToRefreshListView) ((ViewGroup) root.findViewById(R.id.container)).getChildAt(0)).getRefreshableView();
	}

	private static BookListActivity open(Intent intent) {
		BookListActivity a = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static List<String> check(BookListActivity a, int radio) {
		a.findViewById(radio).performClick();
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<String> names = new ArrayList<String>();
		ListView list = list(a.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((AppBookDetail) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void categoryListWithWordAndCompletionFilters() throws InterruptedException {
		BookListActivity a = open(new Intent().putExtra("bc", "1").putExtra("sc", "11").putExtra("ctitle", "传统武侠"));
		assertEquals("传统武侠", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.panelClassFliter).getVisibility());
		// The radio_p_2 completion filter leaves this category empty and shows the no-data view.
		assertEquals(Arrays.asList(), check(a, R.id.radio_p_2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
		assertEquals(Arrays.asList("青石镇剑客"), check(a, R.id.radio_p_1));
		assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
		list(a.getWindow().getDecorView()).performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("bid", 0));

		// With no category extras, the list holds all four books.
		a = open(new Intent().putExtra("ctitle", "全部"));
		assertEquals(4, list(a.getWindow().getDecorView()).getAdapter().getCount());
		// Each radio click starts a reload, and check collects the book names once the loading
		// dialog has closed.
		assertEquals(Arrays.asList("桃花渡", "晚风与你"), check(a, R.id.radio_w_1));
		assertEquals(Arrays.asList("桃花渡"), check(a, R.id.radio_p_2));
		assertEquals(Arrays.asList("长街灯火", "桃花渡"), check(a, R.id.radio_w_0));

		// A second screen covers a race, in which a filter is picked while the first unfiltered
		// load is still being handled.
		BookListActivity b = Robolectric.buildActivity(BookListActivity.class, new Intent().putExtra("ctitle", "全部")).setup().get();
		Handler handler = ReflectionHelpers.getField(b, "handler");
		// Polls up to 1000 times, 10 ms apart, until the screen's private handler has a pending
		// message with what 1.
		for (int i = 0; i < 1000 && !handler.hasMessages(1); i++)
			Thread.sleep(10);
		// Inside this block the filter is clicked and the main looper drained, and the list must
		// still be empty because the unfiltered rows arrive too late to show.
		synchronized (server.get()) {
			b.findViewById(R.id.radio_w_1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("the unfiltered rows come too late to show", 0, list(b.getWindow().getDecorView()).getAdapter().getCount());
		}
		// Once the block has ended, the filtered load gives the same two books as on the first
		// screen.
		assertEquals(Arrays.asList("桃花渡", "晚风与你"), check(b, R.id.radio_w_1));
	}

	@Test
	public void rankListIsNumberedWithoutFilters() {
		BookListActivity a = open(new Intent().putExtra("to", 2).putExtra("sc", "2").putExtra("ctitle", "热门榜"));
		assertEquals(View.GONE, a.findViewById(R.id.panelClassFliter).getVisibility());
		ListView list = list(a.getWindow().getDecorView());
		// This rank list holds two books, with 长街灯火 first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("长街灯火", ((AppBookDetail) list.getAdapter().getItem(0)).getName());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, second.findViewById(R.id.tvRankNum).getVisibility());
		// Rank numbers are 1-based, so row index 1 shows 2.
		assertEquals("2", ((TextView) second.findViewById(R.id.tvRankNum)).getText().toString());

		// An unknown rank code shows the no-data view, not the error view.
		a = open(new Intent().putExtra("to", 2).putExtra("sc", "99"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.error).getVisibility());
	}
}
