/*
 * Sends HTTP requests to addresses resolved through Constant.serverUrl and returns the response
 * body as a string, or Constant.NET_UNCONNECTED when a request fails. sendData issues a GET when
 * there is no body and a POST when there is one. uploadContent posts a multipart form made of file
 * parts and text parts, and downloadImage decodes a POST response into a Bitmap. Each instance
 * holds the arguments of one request, which its constructor fixes along with sendType.
 * sendDataAsync runs that request on a new thread and reports to a DataTransferListener, while
 * sendDataAsyncByFinalHttp uses FinalHttp to do the same. Every call builds its own client and
 * shuts it down before returning.
 */
package com.landalio.voice_assistant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DataTransfer implements Runnable {

	// GZIP
	private final static String CONTENT_ENCODING_GZIP = "gzip";
	// HTTP
	private final static String HTTP_HEADER = "http";
	private final static String HTTPS_HEADER = "https";

	/**
	 * Every constructor sets this as a JVM-wide system property, but only when
	 * hasHttpConnectionBug is true, which turns off HTTP keep-alive for the whole process.
	 */
	public static final String HTTPCONNBUG_PROPERTY_NAME = "http.keepAlive";
	public static final String HTTPCONNBUG_PROPERTY_VALUE = "false";

	// 网络连接超时
	private static final int REQUEST_CONNECTION_TIMEOUT = 8 * 1000;
	// 网络读取超时
	private static final int REQUEST_READ_TIMEOUT = 10 * 1000;

	/**
	 * True only on API levels below Froyo (API 8).
	 */
	public static boolean hasHttpConnectionBug() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	private String mData = null;
	private String mUrlStr = null;
	private DataTransferListener mListener = null;

	private static final int DATATRANSFER_SEND_PACKETS_CASE = 0;
	private static final int DATATRANSFER_SEND_FORM_CASE = 1;
	private static final int DATATRANSFER_GET_FILE_CASE = 2;
	/**
	 * Set by whichever constructor was used and read by run() to choose which request to perform.
	 */
	private int sendType;

	/**
	 * In listFile each name is a form field and each value is a local file path; in listStr the
	 * names and values are plain text fields.
	 */
	private List<NameValuePair> listFile = null;
	private List<NameValuePair> listStr = null;

	/**
	 * A null aData makes run() send a GET instead of a POST.
	 */
	public DataTransfer(String aData, String aUrl, DataTransferListener aListener) {
		if (hasHttpConnectionBug()) {
			System.setProperty(HTTPCONNBUG_PROPERTY_NAME, HTTPCONNBUG_PROPERTY_VALUE);
		}

		mData = aData;
		mUrlStr = aUrl;
		mListener = aListener;
		sendType = DATATRANSFER_SEND_PACKETS_CASE;
	}

	public DataTransfer(List<NameValuePair> nameValuePairsFile, List<NameValuePair> nameValuePairsStr, String aUrl, DataTransferListener aListener) {
		if (hasHttpConnectionBug()) {
			System.setProperty(HTTPCONNBUG_PROPERTY_NAME, HTTPCONNBUG_PROPERTY_VALUE);
		}

		listFile = nameValuePairsFile;
		listStr = nameValuePairsStr;
		mUrlStr = aUrl;
		mListener = aListener;
		sendType = DATATRANSFER_SEND_FORM_CASE;
	}

	public DataTransfer(String aUrl, DataTransferListener aListener) {
		if (hasHttpConnectionBug()) {
			System.setProperty(HTTPCONNBUG_PROPERTY_NAME, HTTPCONNBUG_PROPERTY_VALUE);
		}

		mUrlStr = aUrl;
		mListener = aListener;
		sendType = DATATRANSFER_GET_FILE_CASE;
	}

	/**
	 * Blocking call with an 8 s connect timeout and a 10 s read timeout. A 200 response yields its
	 * body, and anything else, including a thrown exception, yields Constant.NET_UNCONNECTED.
	 */
	private static String sendData(String body, String urlpath) {
		urlpath = Constant.serverUrl(urlpath);
		DefaultHttpClient httpClient;
		HttpParams httpParams = new BasicHttpParams();
		// Set TimeOut
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, REQUEST_READ_TIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);

		// The contains() test matches "https" anywhere in the URL, including the path or query,
		// and any match selects the client built by getNewHttpClient.
		if (urlpath.contains(HTTPS_HEADER)) {
			httpClient = (DefaultHttpClient) getNewHttpClient(httpParams);
		} else {
			httpClient = new DefaultHttpClient(httpParams);
		}
		InputStream inCon = null;
		String dataStr = "";
		try {
			HttpResponse response = null;

			// A null body means a GET request; any non-null body, even an empty one, is sent as a
			// UTF-8 POST.
			if (body == null) {
				HttpGet httpGet = new HttpGet(urlpath);
				if (urlpath
						.contains("https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&count=10")) {
					httpGet.addHeader("Authorization", "Basic "
							+ Base64.encode("user@mail.example:YOUR_PASSWORD".getBytes()));
					httpGet.addHeader("Accept-Encoding", CONTENT_ENCODING_GZIP);
				}
				response = httpClient.execute(httpGet);

				int statusCode = response.getStatusLine().getStatusCode();
				response.getEntity().getContentEncoding();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					Header contentEncoding = entity.getContentEncoding();
					// A body is gunzipped only when the Content-Encoding header is exactly "gzip".
					// Any other body goes to EntityUtils.toString, which decodes it with the
					// charset the entity declares.
					if (contentEncoding != null && CONTENT_ENCODING_GZIP.equals(contentEncoding.getValue())) {
						inCon = entity.getContent();
						dataStr = readDataForGzip(inCon, "UTF-8");
					} else {
						dataStr = EntityUtils.toString(response.getEntity());
					}
				} else {
					// Any status other than 200 is reported the same way as a network failure.
					return Constant.NET_UNCONNECTED;
				}
			} else {
				HttpPost httpPost = new HttpPost(urlpath);
				System.out.println("e--------------->1");
				httpPost.setEntity(new StringEntity(body, "UTF-8"));
				// up to three attempts
				for (int k = 0; k < 3; k++) {
					try {
						response = httpClient.execute(httpPost);
						System.out.println("e--------------->2");
					} catch (Exception ex) {
						System.out.println("e1--------------->" + ex.getLocalizedMessage());
						if (k == 2) {
							return Constant.NET_UNCONNECTED;
						}
						continue;
					}
					break;
				}

				// response is non-null here, because the loop exits only through break after
				// execute returns.
				try {
					int statusCode = response.getStatusLine().getStatusCode();

					System.out.println("e--------------->3");

					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						System.out.println("e--------------->4");
						Header contentEncoding = entity.getContentEncoding();
						if (contentEncoding != null && CONTENT_ENCODING_GZIP.equals(contentEncoding.getValue())) {
							inCon = entity.getContent();
							dataStr = readDataForGzip(inCon, "UTF-8");
						} else {
							dataStr = EntityUtils.toString(response.getEntity());
						}
					} else {
						return Constant.NET_UNCONNECTED;
					}
				} catch (Exception ex) {
					System.out.println("e2--------------->" + ex.getLocalizedMessage());
					return Constant.NET_UNCONNECTED;
				}
			}
		} catch (Exception e) {
			return Constant.NET_UNCONNECTED;
		} finally {
			if (inCon != null) {
				try {
					inCon.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return dataStr;
	}

	/**
	 * Blocking multipart POST. A null list adds no parts of its kind, so both lists may be null.
	 * The result is the body of a 200 response, and otherwise Constant.NET_UNCONNECTED.
	 */
	@SuppressWarnings("deprecation")
	public static String uploadContent(String url, List<NameValuePair> nameValuePairsFile,
			List<NameValuePair> nameValuePairsStr) {
		url = Constant.serverUrl(url);
		DefaultHttpClient httpClient;
		HttpParams httpParams = new BasicHttpParams();

		// Set TimeOut
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_CONNECTION_TIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);

		if (url.contains(HTTPS_HEADER)) {
			httpClient = (DefaultHttpClient) getNewHttpClient(httpParams);
		} else {
			httpClient = new DefaultHttpClient();
		}

		// Starting from the failure value means a non-200 status returns Constant.NET_UNCONNECTED
		// without any extra branch.
		String strResult = Constant.NET_UNCONNECTED;
		try {
			HttpPost httpPost = new HttpPost(url);
			// 此处是传送表单，可以向其中加入文件
			int sizeFile = 0;
			int sizeStr = 0;
			if (nameValuePairsFile != null) {
				sizeFile = nameValuePairsFile.size();
			}
			if (nameValuePairsStr != null) {
				sizeStr = nameValuePairsStr.size();
			}
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The MIME type of each file part comes from getImageFileMimeType, so a path that
			// doesn't decode as an image is labelled image/jpeg.
			for (int i = 0; i < sizeFile; i++) {
				String pathName = nameValuePairsFile.get(i).getValue();
				FileBody fileBody = new FileBody(new File(pathName), getImageFileMimeType(pathName));
				entity.addPart(nameValuePairsFile.get(i).getName(), fileBody);
			}
			for (int i = 0; i < sizeStr; i++) {
				String name = nameValuePairsStr.get(i).getName();
				StringBody str = null;
				// A null or empty value is still sent, as an empty part, so the field appears in
				// the form in every case.
				if (TextUtils.isEmpty(nameValuePairsStr.get(i).getValue())) {
					str = new StringBody("", Charset.forName(HTTP.UTF_8));
				} else {
					str = new StringBody(nameValuePairsStr.get(i).getValue(),
							Charset.forName(HTTP.UTF_8));
				}
				entity.addPart(name, str);
			}
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				strResult = EntityUtils.toString(resEntity);
			}
		} catch (IOException e) {
			return Constant.NET_UNCONNECTED;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * The request is always a POST. The result is null on a non-200 status, on an exception, or
	 * when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap downloadImage(String imageUrl, String requestMethod) {
		Bitmap img = null;
		InputStream inStream = null;
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				REQUEST_CONNECTION_TIMEOUT);

		try {
			HttpUriRequest mHttpRequest = new HttpPost(Constant.serverUrl(imageUrl));
			HttpResponse mHttpResponse = client.execute(mHttpRequest);
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = mHttpResponse.getEntity();
				inStream = entity.getContent();
				img = BitmapFactory.decodeStream(inStream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return img;
			}
			client.getConnectionManager().shutdown();
		}
		return img;
	}

	/**
	 * Inflates the whole stream into memory in chunks of Constant.IO_BUF_SIZE, then decodes it
	 * with charsetName. Closing gzipIn also closes inStream, and an IOException gives "".
	 */
	private static String readDataForGzip(InputStream inStream, String charsetName) {
		GZIPInputStream gzipIn = null;
		ByteArrayOutputStream bos = null;
		try {
			gzipIn = new GZIPInputStream(inStream);
			bos = new ByteArrayOutputStream();
			byte b[] = new byte[Constant.IO_BUF_SIZE];
			int len = -1;
			while ((len = gzipIn.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			bos.flush();
			byte data[] = bos.toByteArray();
			return new String(data, charsetName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (gzipIn != null) {
					gzipIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Starts a new thread for each call. The listener is called on that background thread, not on
	 * the caller's thread.
	 */
	public static void sendDataAsync(String data, String url, DataTransferListener datatransferlistener) {
		DataTransfer datatransfer = new DataTransfer(data, url, datatransferlistener);
		new Thread(datatransfer).start();
	}

	public static void sendDataAsync(List<NameValuePair> nameValuePairsFile, List<NameValuePair> nameValuePairsStr,
			String aUrl,
			DataTransferListener datatransferlistener) {
		DataTransfer datatransfer = new DataTransfer(nameValuePairsFile, nameValuePairsStr, aUrl, datatransferlistener);
		new Thread(datatransfer).start();
	}

	/**
	 * The body is sent as a UTF-8 StringEntity. On success the listener gets the response text,
	 * and on failure it gets Constant.NET_UNCONNECTED.
	 */
	public static void sendDataAsyncByFinalHttp(String data, String url, final DataTransferListener datatransferlistener) {
		HttpEntity en = null;
		try {
			en = new StringEntity(data, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If the entity could not be built, no request is sent and the listener is never called.
		if (en != null) {
			FinalHttp fh = new FinalHttp();
			fh.post(Constant.serverUrl(url),
					en, null, new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
							System.out.println("------------onLoading-------------");
						}

						@Override
						public void onSuccess(String t) {
							datatransferlistener.onResult(t);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							datatransferlistener.onResult(Constant.NET_UNCONNECTED);
						}
					});
		}

	}

	@Override
	public void run() {
		String result = null;

		switch (sendType) {
		case DATATRANSFER_SEND_PACKETS_CASE:
			result = DataTransfer.sendData(mData, mUrlStr);
			break;
		case DATATRANSFER_SEND_FORM_CASE:
			result = DataTransfer.uploadContent(mUrlStr, listFile, listStr);
			break;
		default:
			break;
		}

		if (mListener != null) {
			mListener.onResult(result);
		}
	}

	/**
	 * inJustDecodeBounds makes BitmapFactory read only the header and allocate no pixels.
	 * outMimeType stays empty when the file is missing or not an image, which selects the
	 * image/jpeg fallback.
	 */
	public static String getImageFileMimeType(String pathName) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(pathName, opts);
		} catch (Exception e) {
		}
		return TextUtils.isEmpty(opts.outMimeType) ? "image/jpeg" : opts.outMimeType;
	}

	/**
	 * Registers http on port 80 and https on port 443 with the default SSL factory and
	 * browser-compatible hostname checking, behind a thread-safe connection manager. It also
	 * writes HTTP/1.1 and UTF-8 into the caller's httpParams, and if setup throws it falls back to
	 * a plain default client that ignores httpParams.
	 */
	private static HttpClient getNewHttpClient(HttpParams httpParams) {
		DefaultHttpClient ret;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
			ret = new DefaultHttpClient(ccm, httpParams);
		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}
}
