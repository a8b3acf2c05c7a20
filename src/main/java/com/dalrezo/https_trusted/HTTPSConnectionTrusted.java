/*
 * Builds a TLS SSLContext around the SERVER_CERTIFICATE trust manager, wraps its socket factory
 * for the Apache client with ALLOW_ALL_HOSTNAME_VERIFIER, and registers it as the https scheme on
 * port 443 of the given client's connection manager.
 */
package com.dalrezo.https_trusted;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Wraps a client so that its HTTPS accepts the server's own (self-signed) certificate.
 */
public class HTTPSConnectionTrusted {

	static final TrustManager SERVER_CERTIFICATE = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	public DefaultHttpClient wrapperHttpsClient(DefaultHttpClient client) throws CertificateException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { SERVER_CERTIFICATE }, null);
			SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext.getSocketFactory());
			socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			ClientConnectionManager manager = client.getConnectionManager();
			// The scheme registry belongs to the connection manager, which the given client also
			// holds, so that client uses this factory from now on as well.
			manager.getSchemeRegistry().register(new Scheme("https", socketFactory, 443));
			// The new client shares the manager and the params; a later setParams on it replaces
			// only its own params.
			return new DefaultHttpClient(manager, client.getParams());
		} catch (GeneralSecurityException e) {
			// Any failure to get or set up the TLS context surfaces as CertificateException, the
			// one checked exception this method declares.
			throw new CertificateException(e);
		}
	}
}
