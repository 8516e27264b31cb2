package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for afinal's FinalHttp: runs each request with the Apache HttpClient on a worker thread
 * and reports to the AjaxCallBack on the main thread. Only post and download are here.
 */
public class FinalHttp {

	private static final int TIMEOUT_MS = 15000;
	private static final long LOADING_INTERVAL_MS = 1000;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Posts the entity and hands the reply body (UTF-8 unless the reply names a charset) to onSuccess. */
	public void post(final String url, final HttpEntity entity, final String contentType,
			final AjaxCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient client = newClient();
				try {
					HttpPost post = new HttpPost(url);
					if (entity != null) {
						post.setEntity(entity);
					}
					if (contentType != null) {
						post.setHeader("Content-Type", contentType);
					}
					HttpResponse response = execute(client, post);
					final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (Throwable t) {
					fail(callBack, t);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/** Saves the reply body of a GET to target and hands the file to onSuccess. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient client = newClient();
				final File file = new File(target);
				try {
					HttpResponse response = execute(client, new HttpGet(url));
					HttpEntity entity = response.getEntity();
					final long count = entity.getContentLength();
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					long lastReport = 0;
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= LOADING_INTERVAL_MS) {
								lastReport = now;
								loading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(callBack, count, current);
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (Throwable t) {
					file.delete();
					fail(callBack, t);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	private static DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		return client;
	}

	/** Runs the request; a status other than 2xx is thrown as an HttpResponseException. */
	private static HttpResponse execute(DefaultHttpClient client, HttpUriRequest request) throws Exception {
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		return response;
	}

	private static void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void fail(final AjaxCallBack<?> callBack, final Throwable t) {
		final String msg = t.getMessage() != null ? t.getMessage() : t.toString();
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}
}
