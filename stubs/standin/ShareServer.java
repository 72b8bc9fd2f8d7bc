/*
 * Serves two kinds of POST on one handler: multipart uploads, which are checked for a token,
 * revocation and the required parts before being stored, and form-encoded share records, which are
 * always stored. The uploads list, the records list and the revoked set are shared across requests
 * and guarded by the handler's lock.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the Weibo upload API (POST http://api.weibo.com/2/statuses/upload.json, multipart
 * with access_token, status and the picture "pic") and the share-record server (POST
 * http://share.example/ShareRecord/record, form-encoded). An upload without access_token answers
 * 403, one with a revoked token 401, one without status or pic 400, each with Weibo's error JSON
 * {"error", "error_code", "request"}; else 200 with the new status {"id", "text"}. A record is kept
 * and answered 200 {"result":0}.
 */
public final class ShareServer implements HttpHandler {
	private final List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	private final Set<String> revoked = new HashSet<String>();

	/** Accepted uploads in order: the text fields plus pic_name and pic_size (bytes). */
	public synchronized List<Map<String, String>> getUploads() {
		return new ArrayList<Map<String, String>>(uploads);
	}

	/** Share records received, in order: the posted params. */
	public synchronized List<Map<String, String>> getRecords() {
		return new ArrayList<Map<String, String>>(records);
	}

	/** Makes the token invalid from now on, as Weibo does with an expired or revoked one. */
	public synchronized void revoke(String token) {
		revoked.add(token);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String answer;
		try {
			String body = LoopbackServer.read(exchange, "ISO-8859-1");
			if (path.equals("/2/statuses/upload.json")) {
				Map<String, String> form = multipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
				String token = form.get("access_token");
				synchronized (this) {
					if (token == null || token.length() == 0) {
						status = 403;
						answer = error("auth by Null spi!", 21301, path);
					} else if (revoked.contains(token)) {
						status = 401;
						answer = error("invalid_access_token", 21332, path);
					} else if (form.get("status") == null || form.get("pic_size") == null) {
						status = 400;
						answer = error("miss required parameter (status, pic)", 10016, path);
					} else {
						uploads.add(form);
						// The new id is just the count of accepted uploads (1, 2, 3 and so on),
						// unlike Weibo, whose status ids are large unique numbers.
						answer = new JSONObject().put("id", uploads.size()).put("text", form.get("status")).toString();
					}
				}
			} else if (path.equals("/ShareRecord/record")) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				synchronized (this) {
					records.add(params);
				}
				answer = "{\"result\":0}";
			} else {
				status = 404;
				answer = error("not found", 10014, path);
			}
		} catch (Exception e) {
			status = 400;
			answer = error("bad request", 10008, path);
		}
		LoopbackServer.answer(exchange, status, "application/json", answer);
	}

	/**
	 * Text parts become fields (UTF-8); a part with a filename becomes pic_name and pic_size. The
	 * body is held as ISO-8859-1 so one char is one byte.
	 */
	private static Map<String, String> multipart(String body, String contentType) throws Exception {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		Map<String, String> form = new HashMap<String, String>();
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || headerEnd < 0) {
				continue;
			}
			String header = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			// The part ends with the CRLF before the next boundary.
			content = trimCrlf(content);
			String name = attribute(header, "name");
			String fileName = attribute(header, "filename");
			// Any part with a filename counts as the picture, whatever its field name, unlike
			// Weibo, which reads the picture only from the field pic.
			if (fileName != null) {
				form.put("pic_name", fileName);
				form.put("pic_size", String.valueOf(content.length()));
			} else if (name != null) {
				form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String trimCrlf(String s) {
		return s.endsWith("\r\n") ? s.substring(0, s.length() - 2) : s;
	}

	private static String attribute(String header, String key) {
		Matcher m = Pattern.compile("(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	private static String error(String error, int code, String path) {
		try {
			return new JSONObject().put("error", error).put("error_code", code).put("request", path).toString();
		} catch (Exception e) {
			return "{}";
		}
	}
}
