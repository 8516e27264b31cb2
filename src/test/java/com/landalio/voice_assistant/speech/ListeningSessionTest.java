/*
 * Runs c.a once per case with a scene, params and grammar, and checks the exact sequence of calls
 * it makes on an f listener. Before each run, listen hands initParam to com.iflytek.speech.b.d().a
 * and the sentence to com.iflytek.a.b.say. It then turns each listener call into a label string
 * and waits until the last label starts with "end:". Every returned list therefore finishes with
 * the end call and can be compared whole.
 */
package com.landalio.voice_assistant.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.msc.b.c;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.f;
import com.landalio.voice_assistant.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The project's own listening session (com.iflytek.msc.b.c) over the recorder and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ListeningSessionTest {

	@Test
	public void speechTimeoutStopsRecordingAndOnlyTheBestCandidateIsGiven() {
		StringBuilder said = new StringBuilder("best\nother");
		// The two lines are candidates separated by a newline. In the sms scene without a grammar
		// the test expects only the first one, best, in a single results call marked last.
		List<String> events = listen("appid=1", said.toString(), "sms", null, null);
		assertEquals("[begin, endOfSpeech, results:best:true, end:null]", events.toString());
		// speech longer than speech_timeout is cut where recording stopped
		for (int i = 0; i < 100; i++) {
			said.append("0123456789");
		}
		// substring(11) skips the 10 characters of "best\nother" and the first '0', so 999 digits
		// starting at "1" are said. With speech_timeout=100 the heard text must be a non-empty
		// prefix of them.
		events = listen("appid=1", said.substring(11), "sms", "speech_timeout=100", null);
		assertEquals("endOfSpeech", events.get(1));
		// The label is "results:<text>:true", and digits contain no colon, so index 1 of the split
		// is exactly the heard text.
		String heard = events.get(2).split(":")[1];
		assertTrue(heard.length() > 0 && heard.length() < 1000 && said.substring(11).startsWith(heard));
		assertEquals("end:null", events.get(3));
	}

	@Test
	public void grammarGivesEveryCandidateAndAFailedLoginEndsWithItsError() {
		// With a grammar in the asr scene both candidates arrive in one results call, which the
		// listener joins with commas.
		assertEquals("[begin, endOfSpeech, results:best,other:true, end:null]",
				listen("appid=1", "best\nother", "asr", null, "grammar").toString());
		// A null sentence and "no app id" as initParam: the test expects no begin, only one end
		// call carrying ERROR_NOT_LOGGED_IN.
		List<String> events = listen("no app id", null, "asr", null, null);
		assertEquals("[end:" + com.iflytek.msc.b.b.ERROR_NOT_LOGGED_IN + "]", events.toString());
	}

	private static List<String> listen(String initParam, String said, String scene, String params, String grammar) {
		final List<String> events = new ArrayList<String>();
		com.iflytek.speech.b.d().a(initParam);
		com.iflytek.a.b.say(said);
		new c(RuntimeEnvironment.getApplication()).a(scene, params, grammar, new f() {
			public void b() {
				events.add("begin");
			}

			public void a(int volume) {
			}

			public void a() {
				events.add("endOfSpeech");
			}

			public void a(ArrayList<RecognizerResult> results, boolean isLast) {
				StringBuilder texts = new StringBuilder();
				for (RecognizerResult r : results) {
					// Candidates are comma-joined, so "results:best,other:true" means two results
					// in one call and "best" alone means one.
					texts.append(texts.length() > 0 ? "," : "").append(r.text);
				}
				events.add("results:" + texts + ":" + isLast);
			}

			public void a(SpeechError error) {
				events.add("end:" + (error == null ? null : error.getErrorCode()));
			}

			public void c() {
				events.add("cancel");
			}
		});
		// assertTrue fails the test when waitFor gives false, so a run that never reaches its end
		// call is not returned as a partial list.
		assertTrue(TestSupport.waitFor(() -> events.size() > 0 && events.get(events.size() - 1).startsWith("end:")));
		return events;
	}
}
