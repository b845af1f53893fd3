/*
 * Base for OkHttp clients that present a client certificate over TLS. Subclasses name an asset and
 * a password; on first use the asset is XOR-decoded byte by byte into the app files directory,
 * then loaded as a PKCS12 keystore whose keys feed an SSLContext. The constructor builds the
 * inherited client field with that socket factory, and it calls the overridable getters before any
 * subclass constructor runs, so overrides must not depend on subclass instance fields.
 */
package com.galsaza.utils.async;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHttpClient extends HttpClient {

	/**
	 * Empty defaults that subclasses override; the asset name is also used as the decoded file
	 * name.
	 */
	protected String getCertFileName() {
		return "";
	}

	protected String getCertPassword() {
		return "";
	}

	protected final int getXorKey() {
		return 2;
	}

	// Copies the asset certificate to the given path, undoing its XOR encoding
	protected boolean decodeCertToFile(String output) {
		try {
			InputStream inputStream = WAApplication.appResources.getAssets().open(getCertFileName());
			File file = new File(output);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(output);
			int b = inputStream.read();
			while (b != -1) {
				// Byte-at-a-time copy; each byte is XORed with getXorKey() before being written.
				fos.write(b ^ getXorKey());
				b = inputStream.read();
			}
			inputStream.close();

			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy deletes the partial file so a later createSocketFactory call decodes
			// again instead of reusing it.
			new File(output).delete();
			return false;
		}
		return true;
	}

	protected SSLSocketFactory createSocketFactory() {
		SSLSocketFactory socketFactory = null;
		String passString = getCertPassword();
		SSLContext sslContext = null;
		FileInputStream fileInputStream = null;
		try {
			try {
				String dstXmlPath = WAApplication.instance.getFilesDir().getAbsolutePath() + File.separator + getCertFileName();
				File cliCertFile = new File(dstXmlPath);
				// The decoded file is kept, so decoding happens only while it is absent; if
				// decoding fails, opening the file throws an IOException and the factory stays
				// null.
				if (!cliCertFile.exists()) {
					decodeCertToFile(dstXmlPath);
					fileInputStream = new FileInputStream(cliCertFile);
				} else {
					fileInputStream = new FileInputStream(cliCertFile);
				}
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				// The same password unlocks both the keystore and its private key.
				keyStore.load(fileInputStream, passString.toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
				kmf.init(keyStore, passString.toCharArray());
				sslContext = SSLContext.getInstance("TLS");
				X509TrustManager[] trustManagers = new X509TrustManager[] {
						new CertTrustManager()
				};
				// Key managers come from the keystore; server certificate checks are handed to
				// CertTrustManager.
				sslContext.init(kmf.getKeyManagers(), trustManagers, new SecureRandom());
				socketFactory = sslContext.getSocketFactory();

			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// any other failure leaves the factory null
		}
		// Null whenever any step above failed; each checked exception is only printed.
		return socketFactory;
	}

	public SslHttpClient() {
		SSLSocketFactory socketFactory = createSocketFactory();
		client = new OkHttpClient.Builder()
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.connectTimeout(15, TimeUnit.SECONDS)
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String s, SSLSession sslSession) {
						return true;
					}
				})
				.sslSocketFactory(socketFactory)
				.build();
	}
}
