/*
 * Drives MainActivity's menu pages under Robolectric against the server that BookServerRule runs
 * for the class. openMenu starts the activity and opens the menu, page reads the view of whichever
 * fragment currently fills container_bookstore, tab switches pages, and started pops the next
 * launched activity and checks its class. Loads run on worker threads, so assertions wait through
 * Wait.until, which pumps the main looper until a predicate holds. The last test stops and
 * restarts the server to reach the error panel and its retry.
 */
package com.zalvalia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.BookDetailActivity;
import com.zalvalia.BookListActivity;
import com.zalvalia.BookServerRule;
import com.zalvalia.MainActivity;
import com.zalvalia.R;
import com.zalvalia.Wait;
import com.zalvalia.widget.DefaultLoadDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The pages of MainActivity's right-hand menu, opened as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	/**
	 * Starts MainActivity and opens its menu (the store loads silently).
	 */
	static MainActivity openMenu() throws Exception {
		// setupActivity takes the activity through create, start and resume before the menu button
		// is clicked.
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		a.findViewById(R.id.btnRight).performClick();
		return a;
	}

	static View page(MainActivity a) {
		// Returns the view of the fragment present now, so callers read it again after each tab
		// switch.
		return a.getSupportFragmentManager().findFragmentById(R.id.container_bookstore).getView();
	}

	static void tab(MainActivity a, int radio) {
		a.findViewById(radio).performClick();
		// Idling runs the work the click posted to the main looper before the caller reads the new
		// page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(MainActivity a, Class<?> screen) {
		// getNextStartedActivity returns null if nothing was launched; the next line then throws
		// and the test fails.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String bookName(View p, int panel) {
		ViewGroup books = (ViewGroup) p.findViewById(panel);
		// Returns an empty string while the panel has no books, so Wait.until predicates can run
		// before the load ends.
		return books.getChildCount() == 0 ? "" : ((TextView) books.getChildAt(0).findViewById(R.id.bookName)).getText().toString();
	}

	private static Dialog waitDialog() {
		// getShownDialogs also keeps dialogs that have since been dismissed, so this finds a load
		// dialog that was shown at any point, or null if none was.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DefaultLoadDialog)
				return d;
		return null;
	}

	@Test
	public void storeOfTheSexThenAnotherClassByTopTab() throws Exception {
		MainActivity a = openMenu();
		// The first store load: afterwards the default tab radio_s_2 is checked, two sell tiles
		// are shown, and no load dialog was ever shown.
		Wait.until(() -> bookName(page(a), R.id.lvEditorRecommended).equals("青石镇剑客"));
		View editorPick = ((ViewGroup) page(a).findViewById(R.id.lvEditorRecommended)).getChildAt(0);
		assertTrue(((TextView) editorPick.findViewById(R.id.bookDesc)).getText().toString().startsWith("青石镇的铁匠铺里"));
		assertTrue(((RadioButton) page(a).findViewById(R.id.radio_s_2)).isChecked());
		assertEquals(2, ((ViewGroup) page(a).findViewById(R.id.gvSellRecommended)).getChildCount());
		assertNull(waitDialog());

		((ViewGroup) page(a).findViewById(R.id.gvfreeRecommended)).getChildAt(0).performClick();
		// Clicking the first free tile opens BookDetailActivity for book 2.
		assertEquals(2, started(a, BookDetailActivity.class).getIntExtra("bid", 0));

		page(a).findViewById(R.id.radio_s_3).performClick();
		Wait.until(() -> bookName(page(a), R.id.lvEditorRecommended).equals("桃花渡"));
		assertTrue(((RadioButton) page(a).findViewById(R.id.radio_s_3)).isChecked());
		// Switching to radio_s_3 reloads the store with a load dialog, which has been dismissed by
		// the time the new books appear.
		assertFalse(waitDialog().isShowing());
	}

	@Test
	public void searchByKeyAndHotWordThenBackToHotWords() throws Exception {
		MainActivity a = openMenu();
		tab(a, R.id.radio_search);
		View p = page(a);
		p.findViewById(R.id.buttonsearch).performClick();
		// Searching with an empty key only shows a toast.
		assertEquals(a.getString(R.string.key_is_null_hint), ShadowToast.getTextOfLatestToast());

		// The result panel's second child is the pull-to-refresh list, and getRefreshableView
		// returns the ListView inside it.
		ListView results = ((PullToRefreshListView) ((ViewGroup) p.findViewById(R.id.result)).getChildAt(1)).getRefreshableView();
		GridView hot = (GridView) p.findViewById(R.id.gvHotRecommended);
		// Clicking the hot word at position 2 runs a search: the hot panel hides and one result
		// appears.
		hot.performItemClick(null, 2, 2);
		Wait.until(() -> results.getAdapter().getCount() > 0);
		assertEquals(View.GONE, p.findViewById(R.id.hotPanel).getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		assertEquals(2, started(a, BookDetailActivity.class).getIntExtra("bid", 0));

		// The first back press closes the results and shows the hot words again while the menu
		// stays open.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, p.findViewById(R.id.hotPanel).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.result).getVisibility());
		assertTrue(a.isMenuShowing());

		((TextView) p.findViewById(R.id.searchKey)).setText("不存在");
		p.findViewById(R.id.buttonsearch).performClick();
		// A key with no matches shows no_data with an empty adapter.
		Wait.until(() -> p.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, results.getAdapter().getCount());

		// The first back press leaves the results and the second closes the menu.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isMenuShowing());
	}

	@Test
	public void categoriesBySexAndRanksOpenBookLists() throws Exception {
		MainActivity a = openMenu();
		tab(a, R.id.radio_classify);
		ListView classes = (ListView) page(a).findViewById(R.id.listView);
		// Waits until the category list has loaded its four rows.
		Wait.until(() -> classes.getAdapter().getCount() == 4);
		classes.performItemClick(null, 0, 0);
		// Row 0 under the default sex is a top-level category: only bc is set, with "to" 1.
		Intent top = started(a, BookListActivity.class);
		assertEquals("1", top.getStringExtra("bc"));
		assertFalse(top.hasExtra("sc"));
		assertEquals("武侠仙侠", top.getStringExtra("ctitle"));
		assertEquals(1, top.getIntExtra("to", 0));

		// After switching to the female tab, row 1 is a subcategory, so both bc "3" and sc "31"
		// are set.
		page(a).findViewById(R.id.rb_female).performClick();
		classes.performItemClick(null, 1, 1);
		Intent sub = started(a, BookListActivity.class);
		assertEquals("3", sub.getStringExtra("bc"));
		assertEquals("31", sub.getStringExtra("sc"));
		assertEquals("宫廷侯门", sub.getStringExtra("ctitle"));

		tab(a, R.id.radio_ranking);
		View p = page(a);
		// The ranking page fills its panels once its load returns, so the test waits for one
		// panel's text before reading the rest.
		Wait.until(() -> ((TextView) p.findViewById(R.id.TxtOverGirl)).getText().toString().startsWith("《桃花渡》"));
		assertEquals("最近更新：2015-06-28", ((TextView) p.findViewById(R.id.TxtHotManLastDate)).getText().toString());
		assertTrue(((ViewGroup) p.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.pPopMan) != null);
		p.findViewById(R.id.pPopMan).performClick();
		// A ranking panel opens BookListActivity with its own sc, the panel's string as title and
		// "to" 2; pNewGirl carries sc "6".
		Intent rank = started(a, BookListActivity.class);
		assertEquals("1", rank.getStringExtra("sc"));
		assertEquals(a.getString(R.string.male_pop), rank.getStringExtra("ctitle"));
		assertEquals(2, rank.getIntExtra("to", 0));
		p.findViewById(R.id.pNewGirl).performClick();
		assertEquals("6", started(a, BookListActivity.class).getStringExtra("sc"));
	}

	@Test
	public void failedLoadsShowErrorThenRetry() throws Exception {
		// The server is stopped before the menu opens so the first load fails. The finally block
		// restarts it even if the wait times out, so later tests still have a server.
		server.get().stop();
		MainActivity a;
		try {
			a = openMenu();
			Wait.until(() -> page(a).findViewById(R.id.error).getVisibility() == View.VISIBLE);
		} finally {
			server.get().start();
		}
		// Clicking the error panel retries the load, which now succeeds and hides the panel.
		page(a).findViewById(R.id.error).performClick();
		Wait.until(() -> bookName(page(a), R.id.lvEditorRecommended).equals("青石镇剑客"));
		assertEquals(View.GONE, page(a).findViewById(R.id.error).getVisibility());

		server.get().stop();
		try {
			// The same stop, error and retry sequence on the category tab.
			tab(a, R.id.radio_classify);
			Wait.until(() -> page(a).findViewById(R.id.error).getVisibility() == View.VISIBLE);
		} finally {
			server.get().start();
		}
		View p = page(a);
		p.findViewById(R.id.error).performClick();
		// After the retry the category container becomes visible with all four rows.
		Wait.until(() -> p.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		assertEquals(4, ((ListView) p.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
