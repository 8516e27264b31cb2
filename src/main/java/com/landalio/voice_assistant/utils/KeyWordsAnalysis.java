/*
 * Turns the bytes of a spoken command into an action code and its arguments. getKeyWords builds a
 * shared Aho-Corasick matcher from the keywords.txt asset on first use, runs it over the command
 * and joins every matched keyword into one comma-prefixed list. getOptions then walks that list,
 * maps each keyword to a code with getActionByKeyWords, and fills a WordsBean through helpers that
 * pull a phone number, contact name, route ends or place text from the command. makeCall and
 * sendSms stand apart and pass a number or message to the system dialer or messaging app through
 * intents.
 */
package com.landalio.voice_assistant.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.landalio.voice_assistant.keywords_analyse.AhoCorasick;
import com.landalio.voice_assistant.keywords_analyse.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;

/**
 * 关键字分析
 */
public class KeyWordsAnalysis {
    /**
     * Static, so every instance shares it; once non-null it is never rebuilt, so a failed asset
     * read leaves it with whatever keywords were added before the failure.
     */
    private static AhoCorasick tree;

    private static final String BLANK_STR = "";
    private static final String BLANK_D_STR = " ";
    private static final String MAKE_CALL_STR = "打电话";
    private static final String CALL_STR = "呼叫";
    private static final String DAIL_STR = "拨打";
    private static final String MAKE_CALL_TO_STR = "打给";
    private static final String MAKE_CALL_D_STR = "拨电话";
    private static final String GIVE_STR = "给";
    private static final String SEND_SMS_M_STR = "发消息";
    private static final String SEND_SMS_S_STR = "发信息";
    private static final String SEND_SMS_STR = "发短信";
    private static final String NEARBY_STR = "附近";
    private static final String AROUND_STR = "周围";
    private static final String PERIPHERAL_STR = "周边";
    private static final String HOW_TO_GO_STR = "怎么去";
    /**
     * 去 and 到 are not action keywords; getDistance splits the route text on them.
     */
    private static final String GO_STR = "去";
    private static final String HOW_TO_STR = "怎么到";
    private static final String HOW_TO_WALK_STR = "怎么走";
    private static final String GO_TO_STR = "到";
    private static final String FROM_STR = "从";
    private static final String PLAY_S_STR = "放";
    private static final String PLAY_F_STR = "播";
    private static final String PLAY_D_STR = "播放";
    private static final String AUDIO_S_STR = "歌";
    private static final String AUDIO_M_STR = "音乐";
    private static final String VEDEO_STR = "视频";
    private static final String PHOTO_STR = "照片";
    private static final String PICTURE_STR = "图片";
    private static final String DAILY_TOOLS_STR = "日常工具";
    private static final String OFFICALBLOG_STR = "官方微博";
    private static final String USE_HELP_STR = "使用帮助";
    private static final String EXIT_STR = "退出";
    private static final String EXIT_TWO_STR = "退出应用";
    private static final String EXIT_THREE_STR = "退出程序";
    private static final String EXIT_FOUR_STR = "退出软件";
    private static final String EXIT_LOGIN_STR = "退出登录";
    private static final String EXIT_LOGIN_TWO_STR = "退出登陆";
    private static final String CHANGE_PASSWORD_STR = "修改密码";
    private static final String BINDING_ACOUNT_STR = "账号绑定";
    private static final String BINDING_ACOUNT_TWO_STR = "绑定账号";
    private static final String STOCK_STR = "股票";
    private static final String ONEIROMANCY_STR = "解梦";
    public static final String MENU_STR = "菜谱";
    private static final String FAMILY_MENU_STR = "家常菜谱";
    private static final String CATE_MENU_STR = "美食菜谱";
    private static final String PRESCRIPTION_STR = "偏方";
    private static final String CONSTELLATION_STR = "星座";
    private static final String LUCK_STR = "运势";
    private static final String THE_STR = "的";
    /**
     * Separator both for joining matched keywords and for splitting them again in getOptions.
     */
    private static final String COMMA_STR = ",";
    private static final String VERSION_INFO_STR = "关于";
    private static final String CLEAR_CACHE_STR = "清除缓存";
    private static final String SHARE_TO_FRIEND_STR = "分享给好友";
    public static final String USEFUL_NUMBERS_STR = "常用电话";
    public static final String ALL_MSG_STR = "短信大全";
    public static final String ALL_DISCOUNT_STR = "优惠大全";
    public static final String STOCK_QUERY_STR = "股票查询";
    public static final String CHOU_ONEIROMANCY_STR = "周公解梦";
    public static final String FOLK_PRESCRIPTION_STR = "民间偏方";
    public static final String CONSTELLATION_LUCK_STR = "星座运势";
    public static final String METTLE_STR = "美图";
    public static final String FORTUNE_TELLING_DRAW_STR = "算命抽签";
    public static final String ALL_JOKE_STR = "笑话大全";

    /**
     * The leading zeros in 00 to 07 make octal literals, but their values are still 0 to 7, so the
     * codes run from 0 to 30 without gaps.
     */
    public static final int NONE_ACTION_CODE = 00;
    public static final int MAKE_CALL_CODE = 01;
    public static final int SEND_SMS_CODE = 02;
    public static final int PERIPHERY_CODE = 03;
    public static final int AROUND_CODE = 04;
    public static final int NEARBY_CODE = 05;
    public static final int HOW_TO_GO_CODE = 06;
    public static final int HOW_TO_CODE = 07;
    public static final int HOW_TO_WALK_CODE = 8;
    public static final int PLAY_CODE = 9;
    public static final int DAILY_TOOLS_CODE = 10;
    public static final int OFFICALBLOG_CODE = 11;
    public static final int USE_HELP_CODE = 12;
    public static final int EXIT_CODE = 13;
    public static final int EXIT_LOGIN_CODE = 14;
    public static final int CHANGE_PASSWORD_CODE = 15;
    public static final int BINDING_ACOUNT_CODE = 16;
    public static final int VERSION_INFO_CODE = 17;
    public static final int CLEAR_CACHE_CODE = 18;
    public static final int SHARE_TO_FRIEND_CODE = 19;
    public static final int USEFUL_NUMBERS_CODE = 20;
    public static final int ALL_MSG_CODE = 21;
    public static final int ALL_DISCOUNT_CODE = 22;

    /**
     * Unlike the codes above these are not final, so they are not compile-time constants and
     * cannot serve as switch case labels.
     */
    public static int STOCK_QUERY_CODE = 23;
    public static int CHOU_ONEIROMANCY_CODE = 24;
    public static int MENU_CODE = 25;
    public static int FOLK_PRESCRIPTION_CODE = 26;
    public static int CONSTELLATION_LUCK_CODE = 27;
    public static int ALL_JOKE_CODE = 28;
    public static int METTLE_CODE = 29;
    public static int FORTUNE_TELLING_DRAW_CODE = 30;

    /**
     * 解析指令信息，获取关键字及其他信息
     */
    public WordsBean getKeyWords(Context context, byte[] wordsBuf) {
        // Each trimmed line of the asset is decoded as GBK, then added with bytes from the
        // platform default charset and with the line itself as output. Matching works on bytes, so
        // wordsBuf must use that same default charset for keywords to be found.
        if (tree == null) {
            tree = new AhoCorasick();
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                inputStream = context.getResources().getAssets().open("keywords.txt");
                inputStreamReader = new InputStreamReader(inputStream, "GBK");
                bufferedReader = new BufferedReader(inputStreamReader);
                String kwStr = null;
                while ((kwStr = bufferedReader.readLine()) != null) {
                    kwStr = kwStr.trim();
                    tree.add(kwStr.getBytes(), kwStr);
                }
            } catch (Exception e) {
                // Failures are only printed; the finally block still closes the streams and the
                // tree is still prepared with the patterns added so far.
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            tree.prepare();
        }
        // Each output set prints as "[a, b]"; the brackets are cut, spaces removed and a comma put
        // in front, so hits 打电话 then 张三 give ",打电话,张三". That leading comma is why getOptions finds
        // the first keyword at index 1.
        Iterator<?> it = tree.search(wordsBuf);
        StringBuffer sKeyWords = new StringBuffer();
        while (it.hasNext()) {
            SearchResult result = (SearchResult) it.next();
            Set<?> outPuts = result.getOutputs();
            if (outPuts != null) {
                String keyWords = outPuts.toString();
                keyWords = keyWords.substring(1, keyWords.length() - 1);
                sKeyWords.append(COMMA_STR);
                keyWords = keyWords.replace(BLANK_D_STR, BLANK_STR);
                sKeyWords.append(keyWords);
            }
        }
        return getOptions(sKeyWords.toString(), wordsBuf);
    }

    /**
     * Plain equality lookup: several synonyms share one code, and any string not listed yields
     * NONE_ACTION_CODE. All constants tested are distinct, so the order of the chain does not
     * change the result.
     */
    private int getActionByKeyWords(String keyWords) {
        int action = NONE_ACTION_CODE;
        if (MAKE_CALL_STR.equals(keyWords))
            action = MAKE_CALL_CODE;
        else if (CALL_STR.equals(keyWords))
            action = MAKE_CALL_CODE;
        else if (DAIL_STR.equals(keyWords))
            action = MAKE_CALL_CODE;
        else if (MAKE_CALL_D_STR.equals(keyWords))
            action = MAKE_CALL_CODE;
        else if (MAKE_CALL_TO_STR.equals(keyWords))
            action = MAKE_CALL_CODE;
        else if (SEND_SMS_STR.equals(keyWords))
            action = SEND_SMS_CODE;
        else if (SEND_SMS_S_STR.equals(keyWords))
            action = SEND_SMS_CODE;
        else if (SEND_SMS_M_STR.equals(keyWords))
            action = SEND_SMS_CODE;
        else if (PERIPHERAL_STR.equals(keyWords))
            action = PERIPHERY_CODE;
        else if (AROUND_STR.equals(keyWords))
            action = AROUND_CODE;
        else if (NEARBY_STR.equals(keyWords))
            action = NEARBY_CODE;
        else if (HOW_TO_GO_STR.equals(keyWords))
            action = HOW_TO_GO_CODE;
        else if (HOW_TO_STR.equals(keyWords))
            action = HOW_TO_CODE;
        else if (HOW_TO_WALK_STR.equals(keyWords))
            action = HOW_TO_WALK_CODE;
        else if (PLAY_D_STR.equals(keyWords))
            action = PLAY_CODE;
        else if (PLAY_F_STR.equals(keyWords))
            action = PLAY_CODE;
        else if (PLAY_S_STR.equals(keyWords))
            action = PLAY_CODE;
        else if (DAILY_TOOLS_STR.equals(keyWords))
            action = DAILY_TOOLS_CODE;
        else if (OFFICALBLOG_STR.equals(keyWords))
            action = OFFICALBLOG_CODE;
        else if (USE_HELP_STR.equals(keyWords))
            action = USE_HELP_CODE;
        else if (EXIT_STR.equals(keyWords))
            action = EXIT_CODE;
        else if (EXIT_TWO_STR.equals(keyWords))
            action = EXIT_CODE;
        else if (EXIT_THREE_STR.equals(keyWords))
            action = EXIT_CODE;
        else if (EXIT_FOUR_STR.equals(keyWords))
            action = EXIT_CODE;
        else if (EXIT_LOGIN_STR.equals(keyWords))
            action = EXIT_LOGIN_CODE;
        else if (EXIT_LOGIN_TWO_STR.equals(keyWords))
            action = EXIT_LOGIN_CODE;
        else if (CHANGE_PASSWORD_STR.equals(keyWords))
            action = CHANGE_PASSWORD_CODE;
        else if (BINDING_ACOUNT_STR.equals(keyWords))
            action = BINDING_ACOUNT_CODE;
        else if (BINDING_ACOUNT_TWO_STR.equals(keyWords))
            action = BINDING_ACOUNT_CODE;
        else if (VERSION_INFO_STR.equals(keyWords))
            action = VERSION_INFO_CODE;
        else if (CLEAR_CACHE_STR.equals(keyWords))
            action = CLEAR_CACHE_CODE;
        else if (SHARE_TO_FRIEND_STR.equals(keyWords))
            action = SHARE_TO_FRIEND_CODE;
        else if (USEFUL_NUMBERS_STR.equals(keyWords))
            action = USEFUL_NUMBERS_CODE;
        else if (ALL_MSG_STR.equals(keyWords))
            action = ALL_MSG_CODE;
        else if (ALL_DISCOUNT_STR.equals(keyWords))
            action = ALL_DISCOUNT_CODE;
        else if (STOCK_QUERY_STR.equals(keyWords))
            action = STOCK_QUERY_CODE;
        else if (STOCK_STR.equals(keyWords))
            action = STOCK_QUERY_CODE;
        else if (CHOU_ONEIROMANCY_STR.equals(keyWords))
            action = CHOU_ONEIROMANCY_CODE;
        else if (ONEIROMANCY_STR.equals(keyWords))
            action = CHOU_ONEIROMANCY_CODE;
        else if (MENU_STR.equals(keyWords))
            action = MENU_CODE;
        else if (FAMILY_MENU_STR.equals(keyWords))
            action = MENU_CODE;
        else if (CATE_MENU_STR.equals(keyWords))
            action = MENU_CODE;
        else if (FOLK_PRESCRIPTION_STR.equals(keyWords))
            action = FOLK_PRESCRIPTION_CODE;
        else if (PRESCRIPTION_STR.equals(keyWords))
            action = FOLK_PRESCRIPTION_CODE;
        else if (CONSTELLATION_LUCK_STR.equals(keyWords))
            action = CONSTELLATION_LUCK_CODE;
        else if (CONSTELLATION_STR.equals(keyWords))
            action = CONSTELLATION_LUCK_CODE;
        else if (LUCK_STR.equals(keyWords))
            action = CONSTELLATION_LUCK_CODE;
        else if (ALL_JOKE_STR.equals(keyWords))
            action = ALL_JOKE_CODE;
        else if (METTLE_STR.equals(keyWords))
            action = METTLE_CODE;
        else if (PICTURE_STR.equals(keyWords))
            action = METTLE_CODE;
        else if (PHOTO_STR.equals(keyWords))
            action = METTLE_CODE;
        else if (FORTUNE_TELLING_DRAW_STR.equals(keyWords))
            action = FORTUNE_TELLING_DRAW_CODE;

        return action;
    }


    /**
     * Keywords are handled in match order; the first branch that returns decides the result, while
     * branches that fall through let a later keyword overwrite code. Null comes back when a play
     * request fits none of the accepted shapes or when any step throws.
     */
    private WordsBean getOptions(String keyWordsStr, byte[] wordsBuf) {
        WordsBean wb = new WordsBean();
        try {
            // Element 0 is always empty because of the leading comma, so one keyword gives length
            // 2 and more give above 2. With no match the array is just "", and a bean with code 0
            // and null arguments is returned.
            String[] keyWordArray = keyWordsStr.split(COMMA_STR);
            for (String keyWords : keyWordArray) {
                if (TextUtils.isEmpty(keyWords)) {
                    continue;
                }
                wb.code = getActionByKeyWords(keyWords);
                // Digits in the text take precedence; only without them is a contact name derived.
                // The loop then continues, so a later keyword can reset code while arg1 keeps the
                // number or name.
                if (wb.code == SEND_SMS_CODE || wb.code == MAKE_CALL_CODE) {
                    wb.arg1 = getPhoneNum(wordsBuf);
                    if (TextUtils.isEmpty(wb.arg1)) {
                        getContactPerson(wb, wordsBuf, keyWords);
                    }
                } else if (wb.code == HOW_TO_CODE || wb.code == HOW_TO_GO_CODE || wb.code == HOW_TO_WALK_CODE) {
                    // Route parsing runs only when the first keyword is 从 and a second keyword
                    // exists. The route keyword marks where the route text ends, and the route
                    // is returned, so a later place keyword cannot replace its code.
                    if (keyWordArray.length > 2) {
                        if (FROM_STR.equals(keyWordArray[1])) {
                            getDistance(wb, new String(wordsBuf), keyWords);
                            return wb;
                        }
                    }
                } else if (wb.code == PLAY_CODE) {
                    String tempWordsContent = new String(wordsBuf);
                    if (!tempWordsContent.contains(PLAY_D_STR)) {
                        // Without 播放 in the text, a lone 播 or 放 yields the text minus its first
                        // occurrence; "播小星星" with only 播 matched gives "小星星".
                        if (keyWordArray.length == 2 && (PLAY_F_STR.equals(keyWordArray[1]) || PLAY_S_STR.equals(keyWordArray[1]))) {
                            wb.arg1 = tempWordsContent.replaceFirst(keyWordArray[1], BLANK_STR);
                            return wb;
                        } else if (keyWordArray.length > 2 && (PLAY_F_STR.equals(keyWordArray[1])
                                || PLAY_S_STR.equals(keyWordArray[1]))) {
                            // With 歌 or 音乐 after the play verb, only bVedio can change (when 视频
                            // appears) and arg1 stays null; any other second keyword returns null.
                            if (AUDIO_S_STR.equals(keyWordArray[2]) || AUDIO_M_STR.equals(keyWordArray[2])) {
                                if (tempWordsContent.contains(VEDEO_STR)) {
                                    wb.bVedio = true;
                                } else {
                                    if (!AUDIO_S_STR.equals(keyWordArray[2]) && !AUDIO_M_STR.equals(keyWordArray[2])) {
                                        wb.arg1 = tempWordsContent.replaceFirst(keyWordArray[1], BLANK_STR);
                                    }
                                }
                                return wb;
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        // Text holding 播放: arg1 becomes the text minus the first 播放 unless 视频
                        // appears or the second keyword is 歌 or 音乐. keyWordArray[2] is read here,
                        // so when 播放 is the only keyword the index is out of range and the catch
                        // below returns null.
                        if (tempWordsContent.contains(VEDEO_STR)) {
                            wb.bVedio = true;
                        } else {
                            if (!AUDIO_S_STR.equals(keyWordArray[2]) && !AUDIO_M_STR.equals(keyWordArray[2])) {
                                wb.arg1 = tempWordsContent.replaceFirst(PLAY_D_STR, BLANK_STR);
                            }
                        }
                        return wb;
                    }
                } else if (wb.code == AROUND_CODE || wb.code == PERIPHERY_CODE || wb.code == NEARBY_CODE) {
                    // A second keyword becomes arg2 as is and arg1 stays null; with the place
                    // keyword alone, the text after it becomes arg1.
                    if (keyWordArray.length > 2) {
                        wb.arg2 = keyWordArray[2];
                        return wb;
                    } else {
                        wb.arg1 = getAroundAddress(new String(wordsBuf), wb.code);
                    }
                } else {
                    // Any other code, NONE_ACTION_CODE included: with several keywords the loop
                    // moves on, so if nothing returns the last keyword's code stands; a single
                    // keyword returns at once.
                    if (keyWordArray.length > 2) {
                        continue;
                    } else {
                        return wb;
                    }
                }

            }
            return wb;
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return null;
    }

    /**
     * Extracts the contact name when no digits were found. "给张三打电话" and "张三打电话" both give "张三":
     * the last 给 (or -1) lies before the keyword, so every 给 and keyword is removed. "打电话给张三": the
     * text after the keyword is "给张三", and its leading 给 is dropped; "打给张三" gives "张三".
     */
    private void getContactPerson(WordsBean wb, byte[] wordsBuf, String keyWords) {
        // Decoded with the platform default charset, the same one the matcher patterns were
        // encoded with.
        String tempStr = new String(wordsBuf);
        int giveIndex = tempStr.lastIndexOf(GIVE_STR);
        int keyWordsIndex = tempStr.lastIndexOf(keyWords);
        if (giveIndex < keyWordsIndex) {
            wb.arg1 = tempStr.replace(GIVE_STR, BLANK_STR).replace(keyWords, BLANK_STR);
        } else {
            tempStr = tempStr.substring(tempStr.lastIndexOf(keyWords) + keyWords.length(), tempStr.length());
            if (tempStr.startsWith(GIVE_STR)) {
                // A 给 right after the keyword is dropped; a keyword such as 打给 holds its own 给.
                wb.arg1 = tempStr.substring(1, tempStr.length());
            } else {
                wb.arg1 = tempStr;
            }
        }
    }

    /**
     * Splits a route request into start and end. For "从A去B怎么走" one leading character is dropped
     * unchecked, the part before the last 怎么走 is "A去B", and splitting on 去 gives arg1 "A" and arg2
     * "B". "从A怎么去B" has no 去 or 到 before the keyword, so the whole remainder "A怎么去B" is split on
     * the keyword instead. Any other part count leaves both arguments null.
     */
    private void getDistance(WordsBean wb, String wordsContent, String keyWords) {
        String tempStr = wordsContent;
        tempStr = tempStr.substring(FROM_STR.length());
        // If the keyword is absent after the cut, index -1 makes substring throw, and getOptions
        // then returns null.
        int keyWordsIndex = tempStr.lastIndexOf(keyWords);
        String tempSStr = tempStr.substring(0, keyWordsIndex);
        String[] startAndEndArray = null;
        // 去 is tried before 到, so text holding both splits on 去 only; split drops trailing empty
        // parts, so "A去" yields one part and falls through to the keyword split.
        if (tempSStr.contains(GO_STR)) {
            startAndEndArray = tempSStr.split(GO_STR);
        } else if (tempSStr.contains(GO_TO_STR)) {
            startAndEndArray = tempSStr.split(GO_TO_STR);
        }
        if (startAndEndArray != null && startAndEndArray.length == 2) {
            wb.arg1 = startAndEndArray[0];
            wb.arg2 = startAndEndArray[1];
        } else {
            startAndEndArray = tempStr.split(keyWords);
            if (startAndEndArray != null && startAndEndArray.length == 2) {
                wb.arg1 = startAndEndArray[0];
                wb.arg2 = startAndEndArray[1];
            }
        }
    }

    /**
     * Collects the first unbroken run of ASCII digit bytes (48 to 57) as characters and stops at
     * the first non-digit after it, so "拨打138 12" gives "138" and text without digits gives "". In
     * UTF-8 every byte of a non-ASCII character is negative as a signed Java byte, so only real
     * digits are collected.
     */
    private String getPhoneNum(byte[] buf) {
        StringBuffer sBuffer = new StringBuffer();
        boolean numConfirm = false;
        // 48-57 数字
        for (byte b : buf) {
            if (b > 47 && b < 58) {
                sBuffer.append((char) b);
                numConfirm = true;
            } else {
                if (numConfirm == true)
                    break;
            }
        }
        return sBuffer.toString();
    }

    /**
     * Returns the text after the last place keyword, skipping a 的 right after it: in "附近的酒店"
     * placeIndex is 0 and theIndex 2, 2 plus 0 equals theIndex, so the result is "酒店"; "附近酒店" has
     * theIndex -1 and gives the same. theIndex is the first 的 in the text, so the skip applies
     * only when that first 的 follows the keyword. Other codes return null.
     */
    private String getAroundAddress(String wordsContent, int codeType) {
        int theIndex = wordsContent.indexOf(THE_STR);
        String address = null;
        int placeIndex = 0;
        switch (codeType) {
            case NEARBY_CODE:
                placeIndex = wordsContent.lastIndexOf(NEARBY_STR);
                if (NEARBY_STR.length() + placeIndex == theIndex)
                    address = wordsContent.substring(THE_STR.length() + theIndex);
                else
                    address = wordsContent.substring(NEARBY_STR.length() + placeIndex);
                break;
            case AROUND_CODE:
                placeIndex = wordsContent.lastIndexOf(AROUND_STR);
                if (AROUND_STR.length() + placeIndex == theIndex)
                    address = wordsContent.substring(THE_STR.length() + theIndex);
                else
                    address = wordsContent.substring(AROUND_STR.length() + placeIndex);
                break;
            case PERIPHERY_CODE:
                placeIndex = wordsContent.lastIndexOf(PERIPHERAL_STR);
                if (PERIPHERAL_STR.length() + placeIndex == theIndex)
                    address = wordsContent.substring(THE_STR.length() + theIndex);
                else
                    address = wordsContent.substring(PERIPHERAL_STR.length() + placeIndex);
                break;

            default:
                break;
        }
        return address;
    }

    /**
     * 拨打电话
     */
    public void makeCall(Context context, String phoneNum) {
        Intent intent = null;
        // With a number, ACTION_CALL dials it directly, which Android permits only with the
        // CALL_PHONE permission; with null or empty input, ACTION_CALL_BUTTON just opens the
        // dialer.
        if (!TextUtils.isEmpty(phoneNum)) {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        } else {
            intent = new Intent(Intent.ACTION_CALL_BUTTON);
        }
        context.startActivity(intent);
    }

    /**
     * 发送短信
     */
    public void sendSms(Context context, String toNum, String content) {
        // Opens the messaging app with recipient and body filled in through the address and
        // sms_body extras; nothing is sent until the user sends it there.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", content);
        intent.putExtra("address", toNum);
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);
    }

    /**
     * Parse result; as a non-static inner class each instance belongs to a KeyWordsAnalysis. code
     * is an action code. For calls and SMS arg1 is the number or contact; for routes arg1 and arg2
     * are start and end; for play arg1 is what to play and bVedio marks 视频 in the text; for place
     * queries arg1 is the place text or arg2 the second keyword.
     */
    public class WordsBean {
        public int code;
        public String arg1;
        public String arg2;
        // 播放视频
        public boolean bVedio;
    }
}
