/*
 * Checks the keyword analysis on its own, without any screen: first the byte-level multi-keyword
 * matcher, then the code and up to two arguments that KeyWordsAnalysis gives for typed sentences.
 */
package com.landalio.voice_assistant.keywords_analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landalio.voice_assistant.utils.KeyWordsAnalysis;
import com.landalio.voice_assistant.utils.KeyWordsAnalysis.WordsBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main screen's sentences rest on: keyword matching and the action each sentence gives. */
@RunWith(RobolectricTestRunner.class)
public class KeyWordsAnalysisTest {

	@Test
	public void matcherFindsOverlappingKeywords() {
		// Keywords are added as bytes, each carrying itself as its output; prepare must run after
		// the last add and before any search.
		AhoCorasick tree = new AhoCorasick();
		for (String k : new String[] { "退出", "退出登录", "星座", "星座运势", "运势", "" }) {
			tree.add(k.getBytes(), k);
		}
		tree.prepare();
		List<String> found = new ArrayList<String>();
		// Results come in the order where the matches end, and 星座运势 and 运势 end at the same place,
		// so they share one result; the empty keyword yields nothing.
		Iterator<Object> it = tree.search("请退出登录再看星座运势".getBytes());
		while (it.hasNext()) {
			found.add(((SearchResult) it.next()).getOutputs().toString());
		}
		assertEquals("[[退出], [退出登录], [星座], [星座运势, 运势]]", found.toString());
		// A sentence with no keyword gives an iterator that is empty from the start.
		assertTrue(!tree.search("没有关键字".getBytes()).hasNext());
	}

	@Test
	public void sentencesGiveTheirActions() {
		// call and SMS: a number, or a contact's name around 给
		check("拨打138 0000", KeyWordsAnalysis.MAKE_CALL_CODE, "138", null);
		// For a name, the text between 给 and the call word is taken; in 拨打138 0000 above, the
		// number stops at the space.
		check("给张三打电话", KeyWordsAnalysis.MAKE_CALL_CODE, "张三", null);
		check("发短信给李四", KeyWordsAnalysis.SEND_SMS_CODE, "李四", null);
		// a keyword holding 给 itself keeps the whole name after it
		check("打给张三", KeyWordsAnalysis.MAKE_CALL_CODE, "张三", null);
		// routes start with 从 and split on 去 or 到
		check("从北京去上海怎么走", KeyWordsAnalysis.HOW_TO_WALK_CODE, "北京", "上海");
		// place words that are keywords themselves stay in the route; without 去 or 到 the route keyword splits it
		check("从人民公园到中心医院怎么走", KeyWordsAnalysis.HOW_TO_WALK_CODE, "人民公园", "中心医院");
		// Here 怎么到 both marks the route and splits it, and the code is HOW_TO_CODE rather than
		// HOW_TO_WALK_CODE.
		check("从西单怎么到火车站", KeyWordsAnalysis.HOW_TO_CODE, "西单", "火车站");
		// Without 从 there is no start, and no arguments are given.
		check("火车站怎么走", KeyWordsAnalysis.HOW_TO_WALK_CODE, null, null);
		// nearby: a known place noun, or the text after the place word
		check("附近的银行", KeyWordsAnalysis.NEARBY_CODE, null, "银行");
		// A known place noun goes in arg2, while after 周边 the rest of the text goes in arg1.
		check("周边的好吃的", KeyWordsAnalysis.PERIPHERY_CODE, "好吃的", null);
		// playing: a song name, any song, or a video for the server
		check("播放七里香", KeyWordsAnalysis.PLAY_CODE, "七里香", null);
		check("放首歌", KeyWordsAnalysis.PLAY_CODE, null, null);
		// A video request sets bVedio instead of naming a song.
		assertTrue(words("播放视频").bVedio);
		// the last keyword decides among several; named tools and screens
		check("退出登录", KeyWordsAnalysis.EXIT_LOGIN_CODE, null, null);
		// This sentence has only 退出, so it gives EXIT_CODE, where 退出登录 above gave EXIT_LOGIN_CODE.
		check("退出", KeyWordsAnalysis.EXIT_CODE, null, null);
		check("看看星座运势", KeyWordsAnalysis.CONSTELLATION_LUCK_CODE, null, null);
		check("周公解梦", KeyWordsAnalysis.CHOU_ONEIROMANCY_CODE, null, null);
		check("常用电话", KeyWordsAnalysis.USEFUL_NUMBERS_CODE, null, null);
		// A sentence with no action keyword gives NONE_ACTION_CODE and no arguments.
		check("今天天气怎么样", KeyWordsAnalysis.NONE_ACTION_CODE, null, null);
	}

	private static WordsBean words(String sentence) {
		// Each sentence gets a new analyser and is passed as bytes, together with the application
		// context.
		return new KeyWordsAnalysis().getKeyWords(RuntimeEnvironment.getApplication(), sentence.getBytes());
	}

	private static void check(String sentence, int code, String arg1, String arg2) {
		WordsBean wb = words(sentence);
		// The sentence is the failure message, so a failing case names itself.
		assertEquals(sentence, code, wb.code);
		assertEquals(sentence, arg1, wb.arg1);
		assertEquals(sentence, arg2, wb.arg2);
	}
}
