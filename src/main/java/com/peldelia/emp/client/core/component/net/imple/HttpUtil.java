/*
 * Builds and caches Apache HttpClient instances for plain and TLS traffic, and assembles the TLS
 * socket factory from the current app's configuration. getHttpClient and getHttpsClient each
 * create one shared client on first use under the class lock, with HTTP/1.1, UTF-8 content,
 * expect-continue and 10-second pool, connect and read timeouts. The HTTPS client takes its
 * "https" scheme from getSSLSocketFactory. That method reads the app's verification flags,
 * certificate paths and password, picks among platform-trust, pinned-server and client-keystore
 * factories, and turns certificate, missing-file and password failures into AppException.
 */
package com.peldelia.emp.client.core.component.net.imple;

import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil {
	/**
	 * Client certificate files are always loaded with this keystore type, so they must be PKCS#12
	 * bundles.
	 */
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";

	/**
	 * Built on the first getHttpClient call and then reused by every caller.
	 */
	private static HttpClient httpClient = null;

	/**
	 * Set only once, so its socket factory reflects the configuration of whichever app was current
	 * at that first call.
	 */
	private static HttpClient httpsClient = null;

	/**
	 * Static synchronized, so two threads cannot both see null and build two clients.
	 */
	public synchronized static HttpClient getHttpClient() {
		if (httpClient == null) {
			try {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				HttpProtocolParams.setUseExpectContinue(params, true);
				// All three values are milliseconds: 10000 gives 10 s to obtain a pooled
				// connection, 10 s to connect and 10 s of read inactivity.
				ConnManagerParams.setTimeout(params, 10000);
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));
				// A thread-safe pool lets the single cached client serve concurrent requests.
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);
				httpClient = new DefaultHttpClient(conMgr, params);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Nothing is cached on failure, so the next call tries again; this caller gets a
				// client with library defaults instead of the settings above.
				return new DefaultHttpClient();
			}
		}

		return httpClient;
	}

	public synchronized static HttpClient getHttpsClient() {
		if (httpsClient == null) {
			// Nothing here catches failures, so an exception while building the factory leaves
			// httpsClient null and a later call tries again.
			SSLSocketFactory sf = getSSLSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			ConnManagerParams.setTimeout(params, 10000);
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// Plain http stays registered so the same client can also reach non-TLS URLs.
			schReg.register(new Scheme("https", sf, 443));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpsClient = new DefaultHttpClient(conMgr, params);
		}
		return httpsClient;
	}

	public synchronized static SSLSocketFactory getSSLSocketFactory() {
		SSLSocketFactory sf = null;
		FileInputStream serverCerStream = null, clientCerStream = null;
		// Settings come from the app current at call time, not from the one that built any cached
		// client.
		AppConfig appConfig = ConfigManager.getAppConfig(AppManager
				.getCurrentAppId());
		boolean hasVerCerServer = appConfig.hasVerifyServerCertificate();
		boolean hasVerCerClient = appConfig.hasVerifyClientCertificate();
		String serverCer = appConfig.getServerCertificateFile();// 服务器证书路径
		String clientCer = appConfig.getClientCertificateFile();// 客户端证书路径
		String password = appConfig.getClientAuthPassword();

		try {
			// SSLSocketFactoryEx is a non-static inner class, so creating it needs an enclosing
			// HttpUtil instance.
			HttpUtil httpUtil = new HttpUtil();
			KeyStore clientKeyStore = KeyStore
					.getInstance(KEY_STORE_TYPE_P12);
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Loading with a null stream creates an empty store; a KeyStore must be loaded before
			// entries are added or it is handed to a factory.
			trustStore.load(null, null);
			// no server certificate of the app's is checked: the platform's trusted authorities decide
			if (!hasVerCerServer) {
				// The store passed in is empty; sockets come from SSLSocketFactoryEx's own
				// context, which checks against the platform authorities.
				sf = httpUtil.new SSLSocketFactoryEx(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				return sf;
			} else {
				// With a server path, control falls through to pin that certificate below. Without
				// one, the result is the library default factory, or a client-keystore factory
				// when client verification is on.
				if (!Tools.isStrEmpty(serverCer)) {
					serverCerStream = new FileInputStream(ResourceManager
							.getResourcePathFromInstallRoot(serverCer));
				} else {
					if (!hasVerCerClient) {
						sf = SSLSocketFactory.getSocketFactory();
					} else {
						if (Tools.isStrEmpty(clientCer)) {
							// The path is checked before the password, so when both are missing
							// only the path message is raised.
							AppException.raise("https缺少客户端证书路径配置！");
						} else if (Tools.isStrEmpty(password)) {
							AppException.raise("https缺少客户端证书密码配置！");
						}
						clientCerStream = new FileInputStream(ResourceManager
								.getResourcePathFromInstallRoot(clientCer));
						// The configured password is Base64-encoded; the decoded bytes become a
						// String using the platform default charset.
						byte[] pwd = Base64Utils.decodeToBytes(password);
						password = new String(pwd);
						clientKeyStore.load(clientCerStream, password.toCharArray());
						// The client keystore supplies the key; server trust stays with the
						// library default.
						sf = new SSLSocketFactory(clientKeyStore, password);
					}
					return sf;
				}
			}
			// Parses one X.509 certificate from the file; a malformed file lands in the
			// CertificateException branch.
			Certificate trustServer = cf.generateCertificate(serverCerStream);
			// The store was empty, so this certificate is its only trusted entry.
			trustStore.setCertificateEntry("trustServer", trustServer);
			if (!hasVerCerClient) {
				sf = new SSLSocketFactory(trustStore);
				return sf;
			}
			if (Tools.isStrEmpty(clientCer)) {
				AppException.raise("https缺少客户端证书路径配置！");
			} else if (Tools.isStrEmpty(password)) {
				AppException.raise("https缺少客户端证书密码配置！");
			}
			clientCerStream = new FileInputStream(
					ResourceManager.getResourcePathFromInstallRoot(clientCer));
			byte[] pwd = Base64Utils.decodeToBytes(password);
			password = new String(pwd);
			clientKeyStore.load(clientCerStream, password.toCharArray());
			// Combines the client key with trust limited to the pinned server certificate.
			sf = new SSLSocketFactory(clientKeyStore, password, trustStore);
		} catch (KeyManagementException e) {
			// no factory is returned for this failure
		} catch (UnrecoverableKeyException e) {
			// no factory is returned for this failure
		} catch (KeyStoreException e) {
			// no factory is returned for this failure
		} catch (CertificateException e) {

			Log.e("https", "服务器证书配置错误！");
			// The inner finally closes the streams before the raised exception leaves. The outer
			// finally then closes them again, which is harmless because closing a closed
			// FileInputStream does nothing.
			try {
				AppException.raise("https服务器证书配置错误！");
			} finally {
				if (clientCerStream != null) {
					try {
						clientCerStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (serverCerStream != null) {
					try {
						serverCerStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (NoSuchAlgorithmException e) {
			// no factory is returned for this failure
		} catch (FileNotFoundException e) {
			// Either FileInputStream above can throw this, for the server path or the client path.
			Log.e("https", "缺少客户端证书配置！");
			try {
				AppException.raise("https缺少客户端证书配置！");
			} finally {
				if (clientCerStream != null) {
					try {
						clientCerStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (serverCerStream != null) {
					try {
						serverCerStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			// FileNotFoundException is caught first because it is a subclass of IOException. Only
			// other I/O failures reach here, such as the keystore load rejecting the password.
			Log.e("https", "客户端证书密码不匹配！");
			try {
				AppException.raise("https客户端证书密码不匹配！");
			} finally {
				if (clientCerStream != null) {
					try {
						clientCerStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (serverCerStream != null) {
					try {
						serverCerStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} finally {
			// Runs on every path, including the early returns above.
			try {
				if (clientCerStream != null) {
					clientCerStream.close();
				}
				if (serverCerStream != null) {
					serverCerStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null after the key-management, unrecoverable-key, keystore or algorithm branches.
		return sf;
	}

	public static void main(String[] args) {
	}

	private class SSLSocketFactoryEx extends SSLSocketFactory {

		/**
		 * The field initializer runs after super() and before the constructor body, so the context
		 * exists before init is called. Its NoSuchAlgorithmException is covered by both
		 * constructors' throws clauses.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			TrustManagerFactory platform = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null keystore makes the factory load the platform's default trusted authorities.
			platform.init((KeyStore) null);
			// The cast assumes the first trust manager returned is an X509TrustManager.
			final X509TrustManager platformTrust = (X509TrustManager) platform.getTrustManagers()[0];

			// Every check delegates to the platform manager, so the truststore given to super does
			// not decide trust for sockets made from sslContext.
			TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					platformTrust.checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					platformTrust.checkServerTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return platformTrust.getAcceptedIssuers();
				}
			};

			// No key managers are supplied, so this context presents no client certificate.
			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		public SSLSocketFactoryEx(KeyStore keyStore, String keyStorePwd,
				KeyStore trustStore) throws NoSuchAlgorithmException,
				KeyManagementException, KeyStoreException,
				UnrecoverableKeyException {
			super(keyStore, keyStorePwd, trustStore);
			KeyManagerFactory keyFactory = KeyManagerFactory
					.getInstance("X509");
			// The key password must equal the keystore password, because the same string unlocks
			// both.
			keyFactory.init(keyStore, keyStorePwd.toCharArray());

			TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(keyFactory.getKeyManagers(),
					new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Both overrides take sockets from sslContext instead of the superclass's own context.
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}
	}

}
