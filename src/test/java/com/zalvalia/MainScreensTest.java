/*
 * Covers the start-up path, the bookshelf on MainActivity, its slide menu and exit dialog, the
 * update prompt and the background cache service. All of it runs under Robolectric with the
 * class's BookServer. Books are shelved directly through DbHelper rather than through any screen.
 * Started activities and services are read from the application's shadow. Timed steps move the
 * main looper forward by fixed durations, and background work is awaited with Wait.until.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.comp.LoginHistory;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppChapterItem;
import com.zalvalia.entities.ReadSettingEntity;
import com.zalvalia.entities.User;
import com.zalvalia.local.CatalogLocal;
import com.zalvalia.local.CommonLocal;
import com.zalvalia.local.MainPreferences;
import com.zalvalia.local.UserLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.service.CacheBookService;
import com.zalvalia.utils.FileHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	@ClassRule
	public static BookServerRule server = new BookServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final DbHelper db = DbHelper.Instance(app);

	/**
	 * Shelves book bid at chapter cid, with a cover under the server's img path and a date bid
	 * seconds after the epoch. For example, book 3 gets 3000 ms and book 1 gets 1000 ms, so in the
	 * shelf test book 3 is row 0.
	 */
	private void shelve(int bid, int cid) {
		db.setBookShelf(bid, "作者" + bid, "书" + bid, cid, 0, "", Common.SERVER_URL + "img/cover" + bid + ".png", 0.1f,
				new Date(bid * 1000L), true);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newInstallChoosesSexThenLaterStartsGoStraightToMain() {
		// A splash torn down before its delay ends must start nothing once 2 seconds pass.
		Robolectric.buildActivity(MainLoading.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull("a splash left during its wait opens nothing", started());

		// On this first run the splash opens GuideActivity after 2 seconds and finishes.
		ActivityController<MainLoading> loading = Robolectric.buildActivity(MainLoading.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent guideIntent = started();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(loading.get().isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		// Choosing female finishes the guide and starts MainActivity with isMale false. It also
		// stores an mCode and a device user whose username is makeUserName of its id and whose
		// uFrom is 10.
		guide.findViewById(R.id.ivFemale).performClick();
		Wait.until(guide::isFinishing);
		Intent mainIntent = started();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		assertFalse(mainIntent.getBooleanExtra("isMale", true));
		assertFalse(MainPreferences.getInstance().getMCode().isEmpty());
		User user = UserLocal.getInstance().getUser();
		assertTrue(user.getId() > 0);
		assertEquals(CFun.makeUserName(user.getId()), user.getUsername());
		assertEquals(10, user.getuFrom());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		// The female choice is stored as sex 2.
		assertEquals(2, CommonLocal.getInstance().getSex());
		main.pause().stop().destroy();

		// With a book on the shelf, the splash skips the guide and opens MainActivity directly.
		shelve(1, 101);
		ActivityController<MainLoading> later = Robolectric.buildActivity(MainLoading.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(later.get().isFinishing());
	}

	@Test
	public void shelfShowsAddedBooksReadsOnAndDeletesInEditMode() {
		// Automatic update checks are turned off so no update dialog appears during these steps.
		new ReadSettingEntity(app).setAutoCheckNewVersion(0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());

		// Book 3 gets an empty cached catalog so its removal on delete can be checked.
		// isBookshelfChange is set so the resume reloads the list.
		shelve(1, 101);
		shelve(3, 302);
		CatalogLocal.getInstance().setCatalog(3, new ArrayList<AppChapterItem>());
		MApplication.isBookshelfChange = true;
		controller.pause().resume();
		assertEquals(2, list.getCount());
		assertEquals(View.GONE, main.findViewById(R.id.no_data).getVisibility());

		// Tapping book 3, which has the newer date, opens ReadActivity at its shelf chapter 302 as
		// continued reading.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent read = started();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(3, read.getIntExtra("bid", 0));
		assertEquals(302, read.getIntExtra("cid", 0));
		assertTrue(read.getBooleanExtra("continueread", false));

		TextView title = (TextView) main.findViewById(R.id.tvTitle);
		// A long press enters edit mode: the title becomes bookshelf_manager and the delete bar
		// shows. Back then leaves edit mode without opening any dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		assertEquals(main.getString(R.string.bookshelf_manager), title.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.delLayout).getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.app_name), title.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.delLayout).getVisibility());
		assertNull("Back in edit mode asks nothing", ShadowDialog.getLatestDialog());

		// After a long press on row 1 and a tap on row 0, Delete and OK remove both books and book
		// 3's cached catalog. The title returns to app_name.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		main.findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertNull(db.getBookShelf(1));
		assertNull(db.getBookShelf(3));
		assertFalse(CatalogLocal.getInstance().isExist(3));
		assertEquals(0, list.getCount());
		assertEquals(main.getString(R.string.app_name), title.getText().toString());

		main.findViewById(R.id.btnCenter).performClick();
		assertTrue(main.isMenuShowing());
	}

	@Test
	public void menuBadgeAndBackClosesTheMenuThenAsksToExit() {
		// The footer badge should show 1: the user sends feedback, gets a reply, and the login
		// status is updated before MainActivity opens.
		int uId = UserUtils.createUser("m1").getObjCode();
		User user = new User();
		user.setId(uId);
		UserLocal.getInstance().login(user);
		UserUtils.replyMessage("书太少", uId, "m1");
		server.get().answerFeedback(uId, "马上加");
		LoginHistory.updateStatus();
		new ReadSettingEntity(app).setAutoCheckNewVersion(0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) main.findViewById(R.id.tvFootShowMessage);
		Wait.until(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertNull("no automatic update check when the setting is off", ShadowDialog.getLatestDialog());

		// The first Back only closes the open menu. The second asks with msg_exit_app, and OK
		// finishes the activity.
		main.findViewById(R.id.btnRight).performClick();
		assertTrue(main.isMenuShowing());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isMenuShowing());
		assertNull(ShadowDialog.getLatestDialog());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.msg_exit_app),
				((TextView) exit.findViewById(R.id.tvMessage)).getText().toString());
		exit.findViewById(R.id.btn_ok).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void automaticUpdateCheckOffersTheNewerApk() {
		// The update check is left on here. It offers a newer apk, and its button opens the apk
		// URL with ACTION_VIEW.
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate).performClick();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Common.SERVER_URL + "apk/zalvalia-1.1.apk", view.getDataString());
	}

	@Test
	public void cacheServiceCachesCatalogAndReadableChaptersOfUncachedShelfBooks() {
		// Three shelf books, none cached yet. Book 99 is expected to fail to fetch its catalog.
		shelve(1, 101);
		shelve(3, 301);
		shelve(99, 9901);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Opening MainActivity starts the cache service by action. The service is then created and
		// run by hand with that intent.
		Intent cache = shadowOf(app).getNextStartedService();
		assertEquals("com.zalvalia.service.action.CACHEBOOK_SERVICE", cache.getAction());

		CacheBookService service = Robolectric.buildService(CacheBookService.class, cache).create().startCommand(0, 1).get();
		// The service stops itself when done. Chapters 101 to 103 and 301 to 303 are stored in the
		// database and as files under book cid / 100, for example 302 / 100 = 3. Book 1's catalog
		// has 5 entries.
		Wait.until(() -> shadowOf(service).isStoppedBySelf());
		FileHelper files = new FileHelper();
		assertEquals(5, CatalogLocal.getInstance().getCatalog(1).size());
		for (int cid : new int[] { 101, 102, 103, 301, 302, 303 })
			assertTrue(cid + " cached", db.selectChapter(cid) != null && files.isExist(cid / 100, cid));
		assertNull("a VIP chapter not bought is not cached", db.selectChapter(104));
		assertNull(db.selectChapter(304));
		// Only book 99 remains among the shelf books still uncached.
		assertEquals(1, db.getShelfAndUncache().size());
		assertEquals("a book whose catalog failed stays queued", 99, db.getShelfAndUncache().get(0).getBookid());
	}
}
