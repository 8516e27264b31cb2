/*
 * Walks the account life cycle through the app's screens against a BackendServer started fresh for
 * each test. setUp clears the static LoginActivity.loginData and runs RegMainActivity until it
 * starts its next screen. The helpers then build each screen from the intent the previous screen
 * started (open), fill its fields and press its buttons, while waitFor polls for the asynchronous
 * backend replies. Outcomes are checked on the server (userPassword, mails), in loginData, in
 * toasts and in the USER rows of UooDataBaseHelper. tearDown restores the landalio.backend
 * property and stops the server.
 */
package com.landalio.voice_assistant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.main.RegMainActivity;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentRight;
import com.landalio.voice_assistant.user.personal.PersonalActivity;
import com.landalio.voice_assistant.utils.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account life cycle through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A new server per test, so no user left by one test is seen by the next.
	 */
	private BackendServer server;
	/**
	 * Read when the test instance is built, before setUp starts a server, so tearDown can put the
	 * property back as it was.
	 */
	private final String backend = System.getProperty("landalio.backend");
	private KeyWordsAnalyseActivity main;

	@Before
	public void setUp() {
		// a fresh stand-in (no users) on a free port for each test
		server = TestSupport.startBackend();
		// loginData is static and outlives a test, so it is cleared before the splash runs.
		LoginActivity.loginData = null;
		// the app's start: the splash signs in and keeps the session id
		Activity splash = Robolectric.buildActivity(RegMainActivity.class).setup().get();
		// The splash has finished signing in once it starts another activity, and nothing else
		// runs before that.
		assertTrue(TestSupport.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null));
	}

	@After
	public void tearDown() {
		System.setProperty("landalio.backend", backend);
		server.stop();
	}

	@Test
	public void registerChangePasswordLogoutAndLogInAgain() {
		openMain();
		// right menu "登录" -> login screen -> its register link; register logs in by itself
		LoginActivity login = (LoginActivity) open(menuClick(2));
		RegisterActivity register = (RegisterActivity) open(click(login, R.id.login_register_textView));
		fillRegister(register, "a@b.cn", "tom_1", "secret1", "secret1");
		// Registering finishes both itself and the login screen, and login ends with RESULT_OK, so
		// its caller sees a completed login.
		assertTrue(TestSupport.waitFor(() -> login.isFinishing() && register.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("tom_1", LoginActivity.loginData.getUid());
		assertEquals("secret1", server.userPassword("tom_1"));
		// logged in, the right menu's row 2 shows the personal page
		PersonalActivity personal = (PersonalActivity) open(menuClick(2));
		assertEquals("tom_1", ((TextView) personal.findViewById(R.id.personal_uid_textView)).getText().toString());
		// right menu "修改密码"
		ChangePasswordActivity change = (ChangePasswordActivity) open(menuClick(7));
		type(change, R.id.changePassword_orgPassword_editText, "secret1");
		type(change, R.id.changePassword_newPassword_editText, "secret2");
		type(change, R.id.changePassword_confirmNewPassword_editText, "secret2");
		change.findViewById(R.id.changePassword_submit_button).performClick();
		// The screen finishes only after the backend has accepted the change, which the stored
		// password then confirms.
		assertTrue(TestSupport.waitFor(change::isFinishing));
		assertEquals("secret2", server.userPassword("tom_1"));
		// right menu "注销", confirmed
		menuClick(8);
		TestSupport.tapDialogButton(R.string.confirm_name);
		assertTrue(TestSupport.waitFor(() -> LoginActivity.loginData == null));
		// Logging out also deletes the stored USER row.
		assertEquals(0, userRows());
		// log in again with the new password; the session got lost meanwhile ("103": sign in again, retry)
		app().setmSessionId("lost");
		LoginActivity again = (LoginActivity) open(menuClick(2));
		logIn(again, "tom_1", "secret2");
		assertTrue(TestSupport.waitFor(again::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals("tom_1", LoginActivity.loginData.getUid());
	}

	@Test
	public void registerRefusesBadInputAndATakenName() {
		register("tom_1", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = (RegisterActivity) open(click(login, R.id.login_register_textView));
		// Each row breaks one rule: the e-mail format, a name with '!', a 5-character password,
		// and a confirmation that differs. warning[i] is the toast expected for row i.
		String[][] bad = { { "not-a-mail", "tom_2", "secret1", "secret1" }, { "a@b.cn", "t!m", "secret1", "secret1" },
				{ "a@b.cn", "tom_2", "12345", "12345" }, { "a@b.cn", "tom_2", "secret1", "secret9" } };
		int[] warning = { R.string.register_email_format_error_str, R.string.user_register_userName_empty_warning_str,
				R.string.user_register_password_empty_warning_str, R.string.user_register_diffrent_password_warning_str };
		for (int i = 0; i < bad.length; i++) {
			fillRegister(register, bad[i][0], bad[i][1], bad[i][2], bad[i][3]);
			// These checks run before any request, so the toast is read at once, without waiting.
			assertEquals(register.getString(warning[i]), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused forms reached the server.
		assertNull(server.userPassword("tom_2"));
		// "101": the name is taken, the stored password stays
		fillRegister(register, "c@d.cn", "tom_1", "other11", "other11");
		String taken = register.getString(R.string.register_userUnuseless_str);
		// A taken name is known only from the backend's reply, so the toast is awaited, the
		// register screen stays open and the old password is kept.
		assertTrue(TestSupport.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());
		assertEquals("secret1", server.userPassword("tom_1"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		register("tom_1", "secret1");
		// register's automatic login set loginData, so it is cleared to show that a failed login
		// leaves it null.
		LoginActivity.loginData = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "tom_1", "");
		// An empty password is refused locally with an immediate toast; the wrong one needs the
		// server, hence the wait.
		assertEquals(login.getString(R.string.login_empty_warning_str), ShadowToast.getTextOfLatestToast());
		logIn(login, "tom_1", "wrong99");
		String failed = login.getString(R.string.login_failed_str);
		assertTrue(TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertNull(LoginActivity.loginData);
	}

	@Test
	public void restartRestoresTheUserAndMainScreenLogsOut() {
		register("tom_1", "secret1");
		// the stored uid is encrypted; a restarted app (no loginData yet) reads it back on start
		Cursor c = new UooDataBaseHelper(RuntimeEnvironment.getApplication()).queryAll("USER");
		// The UID column is found by name, and its stored value must differ from the plain user
		// name.
		assertNotEquals("tom_1", c.getString(c.getColumnIndex("UID")));
		c.close();
		LoginActivity.loginData = null;
		openMain();
		// loginData becomes non-null only once the main screen has read the stored row back;
		// isbSystemUser must then be true.
		assertTrue(TestSupport.waitFor(() -> LoginActivity.loginData != null));
		assertEquals("tom_1", LoginActivity.loginData.getUid());
		assertTrue(LoginActivity.loginData.isbSystemUser());
		// the main screen's 退出登录, confirmed
		main.findViewById(R.id.keywordsAnalyse_handwriting_imageButton).performClick();
		// The typed sentence reaches the same logout as the menu does, including the confirm
		// dialog.
		type(main, R.id.keywordsAnalyse_sound_editText, "退出登录");
		main.findViewById(R.id.keywordsAnalyse_send_button).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TestSupport.tapDialogButton(R.string.confirm_name);
		assertTrue(TestSupport.waitFor(() -> LoginActivity.loginData == null));
		assertEquals(0, userRows());
	}

	@Test
	public void forgottenPasswordIsMailedToAKnownAddress() {
		register("tom_1", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ForgetPasswordActivity forget = (ForgetPasswordActivity) open(click(login, R.id.login_forgetPassword_textView));
		type(forget, R.id.forgetPass_email_editText, "nobody@b.cn");
		forget.findViewById(R.id.topRightButton).performClick();
		String failed = forget.getString(R.string.forgetPassword_find_failed_str);
		assertTrue(TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		type(forget, R.id.forgetPass_email_editText, "a@b.cn");
		forget.findViewById(R.id.topRightButton).performClick();
		assertTrue(TestSupport.waitFor(forget::isFinishing));
		assertEquals("[a@b.cn]", server.mails().toString());
	}

	/** Registers (e-mail a@b.cn) through the login screen's register link and waits for its automatic login. */
	private void register(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = (RegisterActivity) open(click(login, R.id.login_register_textView));
		fillRegister(register, "a@b.cn", name, password, password);
		// Only the login screen is awaited, because a successful register also finishes it.
		assertTrue(TestSupport.waitFor(login::isFinishing));
	}

	private void openMain() {
		main = Robolectric.buildActivity(KeyWordsAnalyseActivity.class).setup().get();
		// Polls the private mIsSendDeviceId field by reflection until it reads false before the
		// test goes on.
		TestSupport.waitFor(() -> !(Boolean) ReflectionHelpers.getField(main, "mIsSendDeviceId"));
	}

	/** Taps a row of the main screen's right menu and returns the screen it starts (or null). */
	private Intent menuClick(int row) {
		SampleListFragmentRight menu = (SampleListFragmentRight) main.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame_two);
		ListView list = menu.getListView();
		// performItemClick uses row as both position and id and runs the list's item click
		// handling; the next started intent is null when the row opens no screen.
		list.performItemClick(null, row, row);
		return shadowOf(main).getNextStartedActivity();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Activity open(Intent intent) {
		try {
			// Builds whichever activity the intent names and passes the intent on, so its extras
			// reach the screen; a null intent throws NullPointerException here.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void fillRegister(RegisterActivity r, String email, String name, String password, String confirm) {
		type(r, R.id.register_email_editText, email);
		type(r, R.id.register_userName_editText, name);
		type(r, R.id.register_password_editText, password);
		type(r, R.id.register_confirm_password_editText, confirm);
		// topRightButton submits the form after all four fields are set.
		r.findViewById(R.id.topRightButton).performClick();
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.login_userName_editText, name);
		type(login, R.id.login_password_editText, password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	private static int userRows() {
		// Counts the USER rows, which logout must bring to 0.
		Cursor c = new UooDataBaseHelper(RuntimeEnvironment.getApplication()).queryAll("USER");
		int n = c.getCount();
		c.close();
		return n;
	}
}
