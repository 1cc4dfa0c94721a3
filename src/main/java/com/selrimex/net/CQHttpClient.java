package com.selrimex.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client of the app, shared by the API calls, uploads and downloads, over a
 * thread-safe connection pool. Shutting down its connection manager (as a publish screen does to
 * abort a request) makes the next call build a new client.
 */
public class CQHttpClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 30000;
	private static final int MAX_CONNECTIONS = 20;

	private static HttpClient sHttpClient;
	private static ConnectionPool sPool;

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null || sPool.isShutdown()) {
			// Every url of the app is http://, so only the plain scheme is registered.
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.build();
			sPool = new ConnectionPool(registry);
			sPool.setMaxTotal(MAX_CONNECTIONS);
			sPool.setDefaultMaxPerRoute(MAX_CONNECTIONS);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT)
					.build();
			// No content compression: downloads read Content-Length, which a decompressed
			// response loses.
			sHttpClient = HttpClientBuilder.create()
					.setConnectionManager(sPool)
					.setDefaultRequestConfig(config)
					.disableContentCompression()
					.build();
		}
		return sHttpClient;
	}

	/**
	 * Returns the response with its entity stream still open; the caller reads or consumes it,
	 * which gives the connection back to the pool.
	 */
	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		return getHttpClient().execute(request);
	}

	private static class ConnectionPool extends PoolingHttpClientConnectionManager {
		private volatile boolean mShutdown;

		ConnectionPool(Registry<ConnectionSocketFactory> registry) {
			super(registry);
		}

		boolean isShutdown() {
			return mShutdown;
		}

		@Override
		public void shutdown() {
			mShutdown = true;
			super.shutdown();
		}
	}
}
