/*
 * Drives one speech recognition session through the states init, start, recording, stoprecord and
 * waitresult, running one step each time a() is called and then calling super.a(). Audio reaches
 * pendingAudio from the recorder callback a(byte[], int) or from a(byte[]). b(boolean) moves one
 * chunk at a time into sentAudio and feeds it to cloudSession, and a VAD end point or the speech
 * timeout ends recording through k(). r() polls cloudSession and passes any result to m() on the
 * grammar path or to a(boolean) otherwise. When the session ends, b() releases the recorder,
 * copies the traffic counters into the static n and o, and reports the outcome to cloudSession and
 * the listener.
 */
package com.iflytek.msc.b;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.b.d;
import com.iflytek.msc.a.h;
import com.iflytek.msc.a.i;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.f;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs one listening session as a state loop. Each call to a() runs the step for the current
 * state. Audio waits in pendingAudio and moves to sentAudio once it has been passed to
 * cloudSession.
 */
public class c extends com.iflytek.msc.c.c implements com.iflytek.a.b.a {
  // 上行流量
  public static int n = 0;
  // 下行流量
  public static int o = 0;

  // 识别监听器
  protected volatile f listener = null;
  // 录音开始时间
  protected long recordStartTime = 0;
  // 是否使用VAD
  protected boolean vadEnabled = true;
  /**
   * Shared by every step: a_() opens it, a(byte[], boolean) feeds it, r() polls it, b_() calls c()
   * on it once the audio runs out, and b() ends it with an outcome string.
   */
  protected b cloudSession = new b();
  // 录音机
  protected com.iflytek.a.b recorder = null;
  // 场景
  protected String scene = null;
  // 语法
  protected String grammar = null;

  // 待处理的音频队列
  protected ConcurrentLinkedQueue <byte[]> pendingAudio = null;
  // 已处理的音频队列
  protected ConcurrentLinkedQueue <byte[]> sentAudio = null;

  public c(Context context) {
    super(context);
    pendingAudio = new ConcurrentLinkedQueue <byte[]>();
    sentAudio = new ConcurrentLinkedQueue <byte[]>();
  }

  /**
   * pendingAudio is the caller's own queue, so chunks the caller adds to it are sent as well. Only
   * sentAudio is created here.
   */
  public c(
      ConcurrentLinkedQueue <byte[]> externalAudioQueue, Context context) {
    super(context);
    sentAudio = new ConcurrentLinkedQueue <byte[]>();
    pendingAudio = externalAudioQueue;
  }

  /**
   * Stores the time in f, then takes the grammar path m(), which always ends the session, or
   * a(isEndResult), which ends it only when close ends up true.
   */
  private void c(boolean isEndResult) throws SpeechError,
      UnsupportedEncodingException {
    f = SystemClock.elapsedRealtime();

    if (this.s())
      m();
    else
      a(isEndResult);
  }

  /**
   * Statuses other than hasResult and resultOver do nothing, so the calling step simply runs again
   * on the next pass. resultOver passes true so the result closes the session.
   */
  private void r() throws SpeechError, UnsupportedEncodingException {
    b.a status = cloudSession.h();
    switch (status) {
      case hasResult:
        c(false);
        break;

      case resultOver:
        c(true);
        break;

      default:
        break;
    }
  }

  /**
   * True when a grammar was passed to a(String, String, String, f) or when e().b("grt") is true.
   */
  private boolean s() {
    return (!TextUtils.isEmpty(grammar) || e().b("grt"));
  }

  /**
   * The field is set to null after a() is called, so repeat calls from b_(), p() and b() do
   * nothing.
   */
  private void t() {
    if (recorder != null) {
      recorder.a();
      recorder = null;
    }
  }

  @Override
  protected void a() throws Exception {
    // States not listed here, such as idle or exiting, run no step, but super.a() still runs.
    if (e_2 == com.iflytek.msc.c.c.a.init) {
      this.n();
    } else if (e_2 == com.iflytek.msc.c.c.a.start) {
      this.a_();
    } else if (e_2 == com.iflytek.msc.c.c.a.recording) {
      o();
    } else if (e_2 == com.iflytek.msc.c.c.a.stoprecord) {
      b_();
    } else if (e_2 == com.iflytek.msc.c.c.a.waitresult) {
      p();
    }

    super.a();
  }

  /**
   * The error is kept in h_2 before d() runs, so b() reports it as "error" plus its code and
   * passes it to the listener.
   */
  @Override
  public void a(SpeechError error) {
    this.h_2 = error;
    this.d();
  }

  /**
   * Example: a null scene and a null grammar make scene "sms", which g() turns into VAD on and a
   * 30000 ms default timeout. The params are applied before f() starts the session.
   */
  public synchronized void a(String scene, String params, String grammar,
      f listener) {
    this.listener = listener;
    if (TextUtils.isEmpty(scene) && TextUtils.isEmpty(grammar))
      scene = "sms";
    this.scene = scene;
    this.a(params);
    this.grammar = grammar;
    h.a("startListening called");
    this.f();
  }

  /**
   * The text is decoded from cloudSession.g() as UTF-8. close becomes true when i.a is true or
   * when the parsed result holds any semanteme entry. When b_3 is set, the raw text list from l()
   * is sent instead of the parsed result.
   */
  public void a(boolean close) throws SpeechError,
      UnsupportedEncodingException {
    RecognizerResult ret = new RecognizerResult();
    ret.text = i.c(cloudSession.g(), "utf-8");
    i.a(ret, cloudSession.g(), "utf-8");
    close = close || i.a || (ret.semanteme.size() > 0);

    if (listener != null && e_2 != com.iflytek.msc.c.c.a.exiting) {
      if (false == b_3) {

        ArrayList <RecognizerResult> resultlist = new ArrayList <RecognizerResult>();

        resultlist.add(ret);
        listener.a(resultlist, close);
      } else {
        ArrayList <RecognizerResult> jlist = this.l();
        listener.a(jlist, close);
      }
    }

    if (close)
      this.d();
  }

  /**
   * Null and empty chunks are dropped, so b(boolean) never feeds an empty array.
   */
  public void a(byte[] data) {
    if (data != null && data.length != 0) {
      pendingAudio.add(data);
    }
  }

  /**
   * The first dataLen bytes are copied into a new array, so the queued chunk does not share the
   * caller's buffer. Audio that arrives while the session is exiting is discarded.
   */
  @Override
  public void a(byte[] data, int dataLen) {
    if (dataLen > 0) {
      if (e_2 != com.iflytek.msc.c.c.a.exiting) {
        byte[] buffer = new byte[dataLen];
        System.arraycopy(data, 0, buffer, 0, buffer.length);
        this.a(buffer);
      }
    }
  }

  /**
   * With VAD on, an end point from cloudSession.d() stops recording through k(). Otherwise the
   * volume from cloudSession.e() is passed to the listener and the time the call took is logged.
   */
  protected void a(byte[] audio, boolean useVad)
      throws SpeechError {
    long before = System.currentTimeMillis();
    cloudSession.a(audio, audio.length);

    if (useVad) {
      if (cloudSession.d()) {
        h.a("VadCheck Time: Vad End Point");
        k();
      } else {
        int volume = cloudSession.e();
        b(audio, volume);

        // 输出计算时间
        long after = System.currentTimeMillis();
        h.a("VadCheck Time:" + (after - before) + " Volume=" + volume);
      }

    }
  }

  /**
   * The recorder only starts if the session is not exiting. recordStartTime marks the start time
   * for the speech timeout checked in o().
   */
  void a_() throws SpeechError, IOException, InterruptedException {
    // 启动录音机
    h.a("start  record");
    recorder = new com.iflytek.a.b(SpeechConfig.a(),
        SpeechConfig.b());
    // The recorder object is always created, but it starts with this class as its callback only
    // when the session is not exiting.
    if (e_2 != com.iflytek.msc.c.c.a.exiting) {
      recorder.a(this);
    }
    // 初始化参数
    recordStartTime = SystemClock.elapsedRealtime();
    // The cloud session opens after the recorder has started. Chunks recorded before it opens wait
    // in pendingAudio and are sent in the recording state.
    cloudSession.a(c_2, scene, e(), grammar, vadEnabled);
    if (e_2 != com.iflytek.msc.c.c.a.exiting && listener != null) {
      listener.b();
    }
    this.a(com.iflytek.msc.c.c.a.recording);
  }

  @Override
  protected void b() {
    h.a("onSessionEnd");
    this.t();

    // n and o are static, so after a session ends they hold its upflow and downflow for every
    // instance.
    n = cloudSession.b("upflow");
    o = cloudSession.b("downflow");

    // When more than one applies, abort wins over error, and error wins over success.
    if (d_2) {
      cloudSession.a("user abort");
    } else if (h_2 != null) {
      cloudSession.a("error" + h_2.getErrorCode());
    } else {
      cloudSession.a("success");
    }
    // The state is set to idle before the listener is told the session has ended.
    this.a(com.iflytek.msc.c.c.a.idle);

    if (listener != null) {
      if (d_2) {
        h.a("RecognizerListener#onCancel");
        listener.c();
      } else {
        h.a("RecognizerListener#onEnd");
        listener.a(h_2);
      }
    }

    super.b();
  }

  public void b(byte[] audio, int volume) {
    if (this.listener != null && e_2 != com.iflytek.msc.c.c.a.exiting)
      this.listener.a(volume);
  }

  /**
   * Returns false and sends nothing when the queue is empty. The chunk goes into sentAudio before
   * it is fed, so it is kept there even if the feed throws.
   */
  public boolean b(boolean useVad) throws SpeechError {

    if (pendingAudio.size() == 0) {
      return false;
    }

    byte[] data = pendingAudio.poll();
    sentAudio.add(data);
    a(data, useVad);
    return true;
  }

  /**
   * 从录音队列中持续发送音频
   */
  void b_() throws SpeechError, IOException, InterruptedException {
    // Recording has already stopped. Leftover audio drains one chunk per pass; the first empty
    // pass calls cloudSession.c() and moves to waitresult.
    this.t();

    // 录音结束，继续发送队列中的录音数据， 一旦数据发送结束，等待服务器结果
    if (b(true)) {
      // 有数据，继续
    } else {
      // Runs once, because the state changes to waitresult straight after.
      cloudSession.c();
      this.a(com.iflytek.msc.c.c.a.waitresult);
      // 录音结束，开始等待服务器结果
    }
  }

  /**
   * The recorder is stopped but the field stays set; t() clears it later.
   */
  @Override
  public void c() {
    if (recorder != null) {
      recorder.a();
    }
    super.c();
  }

  /**
   * Example: scene "music" gives vadEnabled false and a 20000 ms timeout, unless a
   * "speech_timeout" parameter overrides it.
   */
  @Override
  protected void g() {
    // 更新VAD设置
    vadEnabled = true;

    // 计算所有动作允许的最大超时时间
    if (!TextUtils.isEmpty(scene) && scene.contains("sms")) {
      vadEnabled = true;
      // 短信界面语音输入的说话时长由参数设定，默认为30秒
      a_3 = 30000;
    } else {
      vadEnabled = false;
      a_3 = 20000;
    }
    a_3 = e().a(
        "speech_timeout", a_3);
    h.a("mSpeechTimeOut=" + a_3);
    super.g();
  }

  /**
   * Drains everything still pending into sentAudio and returns it, which then holds all chunks in
   * the order they were sent.
   */
  public ConcurrentLinkedQueue <byte[]> i() {
    // pendingAudio is empty afterwards. The returned queue is the live sentAudio field, so later
    // sends still add to it.
    byte[] data = null;
    while ((data = pendingAudio.poll()) != null) {
      sentAudio.add(data);
    }

    return sentAudio;
  }

  /**
   * Synchronized with a(String, String, String, f). Returns false and changes nothing outside the
   * recording state. After the switch to stoprecord, b_() sends any audio still queued.
   */
  public synchronized boolean j() {
    if (e_2 != com.iflytek.msc.c.c.a.recording) {
      h.a("endRecognize fail  status is :" + e_2);
      return false;
    } else {
      if (recorder != null) {
        recorder.a();
      }
      this.a(com.iflytek.msc.c.c.a.stoprecord);
      return true;
    }
  }

  /**
   * After the first call moves the state to stoprecord, later calls from a VAD end point or the
   * timeout do nothing, so listener.a() fires once.
   */
  public void k() {
    if (com.iflytek.msc.c.c.a.recording == e_2) {
      this.j();

      if (listener != null)
        listener.a();
    }
  }

  /**
   * Returns an empty list when cloudSession.g() is null.
   */
  public ArrayList <RecognizerResult> l() {
    ArrayList <RecognizerResult> list = new ArrayList <RecognizerResult>();

    try {
      RecognizerResult loc = new RecognizerResult();
      if (null != cloudSession.g()) {
        loc.text = new String(cloudSession.g(), "utf-8");
        list.add(loc);
      }
    } catch (UnsupportedEncodingException e) {
      // A decoding failure prints the stack trace and returns the list as it stands, which is
      // empty.
      e.printStackTrace();
    }

    return list;
  }

  /**
   * The grammar path always closes the session: close is passed as true, and d() runs even when
   * there is no listener.
   */
  public void m() throws SpeechError,
      UnsupportedEncodingException {
    if (listener != null && e_2 != com.iflytek.msc.c.c.a.exiting) {
      if (false == b_3) {
        ArrayList <RecognizerResult> list = null;
        // Which parser handles the bytes depends on d.a(e()).
        if (d.a(e())) {
          list = i.b(cloudSession.g(), "utf-8");
        } else {
          list = i.a(cloudSession.g(), "utf-8");
        }
        listener.a(list, true);
      } else {
        ArrayList <RecognizerResult> list = this.l();
        listener.a(list, true);
      }
    }

    this.d();
  }

  void n() throws SpeechError, IOException {
    h.a("start connecting");
    if (d.a(e()) == false) {
      com.iflytek.msc.a.c.a(c_2);
    }

    b
        .a(c_2, com.iflytek.speech.b.d()
            .getInitParam());
    // Moving to start makes the next a() call open the recorder in a_().
    this.a(com.iflytek.msc.c.c.a.start);
  }

  /**
   * Feeds one chunk per pass and sleeps 20 ms when none is queued. Example: scene "sms" with no
   * speech_timeout stops recording 30000 ms after recordStartTime.
   */
  void o() throws SpeechError, IOException, InterruptedException {
    // Results are polled only after a chunk has been sent and cloudSession.f() is true. An empty
    // queue waits 20 ms so the loop does not spin.
    if (b(true)) {
      if (cloudSession.f())
        r();

    } else {
      // 缺省，等待
      Thread.sleep(20);
    }

    // 录音超时则结束录音
    if (SystemClock.elapsedRealtime() - recordStartTime > a_3) {
      // The timeout check runs on every pass, whether or not a chunk was sent.
      this.k();
    }
  }

  void p() throws SpeechError, InterruptedException,
      UnsupportedEncodingException {
    this.t();

    // 录音结束，开始等待服务器结果
    r();

    // 缺省，等待
    if (e_2 == com.iflytek.msc.c.c.a.waitresult)
      Thread.sleep(100);

    a(f, g);
  }
}
