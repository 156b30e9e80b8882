package com.cyridex.css.sgs.ssl;

import com.cyridex.base.cloud.storage.util.PropertyUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The servers' TLS context, built from the key pair in properties/sgs.p12.
 */
public class SSLContextFactory {

	private static SSLContext sslcontext = null;

	/**
	 * Loads the key pair once from properties/sgs.p12 using tls.pwd. It is synchronized because
	 * worker threads initialise channels concurrently. On failure it returns null and caches
	 * nothing, so the next channel tries again.
	 */
	public static synchronized SSLContext getSslContext() {
		if (sslcontext != null) {
			return sslcontext;
		}

		FileInputStream is = null;
		try {
			// 密钥管理器
			sslcontext = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");

			// 密钥库KeyStore
			KeyStore ks = KeyStore.getInstance("PKCS12");

			String keyStorePath = "properties/sgs.p12";

			String password = PropertyUtil.getProperty("tls.pwd");
			is = new FileInputStream(keyStorePath);
			ks.load(is, password.toCharArray());

			kmf.init(ks, password.toCharArray());
			// Null trust managers and random source take the platform defaults.
			sslcontext.init(kmf.getKeyManagers(), null, null);
			return sslcontext;
		} catch (Exception e) {
			sslcontext = null;
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sslcontext;
	}
}
