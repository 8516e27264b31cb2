package com.weibo.stub;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Sina and Tencent weibo services (their sign-in and their posting API), which
 * cannot be reached from here. Authorisation grants a token at once; a post made with a token
 * (one not ended by sign-out, and for Tencent matching the open id it was granted to) is accepted
 * and kept, and getPosts(SINA / TENCENT) reads the kept posts back.
 *
 * The app's Sina code (sync.sina.Weibo) and Tencent text posts call sinaRequest / tencentRequest
 * directly, in place of the HTTP call to the service. Two Tencent parts are used over HTTP, as the
 * app uses them: the authorisation page (tencentAuthorizeUrl, loaded by TencentWebViewActivity; it
 * redirects to redirect_uri?code=..&openid=..&openkey=..) and the picture post (tencentPicUrl,
 * the multipart post service.MyService sends); both are served by a small HTTP listener on
 * 127.0.0.1 started on first use.
 */
public class WeiboCloud {

	public static final String SINA = "sina";
	public static final String TENCENT = "tencent";

	private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** A post the stand-in accepted. */
	public static class Post {
		public final String service;
		public final String text;
		/** Picture: a URL, a local file path (Sina upload) or the uploaded file name (Tencent); else null. */
		public final String picture;
		public final String latitude;
		public final String longitude;

		Post(String service, String text, String picture, String latitude, String longitude) {
			this.service = service;
			this.text = text;
			this.picture = picture;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private static final List<Post> sPosts = new ArrayList<Post>();
	/** Sina tokens ended by account/end_session; any other non-empty token is taken as granted. */
	private static final List<String> sEndedSinaTokens = new ArrayList<String>();
	/** Tencent open id -> granted access token. */
	private static final Map<String, String> sTencentTokens = new HashMap<String, String>();
	private static ServerSocket sServer;

	/** The accepted posts of one service, oldest first. */
	public static synchronized List<Post> getPosts(String service) {
		List<Post> list = new ArrayList<Post>();
		for (Post post : sPosts) {
			if (post.service.equals(service)) {
				list.add(post);
			}
		}
		return list;
	}

	/** Forgets all posts and grants. */
	public static synchronized void clear() {
		sPosts.clear();
		sEndedSinaTokens.clear();
		sTencentTokens.clear();
	}

	// ---------------------------------------------------------------- Sina

	/** Grants a token at once: "access_token=..&expires_in=..&uid=..". */
	public static synchronized String sinaAuthorize(String appKey) {
		String token = newId();
		return "access_token=" + token + "&expires_in=" + EXPIRES_IN_SECONDS + "&uid="
				+ Math.abs(appKey.hashCode());
	}

	/**
	 * Answers one Sina API call (the path after /2/ decides which) as the service would: a JSON
	 * object, holding "error" and "error_code" when the call is refused.
	 */
	public static synchronized String sinaRequest(String url, String httpMethod,
			Map<String, String> params, String accessToken) {
		String path = Uri.parse(url).getPath();
		if (accessToken == null || accessToken.length() == 0 || sEndedSinaTokens.contains(accessToken)) {
			return error(21332, "invalid_access_token");
		}
		if (path.endsWith("/account/end_session.json")) {
			sEndedSinaTokens.add(accessToken);
			return "{\"result\":true}";
		}
		if (!"POST".equals(httpMethod)) {
			return error(10021, "HTTP method is not suported for this request");
		}
		String picture;
		if (path.endsWith("/statuses/update.json")) {
			picture = null;
		} else if (path.endsWith("/statuses/upload.json")) {
			picture = params.get("pic");
		} else if (path.endsWith("/statuses/upload_url_text.json")) {
			picture = params.get("url");
		} else {
			return error(10014, "request api not found");
		}
		String text = params.get("status");
		if (text == null || text.length() == 0) {
			return error(10016, "miss required parameter (status)");
		}
		String id = newId();
		sPosts.add(new Post(SINA, text, picture, params.get("lat"), params.get("long")));
		return "{\"id\":\"" + id + "\",\"text\":" + JSONObject.quote(text) + "}";
	}

	private static String error(int code, String message) {
		return "{\"error\":" + JSONObject.quote(message) + ",\"error_code\":" + code + "}";
	}

	// ---------------------------------------------------------------- Tencent

	/** The authorisation page; it grants at once and redirects to redirectUri with code, openid, openkey. */
	public static String tencentAuthorizeUrl(String clientId, String redirectUri) throws IOException {
		return baseUrl() + "/cgi-bin/oauth2/authorize?client_id=" + Uri.encode(clientId)
				+ "&response_type=code&redirect_uri=" + Uri.encode(redirectUri);
	}

	/** The token granted to an open id by the authorisation page: "access_token=..&expires_in=..", or null. */
	public static synchronized String tencentToken(String openId) {
		String token = sTencentTokens.get(openId);
		return token == null ? null : "access_token=" + token + "&expires_in=" + EXPIRES_IN_SECONDS;
	}

	/** Answers a Tencent API call made without a picture (t/add): {"errcode":..,"msg":..}. */
	public static synchronized String tencentRequest(String url, Map<String, String> params) {
		if (!Uri.parse(url).getPath().endsWith("/t/add")) {
			return "{\"errcode\":404,\"msg\":\"api not found\"}";
		}
		return tencentPost(params, null);
	}

	/** Where a picture post (t/add_pic, multipart) goes. */
	public static String tencentPicUrl() throws IOException {
		return baseUrl() + "/api/t/add_pic";
	}

	private static String tencentPost(Map<String, String> params, String picture) {
		String openId = params.get("openid");
		String token = params.get("access_token");
		String granted = sTencentTokens.get(openId);
		if (openId == null || openId.length() == 0 || token == null || token.length() == 0
				|| (granted != null && !granted.equals(token))) {
			return "{\"errcode\":37,\"msg\":\"access token invalid\"}";
		}
		String text = params.get("content");
		if (text == null || text.length() == 0) {
			return "{\"errcode\":1,\"msg\":\"content is empty\"}";
		}
		sPosts.add(new Post(TENCENT, text, picture, params.get("latitude"), params.get("longitude")));
		return "{\"errcode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + newId() + "\"}}";
	}

	private static synchronized String grantTencent(String redirectUri) {
		String openId = newId();
		sTencentTokens.put(openId, newId());
		String sep = redirectUri.contains("?") ? "&" : "?";
		return redirectUri + sep + "code=" + newId() + "&openid=" + openId + "&openkey=" + newId();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---------------------------------------------------------------- HTTP listener

	private static synchronized String baseUrl() throws IOException {
		if (sServer == null) {
			sServer = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
			Thread thread = new Thread("weibo-stand-in") {
				@Override
				public void run() {
					while (true) {
						try {
							Socket socket = sServer.accept();
							try {
								serve(socket);
							} finally {
								socket.close();
							}
						} catch (IOException e) {
							// one connection failed; keep listening
						}
					}
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
		return "http://127.0.0.1:" + sServer.getLocalPort();
	}

	private static void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String head = new String(readHead(in), LATIN1);
		String[] lines = head.split("\r\n");
		String[] requestLine = lines[0].split(" ");
		Map<String, String> headers = new HashMap<String, String>();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
			}
		}
		byte[] body = new byte[0];
		if (headers.containsKey("content-length")) {
			body = readFully(in, Integer.parseInt(headers.get("content-length")));
		}
		Uri uri = Uri.parse("http://127.0.0.1" + requestLine[1]);
		OutputStream out = socket.getOutputStream();
		if (uri.getPath().endsWith("/cgi-bin/oauth2/authorize")) {
			String location = grantTencent(uri.getQueryParameter("redirect_uri"));
			out.write(("HTTP/1.1 302 Found\r\nLocation: " + location
					+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
		} else if ("POST".equals(requestLine[0]) && uri.getPath().endsWith("/api/t/add_pic")) {
			Map<String, String> params = new HashMap<String, String>();
			String fileName = parseMultipart(headers.get("content-type"), body, params);
			String reply;
			synchronized (WeiboCloud.class) {
				reply = tencentPost(params, fileName);
			}
			byte[] bytes = reply.getBytes(UTF8);
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
					+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
			out.write(bytes);
		} else {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(LATIN1));
		}
		out.flush();
	}

	/** Fills params with the text parts and returns the file name of the "pic" part (or null). */
	private static String parseMultipart(String contentType, byte[] body, Map<String, String> params) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		String fileName = null;
		String[] parts = new String(body, LATIN1).split("--" + java.util.regex.Pattern.quote(boundary));
		for (String part : parts) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String partHead = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = attribute(partHead, "name");
			String file = attribute(partHead, "filename");
			if (name == null) {
				continue;
			}
			if (file != null) {
				if ("pic".equals(name) && value.length() > 0) {
					fileName = file;
				}
			} else {
				params.put(name, new String(value.getBytes(LATIN1), UTF8));
			}
		}
		return fileName;
	}

	private static String attribute(String partHead, String key) {
		String marker = " " + key + "=\"";
		int at = partHead.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = partHead.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int start = at + marker.length();
		return partHead.substring(start, partHead.indexOf('"', start));
	}

	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int last = 0;
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			last = (last << 8) | b;
			if (last == 0x0d0a0d0a) {
				break;
			}
		}
		return head.toByteArray();
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		int done = 0;
		while (done < length) {
			int n = in.read(data, done, length - done);
			if (n == -1) {
				break;
			}
			done += n;
		}
		return data;
	}
}
