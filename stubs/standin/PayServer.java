package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the pay server (http://pay.example/PayMobilePbs/servlet/...):
 * PayNotifyServlet takes a report (Base64 of the UTF-8 report JSON), keeps its records and each
 * order's last payStat, and answers "0000" (or refuses it, keeping nothing, with the code a test
 * set). QueryPayMessageServlet takes {"psign", "message"} (message: Base64 JSON with orderNumber;
 * psign: MD5 hex of the decoded message) and answers {"orderNumber", "payStat", "message"} from
 * what was reported; a wrong sign answers 400 "bad sign", an order never reported 404 "not found".
 */
public final class PayServer implements HttpHandler {
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final List<JSONObject> records = new ArrayList<JSONObject>();
	private final Map<String, String> payStats = new HashMap<String, String>();
	private String notifyAnswer = "0000";

	/** Test only: what PayNotifyServlet answers; any code but "0000" refuses the reports. */
	public synchronized void setNotifyAnswer(String code) {
		notifyAnswer = code;
	}

	/** The reports received so far, refused ones included, in order (each with its "records" array). */
	public synchronized List<JSONObject> getReports() {
		return new ArrayList<JSONObject>(reports);
	}

	/** Every record of every report taken so far, in order (InitRecord rows included). */
	public synchronized List<JSONObject> getRecords() {
		return new ArrayList<JSONObject>(records);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String answer;
		try {
			String body = LoopbackServer.read(exchange, "UTF-8");
			if (path.endsWith("/servlet/PayNotifyServlet")) {
				answer = report(new JSONObject(decode(body)));
			} else if (path.endsWith("/servlet/QueryPayMessageServlet")) {
				JSONObject request = new JSONObject(body);
				String message = decode(request.getString("message"));
				String orderNumber = new JSONObject(message).getString("orderNumber");
				String payStat;
				synchronized (this) {
					payStat = payStats.get(orderNumber);
				}
				if (!md5(message).equals(request.getString("psign"))) {
					status = 400;
					answer = "bad sign";
				} else if (payStat == null) {
					status = 404;
					answer = "not found";
				} else {
					answer = new JSONObject().put("orderNumber", orderNumber).put("payStat", payStat)
							.put("message", "0000".equals(payStat) ? "paid" : "not paid").toString();
				}
			} else {
				status = 404;
				answer = "not found";
			}
		} catch (Exception e) {
			status = 400;
			answer = "bad request";
		}
		LoopbackServer.answer(exchange, status, "text/plain", answer);
	}

	private synchronized String report(JSONObject report) throws Exception {
		reports.add(report);
		if (!"0000".equals(notifyAnswer)) {
			return notifyAnswer;
		}
		JSONArray list = report.getJSONArray("records");
		for (int i = 0; i < list.length(); i++) {
			JSONObject record = list.getJSONObject(i);
			records.add(record);
			if (record.has("orderNumber")) {
				payStats.put(record.getString("orderNumber"), record.getString("payStat"));
			}
		}
		return "0000";
	}

	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
