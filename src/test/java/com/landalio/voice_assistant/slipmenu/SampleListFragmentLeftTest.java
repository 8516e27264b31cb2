/*
 * Checks the left menu fragment that KeyWordsAnalyseActivity puts in menu_frame. The menu loads
 * its items from the backend, shows the same items offline from the cache, fills again after the
 * screen is recreated, and MenuAdapter shows only the list it was given last.
 * SampleListFragmentLeft keeps its list in statics, so freshProcess resets them by reflection
 * before each test and before each simulated restart. names joins the item names so two menus can
 * be compared as one string.
 */
package com.landalio.voice_assistant.slipmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.adapter.MenuAdapter;
import com.landalio.voice_assistant.data.MenuData;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The left menu of the main screen: the stand-in's items, kept in the cache for offline starts. */
@RunWith(RobolectricTestRunner.class)
public class SampleListFragmentLeftTest {
	private BackendServer server;

	@Before
	public void startBackend() {
		server = TestSupport.startBackend();
		// Resets the statics after the backend starts, so each test begins as if in a new process.
		freshProcess();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	@Test
	public void menuComesFromTheServerThenFromTheCacheOffline() {
		final ListFragment online = leftMenu();
		assertTrue(TestSupport.waitFor(() -> names(online.getListAdapter()).contains("交通")));
		// The backend's menu has 9 items.
		assertEquals(9, online.getListAdapter().getCount());

		// the next start has no network: the menu is read back from BESTSCENERY "menuLeft"
		freshProcess();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final ListFragment offline = leftMenu();
		assertTrue(TestSupport.waitFor(() -> names(offline.getListAdapter()).contains("交通")));
		// Comparing the joined names checks the same items in the same order.
		assertEquals(names(online.getListAdapter()), names(offline.getListAdapter()));
	}

	@Test
	public void menuFillsAgainWhenTheScreenIsRecreated() {
		ActivityController<KeyWordsAnalyseActivity> screen = Robolectric.buildActivity(KeyWordsAnalyseActivity.class).setup();
		// The reset comes between setup and recreate, so the recreated fragment finds empty
		// statics, as a new process would.
		freshProcess(); // the system brings the screen back in a new process
		screen.recreate();
		final ListFragment menu = (ListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// The adapter stays null until the fragment sets it, so the poll checks for null first.
		assertTrue(TestSupport.waitFor(() -> menu.getListAdapter() != null && names(menu.getListAdapter()).contains("交通")));
	}

	private ListFragment leftMenu() {
		KeyWordsAnalyseActivity activity = Robolectric.buildActivity(KeyWordsAnalyseActivity.class).setup().get();
		return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	private static String names(ListAdapter adapter) {
		// Names are joined with a trailing comma, for example "首页," for a single item.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(((MenuData) adapter.getItem(i)).getName()).append(',');
		}
		return sb.toString();
	}

	/** The menu list is kept in statics for the life of the process; a new process starts empty. */
	private static void freshProcess() {
		// These three statics hold the loaded flag, the size and the list; all three are reset
		// together.
		ReflectionHelpers.setStaticField(SampleListFragmentLeft.class, "IsGetMenuList", false);
		ReflectionHelpers.setStaticField(SampleListFragmentLeft.class, "mMenuListDataSize", 0);
		((List<?>) ReflectionHelpers.getStaticField(SampleListFragmentLeft.class, "mMenuList")).clear();
	}

	@Test
	public void aShorterMenuListIsShownWhole() {
		List<MenuData> three = new ArrayList<MenuData>();
		for (String name : new String[] { "首页", "美图", "交通" }) {
			MenuData item = new MenuData();
			item.setName(name);
			three.add(item);
		}
		MenuAdapter adapter = new MenuAdapter(RuntimeEnvironment.getApplication(), three, true);
		// After the three-item list, setListData is given only the first item, and after
		// notifyDataSetChanged the adapter reports just that one item.
		adapter.setListData(new ArrayList<MenuData>(three.subList(0, 1)));
		adapter.notifyDataSetChanged();
		assertEquals("首页,", names(adapter));
	}
}
