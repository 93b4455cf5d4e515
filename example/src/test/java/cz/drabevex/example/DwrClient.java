package cz.drabevex.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser of the running example for tests: one user (password = user name, null for none), its
 * cookie jar, page requests and DWR plain calls (DESIGN.md's recipe). Each page request starts a
 * new script session; each call asks for the pushed script calls not yet received, so a reply
 * holds the calls pushed by that call.
 */
public class DwrClient {

	/**
	 * Overridden by the system property example.url.
	 */
	public static final String BASE = System.getProperty("example.url", "http://127.0.0.1:18080");

	/**
	 * Static, so page ids stay distinct across every client in the JVM.
	 */
	private static final AtomicInteger pages = new AtomicInteger();
	/**
	 * Captures the value of handleCallback("batch","call",value); up to the last ");" on that
	 * line.
	 */
	private static final Pattern CALLBACK = Pattern.compile("handleCallback\\(\"\\d+\",\"\\d+\",(.*)\\);");
	/**
	 * Captures the index of each pushed batch.
	 */
	private static final Pattern PUSHED = Pattern.compile("handleReverseAjax\\((\\d+),");

	private final String authorization;
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private String dwrSessionId;
	private String page = "/";
	private String pageId;
	private int batchId;
	private int nextReverseAjaxIndex;
	/** HTTP status of the last request */
	public int status;
	/** Location header of the last request */
	public String location;

	public DwrClient(String user) {
		// Basic credentials "user:user" in Base64.
		authorization = user == null ? null
				: "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
	}

	/** GET of a page (path with query); later calls are made from that page. */
	public String get(String path) throws IOException {
		// "/Customer.list?x=1#top" gives "/Customer.list", the page sent with later calls.
		page = path.replaceAll("[?#].*", "");
		pageId = "page" + pages.incrementAndGet();
		// A new page starts a new script session, whose pushed calls count from 0.
		nextReverseAjaxIndex = 0;
		return request("GET", path, null, null, true);
	}

	/** POST of a form, values already URL-encoded ("a=1&b=2"). */
	public String post(String path, String form) throws IOException {
		return request("POST", path, "application/x-www-form-urlencoded", form, true);
	}

	/**
	 * DWR plain call of {@code script.method(params)}: strings, numbers, booleans, null and
	 * arrays or collections of them.
	 *
	 * @return the reply: pushed script calls, then the callback with the return value
	 */
	public String call(String script, String method, Object... params) throws IOException {
		return received(request("POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr", "text/plain",
				body(script, method, params, scriptSessionId(), true), true));
	}

	/**
	 * DWR multipart call of {@code script.method(text, file)} as a browser's hidden form sends it;
	 * the file's size bytes are streamed from in as they come.
	 *
	 * @return the reply (its script quoted as a string)
	 */
	public String upload(String script, String method, String text, String fileName, InputStream in, long size)
			throws IOException {
		final StringBuilder head = new StringBuilder();
		for (String line : body(script, method, new Object[] {text}, scriptSessionId(), true).split("\n")) {
			// Each "name=value" line becomes a form part: replaceFirst turns the first = into the
			// end of the name and the blank line before the value.
			head.append("--B0undary\r\nContent-Disposition: form-data; name=\"").append(line.replaceFirst("=", "\"\r\n\r\n")).append("\r\n");
		}
		// The file follows the text parameter as c0-param1.
		head.append("--B0undary\r\nContent-Disposition: form-data; name=\"c0-param1\"; filename=\"").append(fileName).append("\"\r\n\r\n");
		// The end closes the file part and the whole body.
		final byte[] start = head.toString().getBytes(StandardCharsets.UTF_8), end = "\r\n--B0undary--\r\n".getBytes();
		// The length must equal the bytes that in delivers, since fixed-length streaming refuses
		// any other count.
		return received(request("POST", "/dwr/call/htmlcall/" + script + "." + method + ".dwr", "multipart/form-data; boundary=B0undary",
				new SequenceInputStream(new ByteArrayInputStream(start), new SequenceInputStream(in, new ByteArrayInputStream(end))),
				start.length + size + end.length, true));
	}

	private String scriptSessionId() throws IOException {
		// The first call asks __System.generateId for an id, without cookies or a reverse index.
		// The id is kept both for later calls and as the DWRSESSIONID cookie.
		if (dwrSessionId == null) {
			final String reply = request("POST", "/dwr/call/plaincall/__System.generateId.dwr", "text/plain",
					body("__System", "generateId", new Object[0], "", false), false);
			dwrSessionId = result(reply);
			cookies.put("DWRSESSIONID", dwrSessionId);
		}
		// DWR id plus page id, one script session per page.
		return dwrSessionId + "/" + pageId;
	}

	private String received(String reply) {
		final Matcher pushed = PUSHED.matcher(reply);
		while (pushed.find()) {
			// One past the highest pushed index seen; Math.max keeps it from going back when
			// indexes arrive out of order.
			nextReverseAjaxIndex = Math.max(nextReverseAjaxIndex, Integer.parseInt(pushed.group(1)) + 1);
		}
		return reply;
	}

	private String body(String script, String method, Object[] params, String scriptSessionId, boolean reverse)
			throws UnsupportedEncodingException {
		final StringBuilder body = new StringBuilder("callCount=1\n");
		// Only real calls ask for pushed calls; generateId does not.
		if (reverse) body.append("nextReverseAjaxIndex=").append(nextReverseAjaxIndex).append('\n');
		body.append("c0-scriptName=").append(script).append("\nc0-methodName=").append(method).append("\nc0-id=0\n");
		final StringBuilder extra = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			body.append("c0-param").append(i).append('=').append(typed(params[i], "c0-e" + i, extra)).append('\n');
		}
		// batchId grows with every body, including generateId's.
		return body.append(extra).append("batchId=").append(batchId++).append("\ninstanceId=0\npage=")
				.append(encode(page)).append("\nscriptSessionId=").append(scriptSessionId).append('\n').toString();
	}

	/** DWR's typed value; array entries become lines of their own in extra. */
	private static String typed(Object value, String name, StringBuilder extra) throws UnsupportedEncodingException {
		if (value == null) return "null:null";
		// A number is sent as "number:5"; null, numbers and booleans need no encoding.
		if (value instanceof Number) return "number:" + value;
		if (value instanceof Boolean) return "boolean:" + value;
		if (value instanceof Object[]) value = java.util.Arrays.asList((Object[]) value);
		// ["a", 1] as parameter 0 gives "array:[reference:c0-e0-0,reference:c0-e0-1]", plus the
		// extra lines "c0-e0-0=string:a" and "c0-e0-1=number:1". Nested arrays recurse with the
		// item's name.
		if (value instanceof Collection) {
			final StringBuilder refs = new StringBuilder();
			int i = 0;
			for (Object item : (Collection<?>) value) {
				final String itemName = name + "-" + i++;
				extra.append(itemName).append('=').append(typed(item, itemName, extra)).append('\n');
				refs.append(refs.length() == 0 ? "" : ",").append("reference:").append(itemName);
			}
			return "array:[" + refs + "]";
		}
		// Anything else is sent as its toString, URL-encoded.
		return "string:" + encode(value.toString());
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		// URLEncoder writes a space as +; the body sends it as %20 instead.
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}

	/** @return the reply's return value as JavaScript text, unescaped; a string without its quotes */
	public static String result(String reply) {
		final Matcher matcher = CALLBACK.matcher(reply);
		if (!matcher.find()) throw new AssertionError("no callback in reply:\n" + reply);
		final String value = matcher.group(1);
		// A quoted string loses its quotes; numbers, null and objects come back as written.
		return unescape(value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
	}

	/** @return the text with JavaScript escapes (\u00E1, \", ...) resolved */
	public static String unescape(String text) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// A backslash at the very end is kept as it is.
			if (ch == '\\' && i + 1 < text.length()) {
				ch = text.charAt(++i);
				if (ch == 'u') {
					ch = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (ch == 'n') {
					ch = '\n';
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	private String request(String method, String path, String type, String body, boolean withCookies)
			throws IOException {
		// Length -1: the body is not streamed with a fixed length.
		return request(method, path, type, body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), -1, withCookies);
	}

	/** @param length of the body streamed as it comes, -1 to send it at once */
	private String request(String method, String path, String type, InputStream body, long length, boolean withCookies)
			throws IOException {
		final HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		// Redirects are not followed, so tests can read status and location.
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		if (authorization != null) con.setRequestProperty("Authorization", authorization);
		if (withCookies && !cookies.isEmpty()) {
			final StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> entry : cookies.entrySet()) {
				cookie.append(cookie.length() == 0 ? "" : "; ").append(entry.getKey()).append('=').append(entry.getValue());
			}
			con.setRequestProperty("Cookie", cookie.toString());
		}
		if (body != null) {
			con.setDoOutput(true);
			// The charset is appended to every type, after the boundary in a multipart one.
			con.setRequestProperty("Content-Type", type + "; charset=UTF-8");
			// A known length streams the body instead of buffering it whole.
			if (length >= 0) con.setFixedLengthStreamingMode(length);
			try (OutputStream out = con.getOutputStream()) {
				final byte[] buffer = new byte[8192];
				for (int n; (n = body.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					// Flushed per buffer, so a streamed upload leaves as it is read.
					out.flush();
				}
			}
		}
		status = con.getResponseCode();
		location = con.getHeaderField("Location");
		final List<String> setCookies = con.getHeaderFields().get("Set-Cookie");
		if (withCookies && setCookies != null) {
			for (String setCookie : setCookies) {
				// Only the "name=value" before the first ; is kept, and attributes are dropped. A
				// value may contain =; a later cookie of the same name replaces the earlier one.
				final String pair = setCookie.split(";")[0];
				cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		// An error status has its body in the error stream.
		final InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		// A response without a body gives "".
		if (in == null) return "";
		try (InputStream stream = in) {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
