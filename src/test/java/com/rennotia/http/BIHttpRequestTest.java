/*
 * Runs BIHttpRequest against a local JDK HttpServer that answers each path with a fixed JSON
 * envelope. Every BIHttpResultsInfo callback is recorded as a string, so the test can compare both
 * the order of calls and their arguments. request waits for the background call to end, then
 * drains the main looper so callbacks posted there are recorded before the list is copied. A
 * second test checks that offline mode gives only an error plus a toast.
 */
package com.rennotia.http;

import static com.rennotia.JobTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import com.lidroid.xutils.http.client.HttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class BIHttpRequestTest {

	private static final Map<String, String> REPLIES = new HashMap<String, String>();
	static {
		// Single quotes keep these literals readable; the handler swaps them for double quotes
		// before sending.
		REPLIES.put("/data", "{'ret':0,'msg':'ok','data':{'uid':'1'}}");
		REPLIES.put("/refused", "{'ret':1,'msg':'name taken','data':''}");
		REPLIES.put("/empty", "{'ret':0,'msg':'ok','data':''}");
		REPLIES.put("/html", "<html>not json</html>");
	}
	private HttpServer server;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which request reads back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = REPLIES.get(exchange.getRequestURI().getPath()).replace('\'', '"').getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count of the UTF-8 body, which can differ from the
			// string length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<String> request(String reply, boolean isNetWork) {
		// One test makes several requests, so each request starts from an empty record.
		calls.clear();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + reply;
		new BIHttpRequest(RuntimeEnvironment.getApplication()).execute(HttpRequest.HttpMethod.GET, null, url, isNetWork, false,
				new BIHttpResultsInfo() {
					public void start() { calls.add("start"); }
					public void success() { calls.add("success"); }
					public void jSONException() { calls.add("json"); }
					public void getStatus(int status, CharSequence msg) { calls.add("status " + status + " " + msg); }
					public void getResult(String data) { calls.add("result " + data); }
					public void getResultNoData() { calls.add("nodata"); }
					public void getError() { calls.add("error"); }
				});
		if (isNetWork) {
			// Only network requests are waited for, until a success or error callback appears;
			// offline requests rely on the idle below alone.
			waitFor(() -> calls.contains("success") || calls.contains("error"));
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The result is a copy, so the next request's clear() does not change lists already
		// returned.
		return new ArrayList<String>(calls);
	}

	@Test
	public void replyEnvelopeReachesItsCallbacks() {
		// With ret 0, the status message arrives as null even though the reply says "ok", and the
		// data object is passed on as JSON text.
		assertEquals("[start, success, status 0 null, result {\"uid\":\"1\"}]",
				request("data", true).toString());
		assertEquals("[start, success, status 1 name taken, nodata]",
				request("refused", true).toString());
		// An empty data string leads to getResultNoData instead of getResult.
		assertEquals("[start, success, status 0 null, nodata]", request("empty", true).toString());
		// A body that is not JSON gives the jSONException callback after success, and no status
		// callback.
		assertEquals("[start, success, json]", request("html", true).toString());
	}

	@Test
	public void offlineShowsToastAndError() {
		assertEquals("[error]", request("data", false).toString());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
