/*
 * Checks that SynServiceActivity binds and unbinds the Sina and Tencent accounts separately, as
 * shown by the button label, a toast and the saved access token. setUp clears WeiboCloud and both
 * saved tokens before building the screen, so both buttons start with the unbound label. Sina
 * binds on the click alone, while Tencent also needs ShareToActivityTest.authorizeTencent to
 * complete the authorisation page.
 */
package com.landalio.voice_assistant.share;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.user.SynServiceActivity;
import com.landalio.voice_assistant.weibo.PreferenceUtil;
import com.weibo.stub.WeiboCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding and unbinding the weibo accounts on the account-binding screen (user.SynServiceActivity). */
@RunWith(RobolectricTestRunner.class)
public class WeiboBindingTest {

	private SynServiceActivity activity;
	private Button sina;
	private Button tencent;
	private String bound;
	private String unbound;

	@Before
	public void setUp() {
		WeiboCloud.clear();
		PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveString("SINA_ACCESS_TOKEN", "");
		prefs.saveString("TX_ACCESS_TOKEN", "");
		activity = Robolectric.buildActivity(SynServiceActivity.class).setup().get();
		sina = (Button) activity.findViewById(R.id.synService_sina_blog_button);
		tencent = (Button) activity.findViewById(R.id.synService_tencent_blog_button);
		// Both labels come from resources, so the asserts follow the app's own texts; bound is the
		// is_binding string.
		bound = activity.getString(R.string.more_syn_service_is_binding_str);
		unbound = activity.getString(R.string.more_syn_service_binding_str);
	}

	/**
	 * Polls until the label matches; on a timeout it returns false and the caller's assertTrue
	 * fails.
	 */
	private static boolean shows(Button button, String label) {
		return waitFor(() -> label.equals(button.getText().toString()));
	}

	@Test
	public void bindThenUnbindSina() {
		assertEquals(unbound, sina.getText().toString());
		sina.performClick();
		assertTrue(shows(sina, bound));
		assertEquals("微博授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceUtil.getInstance(activity).getString("SINA_ACCESS_TOKEN", "").length() > 0);

		sina.performClick();
		assertTrue(shows(sina, unbound));
		assertEquals("微博解除绑定成功", ShadowToast.getTextOfLatestToast());
		// Unbinding writes an empty token back; with a null default, a missing key would read as
		// null instead.
		assertEquals("", PreferenceUtil.getInstance(activity).getString("SINA_ACCESS_TOKEN", null));
	}

	@Test
	public void bothAccountsAreReadOnTheirOwn() throws Exception {
		sina.performClick();
		assertTrue(shows(sina, bound));
		tencent.performClick();
		ShareToActivityTest.authorizeTencent(activity);
		assertTrue(shows(tencent, bound));
		assertEquals("微博授权成功", ShadowToast.getTextOfLatestToast());
		// The Sina label is unchanged after the Tencent binding, so each button's state is read
		// from its own token.
		assertEquals(bound, sina.getText().toString());

		tencent.performClick();
		assertTrue(shows(tencent, unbound));
		assertEquals("微博解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(bound, sina.getText().toString());
	}
}
