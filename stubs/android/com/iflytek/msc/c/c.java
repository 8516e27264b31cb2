package com.iflytek.msc.c;

import android.content.Context;
import android.os.SystemClock;

import com.iflytek.speech.SpeechError;

/**
 * Stand-in for the iFlytek speech SDK's session runner, the base of the listening session
 * com.iflytek.msc.b.c. f() starts a worker thread that calls a() again and again, one step for the
 * current state, until the state is idle. A step that throws ends the session with that error.
 * d() moves to exiting; the exiting step calls the end hook b(), which returns to idle.
 */
public abstract class c
{
	/** Session states. */
	public enum a
	{
		idle, init, start, recording, stoprecord, waitresult, exiting
	}

	public static final int ERROR_TIMEOUT = 10114;
	public static final int ERROR_UNKNOWN = 20999;

	/** Current state. */
	protected volatile a e_2 = a.idle;
	/** Cancelled by c(). */
	protected volatile boolean d_2 = false;
	/** Error that ended the session, null on success. */
	protected volatile SpeechError h_2 = null;
	protected Context c_2;
	/** Raw mode: results are passed on as plain text, unparsed. */
	protected boolean b_3 = false;
	/** Speech timeout in ms (recording stops after it). */
	protected int a_3 = 20000;
	/** Time of the last result, or of the start of waiting for one. */
	protected volatile long f = 0;
	/** Result wait timeout in ms. */
	protected int g = 20000;

	private com.iflytek.b.a mParams = new com.iflytek.b.a(null);

	public c(Context context)
	{
		c_2 = context;
	}

	/** One step of the loop; the base runs the end hook when exiting. */
	protected void a() throws Exception
	{
		if (e_2 == a.exiting)
		{
			b();
		}
	}

	/** Moves to state; once exiting, only idle can follow. */
	protected synchronized void a(a state)
	{
		if (e_2 == a.exiting && state != a.idle)
		{
			return;
		}
		if (state == a.waitresult)
		{
			f = SystemClock.elapsedRealtime();
		}
		e_2 = state;
	}

	/** Sets the session parameters ("key=value,..."). */
	public void a(String params)
	{
		mParams = new com.iflytek.b.a(params);
	}

	public com.iflytek.b.a e()
	{
		return mParams;
	}

	/** Fails with a timeout when more than timeout ms have passed since since. */
	protected void a(long since, int timeout) throws SpeechError
	{
		if (SystemClock.elapsedRealtime() - since > timeout)
		{
			throw new SpeechError(ERROR_TIMEOUT, "timeout");
		}
	}

	/** Starts the session on a worker thread. */
	public synchronized void f()
	{
		if (e_2 != a.idle)
		{
			return;
		}
		d_2 = false;
		h_2 = null;
		g();
		e_2 = a.init;
		new Thread("msc-session")
		{
			@Override
			public void run()
			{
				while (e_2 != a.idle)
				{
					try
					{
						c.this.a();
					}
					catch (Exception e)
					{
						if (e_2 == a.exiting)
						{
							a(a.idle);
						}
						else
						{
							h_2 = e instanceof SpeechError ? (SpeechError) e : new SpeechError(ERROR_UNKNOWN, String.valueOf(e));
							d();
						}
					}
				}
			}
		}.start();
	}

	/** Ends the session: the next step runs the end hook. */
	public synchronized void d()
	{
		if (e_2 != a.idle)
		{
			a(a.exiting);
		}
	}

	/** End hook, run on the worker thread while exiting; leaves the session idle. */
	protected void b()
	{
		a(a.idle);
	}

	/** Cancels the session. */
	public synchronized void c()
	{
		if (e_2 != a.idle)
		{
			d_2 = true;
			d();
		}
	}

	/** Sets the defaults for a new session. */
	protected void g()
	{
		g = 20000;
	}
}
