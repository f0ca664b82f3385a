/*
 * Tests RestClient against an HttpServer on the loopback address that is built anew in setUp and
 * stopped in tearDown. The root handler echoes the request as "METHOD URI|Content-Type|X-Key|body"
 * with status 202, and sets an Etag, a session cookie, and a Sent-cookie header that repeats the
 * Cookie it received. A second context, "/loop", redirects to itself. The tests check the encoding
 * of params and bodies, how content types are chosen, streamed answers, cookie reuse and the error
 * codes for transport failures.
 */
package com.rv.restclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RestClient's requests, answers and transport failures, against an echo server on this
 * machine (the app's server replacement only answers its own endpoints).
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	private HttpServer echo;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which the url below reads back.
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			// A missing header becomes the text "null" through string concatenation, which is why
			// a GET echoes "|null|" for its Content-Type.
			String body = ex.getRequestMethod() + " " + ex.getRequestURI() + "|"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "|" + ex.getRequestHeaders().getFirst("X-Key")
					+ "|" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Etag", "e1");
			ex.getResponseHeaders().set("Set-Cookie", "sid=s1; Path=/");
			// String.valueOf turns a missing Cookie into "null", so a request sent without a
			// cookie stays visible in the echo.
			ex.getResponseHeaders().set("Sent-cookie", String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
			ex.sendResponseHeaders(202, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		echo.createContext("/loop", ex -> {
			ex.getResponseHeaders().set("Location", "/loop");
			// The -1 length sends no body, and since Location points back to "/loop", a client
			// that follows redirects never reaches a final answer.
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		echo.start();
		// HttpServer picks the longest matching context prefix, so "/echo" and "/echo/7" are
		// served by the root handler.
		url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
	}

	@After
	public void tearDown() {
		echo.stop(0);
	}

	@Test
	public void sendsEachMethodWithParamsHeadersAndBody() throws Exception {
		RestClient get = client("?");
		get.addParam("q", "a b");
		get.addParam("n", "1");
		get.execute(RestClient.RequestMethod.GET);
		// The space is sent as %20, and the params keep the order in which they were added.
		assertEquals("GET /echo?q=a%20b&n=1|null|k|", get.getResponse());
		assertEquals(202, get.getResponseCode());
		assertEquals("Accepted", get.getErrorMessage());
		assertEquals("e1", get.getResponseHeaders().get("Etag"));

		RestClient post = client("");
		post.addParam("name", "Łucja");
		post.execute(RestClient.RequestMethod.POST);
		// "Ł" is the UTF-8 bytes C5 81, percent-encoded.
		assertEquals("POST /echo|" + RestClient.APPLICATION_URL_ENCODED + "|k|name=%C5%81ucja", post.getResponse());
		RestClient putForm = client("");
		putForm.addParam("name", "Łucja");
		putForm.execute(RestClient.RequestMethod.PUT);
		assertEquals("PUT /echo|" + RestClient.APPLICATION_URL_ENCODED + "|k|name=%C5%81ucja", putForm.getResponse());

		RestClient put = client("");
		put.setContentType(RestClient.APPLICATION_JSON);
		put.setEntity("{\"a\":1}");
		put.execute(RestClient.RequestMethod.PUT);
		assertEquals("PUT /echo|application/json|k|{\"a\":1}", put.getResponse());

		RestClient delete = client("/7");
		delete.execute(RestClient.RequestMethod.DELETE);
		assertEquals("DELETE /echo/7|" + RestClient.APPLICATION_URL_ENCODED + "|k|", delete.getResponse());
	}

	@Test
	public void jsonWinsOverFormParamsAndJsonParamsOverJsonBody() throws Exception {
		for (RestClient.RequestMethod method : new RestClient.RequestMethod[] { RestClient.RequestMethod.POST,
				RestClient.RequestMethod.PUT }) {
			RestClient client = client("");
			client.addParam("name", "Bea");
			client.setEntity("{\"body\":\"Grüße aus Łódź\"}");
			client.execute(method);
			// The entity is sent instead of the form param name=Bea, still under the form content
			// type because no content type was set.
			assertEquals(method + " /echo|" + RestClient.APPLICATION_URL_ENCODED + "|k|{\"body\":\"Grüße aus Łódź\"}",
					client.getResponse());
			// Added on the same client after both, the JSON param decides the body of the next
			// call.
			client.addJsonParam("param", "Łukasz");
			client.execute(method);
			assertEquals(method + " /echo|" + RestClient.APPLICATION_URL_ENCODED + "|k|{\"param\":\"Łukasz\"}",
					client.getResponse());
		}
	}

	@Test
	public void streamAnswerIsReadAfterExecuteAndCookiesAreKept() throws Exception {
		RestClient client = client("");
		// 200000 bytes, so the assertion needs the whole streamed answer and not just its first
		// buffer.
		String body = "x".repeat(200000);
		client.setEntity(body);
		client.setResponseType(RestClient.ResponsType.STREAM);
		client.execute(RestClient.RequestMethod.POST);
		try (InputStream in = client.getStreamResponse()) {
			assertEquals("POST /echo|" + RestClient.APPLICATION_URL_ENCODED + "|k|" + body,
					new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The second request on the same client must carry sid=s1 from the first answer's
		// Set-Cookie, without its Path attribute.
		client.setResponseType(RestClient.ResponsType.STRING);
		client.execute(RestClient.RequestMethod.GET);
		assertEquals("sid=s1", client.getResponseHeaders().get("Sent-cookie"));
	}

	@Test
	public void transportFailuresGiveTheirErrorCodes() throws Exception {
		int closedPort;
		// The socket is closed before use, so nothing listens on that port and the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertFails("http://127.0.0.1:" + closedPort + "/", 1027, "No network connection.");
		// Names under .invalid never resolve.
		assertFails("http://no-such-host.invalid/", 1026, "Connection timed out.");
		assertFails(url.replace("/echo", "/loop"), 1027, "No network connection.");
		// This socket is bound but nothing ever answers on it, so only a read timeout ends the
		// request. The 90-second limit on the other thread fails the test instead of letting it
		// hang.
		try (ServerSocket silent = new ServerSocket(0)) {
			Future<?> get = Executors.newSingleThreadExecutor().submit(() -> {
				assertFails("http://127.0.0.1:" + silent.getLocalPort() + "/", 1025, "Connection timed out.");
				return null;
			});
			get.get(90, TimeUnit.SECONDS);
		}
	}

	private void assertFails(String address, int code, String message) throws Exception {
		try {
			new RestClient(address).execute(RestClient.RequestMethod.GET);
			// fail throws an AssertionError rather than a RestException, so it passes through the
			// catch below.
			fail("Expected RestException " + code);
		} catch (RestException e) {
			assertEquals(code, e.errorCode);
			assertEquals(message, e.getMessage());
		}
	}

	private RestClient client(String suffix) throws Exception {
		RestClient client = new RestClient(url + suffix);
		// Each client sends X-Key "k", which the echo puts in its third field.
		client.addHeader("X-Key", "k");
		return client;
	}
}
