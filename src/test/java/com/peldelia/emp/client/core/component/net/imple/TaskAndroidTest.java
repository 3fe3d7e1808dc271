/*
 * Runs TaskAndroid form, raw and XML posts against an HttpServer or HttpsServer bound to a free
 * loopback port, then checks what the server received and which NetResult reached the callback.
 * Every test starts from a new activity with HttpUtil's static clients nulled. serve installs a
 * handler that records the body and X-Emp headers and answers 201 with a GBK body. post runs the
 * task, waits for it and drains the main looper so the callback has fired. The HTTPS cases load
 * PKCS12 stores from test resources and change the app config between requests: the server check
 * flag, the server certificate file, and the client certificate and its password.
 */
package com.peldelia.emp.client.core.component.net.imple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Background requests through the HTTP and HTTPS clients, against servers on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAndroidTest {
	/**
	 * received and header are written by the server handler; result and onMainThread are written
	 * by the task callback. They stay null or false when that side never runs.
	 */
	private BaseActivity activity;
	private HttpServer server;
	private String received;
	private String header;
	private NetResult result;
	private boolean onMainThread;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		for (String client : new String[] { "httpClient", "httpsClient" }) {
			// Nulls both static client fields so no client built in an earlier test, under another
			// config, is reused here.
			Field field = HttpUtil.class.getDeclaredField(client);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void stop() {
		// Null when a test posts to a port where no server was started.
		if (server != null) {
			server.stop(0);
		}
	}

	private String serve(HttpServer server) throws Exception {
		this.server = server;
		server.createContext("/", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// All X-Emp values are joined with commas, so two headers of that name read as
			// "head,raw".
			header = String.join(",", exchange.getRequestHeaders().get("X-Emp"));
			// The reply is GBK with that charset declared, so the test can see that NetResult
			// takes its charset from Content-Type rather than assuming UTF-8.
			byte[] body = "好".getBytes("GBK");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 lets the system choose a port; the URL uses the port actually bound.
		String scheme = server instanceof HttpsServer ? "https" : "http";
		return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private NetResult post(String url, TaskSetup setup) throws Exception {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("a", "1"));
		// A non-ASCII value, so the form body must show it as UTF-8 percent-encoding, %E4%BD%A0.
		pairs.add(new BasicNameValuePair("b", "你"));
		TaskAndroid task = new TaskAndroid(activity, r -> {
			result = r;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		});
		// Setup runs before execute, so setPostData and setPostXml take effect for this request.
		setup.apply(task);
		task.execute(url, pairs, JSONArray.parseArray("[{\"X-Emp\":\"head\"}]"));
		// get only waits for the background part; the callback is posted to the main looper, which
		// Robolectric keeps paused until idle runs it. Without the idle, result stays null.
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	interface TaskSetup {
		void apply(TaskAndroid task);
	}

	private static KeyStore keyStore(String name, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = TaskAndroidTest.class.getResourceAsStream("/certs/" + name)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}

	/**
	 * An https server with the self-signed certificate of 127.0.0.1, asking for a client
	 * certificate when needClient.
	 */
	private String serveHttps(boolean needClient) throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore("server.p12", "changeit"), "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The server trusts what client.p12 holds, so a client presenting that store's certificate
		// passes the handshake.
		trust.init(keyStore("client.p12", "clientpass"));
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				// Applied per connection; with needClient set, a client that sends no certificate
				// is refused.
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(needClient);
				params.setSSLParameters(ssl);
			}
		});
		return serve(https);
	}

	/** Writes the server's certificate into the install root, as the app's config names it. */
	private AppConfig configWithServerCertificate() throws Exception {
		File cer = new File(activity.getFilesDir(), "apps/server.cer");
		cer.getParentFile().mkdirs();
		// Writes the DER bytes of the server store's "server" entry under the files directory's
		// apps folder; the config then names it by file name alone.
		Files.write(cer.toPath(), keyStore("server.p12", "changeit").getCertificate("server").getEncoded());
		AppConfig config = ConfigManager.getAppConfig(AppManager.getCurrentAppId());
		config.setServerCertificateFile("server.cer");
		return config;
	}

	@Test
	public void formPostReachesTheServerAndTheResultComesOnTheMainThread() throws Exception {
		NetResult r = post(serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)), task -> {
		});
		// Pairs arrive URL-encoded in the order they were added.
		assertEquals("a=1&b=%E4%BD%A0", received);
		assertEquals("head", header);
		assertEquals(201, r.getStatusCode());
		assertEquals("GBK", r.getCharset());
		assertEquals("好", new String(r.getData(), r.getCharset()));
		assertTrue(onMainThread);
	}

	@Test
	public void rawDataAndXmlBodiesAreSentAsGiven() throws Exception {
		String url = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		// The extra header array is sent in addition to the one given to execute, not instead of
		// it.
		post(url, task -> task.setPostData(JSONArray.parseArray("[{\"X-Emp\":\"raw\"}]"), "{\"q\":\"你\"}"));
		assertEquals("{\"q\":\"你\"}", received);
		assertEquals("head,raw", header);
		post(url, task -> task.setPostXml(true, "req", new JSONArray(), "<!--p-->"));
		// The given prefix comes before the XML declaration, and each pair becomes an element
		// under the named root.
		assertTrue(received, received.startsWith("<!--p--><?xml"));
		assertTrue(received, received.contains("<req>") && received.contains("<a>1</a>") && received.contains("<b>你</b>"));
	}

	@Test
	public void aFailedRequestGivesStatusZeroAndNoBody() throws Exception {
		// Nothing listens on port 1, so the connection fails and no server is started.
		NetResult r = post("http://127.0.0.1:1/", task -> {
		});
		assertEquals(0, r.getStatusCode());
		assertNull(r.getData());
	}

	@Test
	public void httpsWithoutServerCheckStillRefusesAServerThePlatformDoesNotTrust() throws Exception {
		ConfigManager.getAppConfig(AppManager.getCurrentAppId()).setVerifyServerCertificate("false");
		// Turning the check off does not help here: the self-signed certificate still fails the
		// handshake, so the handler never runs and received stays null.
		assertEquals(0, post(serveHttps(false), task -> {
		}).getStatusCode());
		assertNull(received);
	}

	@Test
	public void httpsTrustsTheConfiguredServerCertificateOnly() throws Exception {
		String url = serveHttps(false);
		// Without a configured server certificate the handshake fails with status 0.
		assertEquals(0, post(url, task -> {
		}).getStatusCode());
		// Starts a new activity and clears the clients again, so the next request builds an HTTPS
		// client that reads the certificate written below.
		start();
		configWithServerCertificate();
		assertEquals(201, post(url, task -> {
		}).getStatusCode());
		assertEquals("a=1&b=%E4%BD%A0", received);
	}

	@Test
	public void httpsPresentsTheConfiguredClientCertificate() throws Exception {
		String url = serveHttps(true);
		AppConfig config = configWithServerCertificate();
		config.setVerifyClientCertificate("true");
		File p12 = new File(activity.getFilesDir(), "apps/client.p12");
		try (InputStream in = getClass().getResourceAsStream("/certs/client.p12")) {
			// The client store is copied next to server.cer, the folder the file names in the
			// config refer to.
			Files.copy(in, p12.toPath());
		}
		config.setClientCertificateFile("client.p12");
		config.setClientAuthPassword("Y2tnDP66iGSewu==");
		assertEquals(201, post(url, task -> {
		}).getStatusCode());
	}

	@Test
	public void aMissingClientCertificateOrPasswordGivesResult250WithItsMessage() throws Exception {
		String url = serveHttps(true);
		AppConfig config = configWithServerCertificate();
		config.setVerifyClientCertificate("true");
		NetResult r = post(url, task -> {
		});
		// 250 with a UTF-8 message is how a configuration problem is reported. Such a problem is
		// found before any connection is made, as the null received at the end shows.
		assertEquals(250, r.getStatusCode());
		assertEquals("缺少客户端证书路径配置！", new String(r.getData(), "UTF-8"));
		// Once a certificate file is named, the next missing item, the password, is reported.
		config.setClientCertificateFile("client.p12");
		assertEquals("缺少客户端证书密码配置！", new String(post(url, task -> {
		}).getData(), "UTF-8"));
		assertNull(received);
	}
}
