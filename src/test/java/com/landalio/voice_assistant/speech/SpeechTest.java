/*
 * Exercises the main screen's voice path end to end. A voice button opens a dialog, the test types
 * the sentence into its edit field and presses the positive button, and the text reaches the same
 * conversation list as typed input. Replies are read from list rows through bubble, and spoken
 * text through SynthesizerPlayer.getLastText. VoiceProces.ListenToMe is also called directly with
 * a recording Handler to check the messages sent on cancel, on silence and for punctuation. The
 * media tests register track info with ShadowMediaPlayer and read MusicService's player by
 * reflection.
 */
package com.landalio.voice_assistant.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.almefen.kdxf.KdxfConst;
import com.almefen.kdxf.VoiceProces;
import com.almefen.kdxf.VoiceToTextOption;
import com.iflytek.speech.SynthesizerPlayer;
import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.utils.MusicService;

import io.vov.vitamio.demo.VideoViewDemo;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's voice input (dialog -> com.iflytek.msc.b.c session), spoken replies, music and video. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	/**
	 * Shared by all tests of the class, from startBackend before the first to stopBackend after
	 * the last.
	 */
	private static BackendServer server;
	private KeyWordsAnalyseActivity activity;

	@BeforeClass
	public static void startBackend() {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void openScreen() throws Exception {
		// A new main screen for every test, so row counts and the silence state start fresh.
		activity = TestSupport.openMainScreen();
	}

	@Test
	public void saidSentenceGetsTheTypedAnswerAndItIsSpoken() {
		say("你好，你是谁");
		assertTrue(TestSupport.waitFor(() -> bubble(1).startsWith("你好，我是语音助手")));
		// bubble(2) is the question row just above the answer, holding the sentence as said.
		assertEquals("你好，你是谁", bubble(2));
		String spokenAnswer = bubble(1);
		// The reply is spoken unless the screen is silenced, so the last synthesized text equals
		// the newest answer.
		assertEquals(spokenAnswer, SynthesizerPlayer.getLastText());

		// Typing the same question must add exactly two rows. After that, bubble(4) is the earlier
		// voiced question and bubble(2) the typed one, and both must match, as must the answers.
		int rows = rows().getChildCount();
		type("你好，你是谁");
		assertTrue(TestSupport.waitFor(() -> rows().getChildCount() == rows + 2 && bubble(1).length() > 0));
		assertEquals(bubble(4), bubble(2));
		assertEquals(spokenAnswer, bubble(1));
	}

	@Test
	public void silencedScreenSpeaksNoReply() {
		// The silence button is pressed before the question, and the last spoken text taken before
		// it must be unchanged once the answer has arrived.
		activity.findViewById(R.id.keywordsAnalyse_voiceSilence_imageButton).performClick();
		String before = SynthesizerPlayer.getLastText();
		type("你好");
		assertTrue(TestSupport.waitFor(() -> bubble(1).startsWith("你好，我是语音助手")));
		assertEquals(before, SynthesizerPlayer.getLastText());
	}

	@Test
	public void cancelledOrSilentListeningGivesNoText() {
		List<Message> got = new ArrayList<Message>();
		Handler handler = recorder(got);
		// cancelled before speaking
		VoiceProces.ListenToMe(activity, new VoiceToTextOption("vsearch"), handler, 77);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		// cancelled while the sentence is still being heard
		VoiceProces.ListenToMe(activity, new VoiceToTextOption("vsearch"), handler, 77);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(android.R.id.edit)).setText(new String(new char[300]).replace('\0', '说'));
		dialog.findViewById(android.R.id.button1).performClick();
		dialog.findViewById(android.R.id.button2).performClick();
		// Two cancelled runs give four messages in total. Each must be
		// Distinguish_Handle_Result_Dismiss or code 77 with an empty string, so a cancel never
		// yields text.
		assertTrue(TestSupport.waitFor(() -> got.size() == 4));
		for (Message m : got) {
			assertTrue(m.what == KdxfConst.Distinguish_Handle_Result_Dismiss || (m.what == 77 && "".equals(m.obj)));
		}
		// nothing said: the session ends with an error, no text
		got.clear();
		// No request code and an untouched edit field: pressing the positive button must give
		// exactly one Distinguish_Handle_Result_Failure with a null obj.
		VoiceProces.ListenToMe(activity, new VoiceToTextOption("vsearch"), handler);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertTrue(TestSupport.waitFor(() -> got.size() == 1));
		assertEquals(KdxfConst.Distinguish_Handle_Result_Failure, got.get(0).what);
		assertEquals(null, got.get(0).obj);
	}

	@Test
	public void voiceSearchDropsFullStopsOtherEnginesKeepThem() {
		List<Message> got = new ArrayList<Message>();
		Handler handler = recorder(got);
		// vsearch strips the trailing '。' and sends Distinguish_Handle_Result_Complete. asr keeps
		// the mark, so the same sentence yields two different texts.
		VoiceProces.ListenToMe(activity, new VoiceToTextOption("vsearch"), handler);
		speak("附近的银行。");
		assertTrue(TestSupport.waitFor(() -> got.size() == 1));
		assertEquals(KdxfConst.Distinguish_Handle_Result_Complete, got.get(0).what);
		assertEquals("附近的银行", got.get(0).obj);
		VoiceProces.ListenToMe(activity, new VoiceToTextOption("asr"), handler);
		speak("附近的银行。");
		assertTrue(TestSupport.waitFor(() -> got.size() == 2));
		assertEquals("附近的银行。", got.get(1).obj);
	}

	@Test
	public void playAudioStartsTheFirstTrackPausesAndNextPlaysTheSecond() {
		// ShadowMediaPlayer looks up media info by the exact data source, so both URLs are
		// registered before playback. MediaInfo(600000, 10) gives each track a 600000 ms duration
		// and a 10 ms preparation delay.
		String head = System.getProperty("landalio.backend") + "travelservice/uploads/audio/";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(head + "news1.wav"), new ShadowMediaPlayer.MediaInfo(600000, 10));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(head + "news2.wav"), new ShadowMediaPlayer.MediaInfo(600000, 10));
		say("我想听新闻");
		assertTrue(TestSupport.waitFor(() -> playing(head + "news1.wav")));
		assertTrue(bubble(1).contains("早间新闻"));
		// The newest row holds the player controls; pause and then next are pressed on that same
		// row.
		View row = rows().getChildAt(rows().getChildCount() - 1);
		row.findViewById(R.id.listitem_soundSearch_content_stopAndStart_imageButton).performClick();
		assertTrue(TestSupport.waitFor(() -> !player().isPlaying()));
		row.findViewById(R.id.listitem_soundSearch_content_next_imageButton).performClick();
		assertTrue(TestSupport.waitFor(() -> playing(head + "news2.wav")));
		assertTrue(bubble(1).contains("晚间新闻"));
	}

	@Test
	public void playVideoOpensThePlayerOnTheServedAddress() {
		say("看个电影");
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the polled value is kept in a
		// one-element array the lambda can write to.
		assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(VideoViewDemo.class.getName(), next[0].getComponent().getClassName());
		VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class, next[0]).setup().get();
		// The VideoView is taken as the first child of the player's content view.
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(System.getProperty("landalio.backend") + "travelservice/uploads/video/trailer.wav", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	private boolean playing(String url) {
		MediaPlayer mp = player();
		// Counts as playing only when the player exists, reports playing, and its shadow's data
		// source equals the URL's data source.
		return mp != null && mp.isPlaying() && DataSource.toDataSource(url).equals(shadowOf(mp).getDataSource());
	}

	private MediaPlayer player() {
		// musicService is a private field read by reflection; when it is null, no player is
		// reported and playing gives false.
		MusicService music = ReflectionHelpers.getField(activity, "musicService");
		return music == null ? null : music.mMediaPlayer;
	}

	/** Presses the screen's voice button and says the sentence into the dialog. */
	private void say(String sentence) {
		activity.findViewById(R.id.keywordsAnalyse_pushSound_textView).performClick();
		speak(sentence);
	}

	private void speak(String sentence) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		((TextView) dialog.findViewById(android.R.id.edit)).setText(sentence);
		dialog.findViewById(android.R.id.button1).performClick();
		// The dialog closes asynchronously after the positive button, so the test waits before the
		// next step reads getLatestDialog.
		assertTrue(TestSupport.waitFor(() -> !dialog.isShowing()));
		assertFalse(dialog.isShowing());
	}

	private void type(String sentence) {
		// Typing goes through the handwriting button, the edit field and the send button, the same
		// steps a user takes.
		activity.findViewById(R.id.keywordsAnalyse_handwriting_imageButton).performClick();
		((TextView) activity.findViewById(R.id.keywordsAnalyse_sound_editText)).setText(sentence);
		activity.findViewById(R.id.keywordsAnalyse_send_button).performClick();
	}

	private static Handler recorder(final List<Message> got) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the Looper recycles the original
				// once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
	}

	private ViewGroup rows() {
		return (ViewGroup) activity.findViewById(R.id.keywordsAnalyse_listView);
	}

	/** Text of the n-th conversation bubble from the end (1 = newest): the question or the answer. */
	private String bubble(int n) {
		// getChildAt returns null for an index outside the children, so with fewer than n rows
		// bubble gives "". With 3 rows, bubble(1) reads index 2.
		View row = rows().getChildAt(rows().getChildCount() - n);
		if (row == null) {
			return "";
		}
		// A row is a question when its one_relativeLayout is visible; the question text view is
		// then read, otherwise the answer text view.
		boolean question = row.findViewById(R.id.listitem_soundSearch_content_one_relativeLayout).getVisibility() == View.VISIBLE;
		return ((TextView) row.findViewById(question ? R.id.listitem_soundSearch_content_one_textView
				: R.id.listitem_soundSearch_content_textView)).getText().toString();
	}

}
