// Stand-in for the network library's RetrofitUtils (not served by any registry): getSsRetrofit(url).create(api)
// gives a proxy whose post/get calls do real HTTP with the JDK's HttpURLConnection.
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RetrofitUtils
{
	/**
	 * This stub ignores the base URL, so each call must pass an absolute URL as its first
	 * argument, whereas Retrofit resolves relative paths against the base URL.
	 */
	public static SsRetrofit getSsRetrofit(String baseUrl)
	{
		return new SsRetrofit();
	}

	public static final class SsRetrofit
	{
		/** Each interface method takes (url, headers[, body]); a method with a body is a POST, else a GET. */
		@SuppressWarnings("unchecked")
		public <T> T create(Class<T> api)
		{
			// This stub reads each method by argument position and ignores its annotations, unlike
			// Retrofit, which builds the request from them.
			return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
				if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
				return new HttpCall((String) args[0], (List<Header>) args[1],
						args.length > 2 ? (TypedByteArray) args[2] : null);
			});
		}
	}

	private static final class HttpCall implements Call<TypedInput>
	{
		private final String url;
		private final List<Header> headers;
		private final TypedByteArray body;
		private HttpURLConnection conn;

		HttpCall(String url, List<Header> headers, TypedByteArray body)
		{
			this.url = url;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public SsResponse<TypedInput> execute() throws IOException
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null) {
				for (Header h : headers) {
					if (h.getName() != null && h.getName().length() > 0) conn.setRequestProperty(h.getName(), h.getValue());
				}
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (body.mimeType() != null && body.mimeType().length() > 0) conn.setRequestProperty("Content-Type", body.mimeType());
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes());
				}
			}
			int code = conn.getResponseCode();
			List<Header> respHeaders = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				for (String v : e.getValue()) respHeaders.add(new Header(e.getKey(), v));
			}
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			final InputStream stream = in != null ? in : new ByteArrayInputStream(new byte[0]);
			return new SsResponse<TypedInput>(code, respHeaders, () -> stream);
		}

		@Override
		public void cancel()
		{
			if (conn != null) conn.disconnect();
		}
	}
}
