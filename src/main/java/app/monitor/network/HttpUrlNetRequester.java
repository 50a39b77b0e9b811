package app.monitor.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpUrlNetRequester extends AbstractNetRequester 
{
	private SSLSocketFactory sslSocketFactory;


	@Override
	public Object[] download(String url, String storeTo) {
		return doRequest(url, null, null, storeTo, false);
	}

	@Override
	public Object[] postBytes(String url, byte[] bytes, String ssid) {
		return doRequest(url, bytes, ssid, null, true);
	}

	@Override
	public Object[] getWithHeader(String url, String ssid) {
		return doRequest(url, null, ssid, null, false);
	}
	
	private Object[] doRequest(String url, byte[] bytes, String ssid, String storeTo, boolean isPost){

		NetworkServiceBase.NetworkTracker tracker = new NetworkServiceBase.NetworkTracker();
		
		int code = -1;
		InputStream in = null;
		OutputStream bodyOut = null;
		OutputStream out = null;
		byte[] data = null;
		
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection) new URL(url).openConnection();
			if(conn instanceof HttpsURLConnection){
				if(sslSocketFactory==null){
					synchronized (HttpUrlNetRequester.class) {
						if(sslSocketFactory==null){
							SSLContext context = SSLContext.getInstance((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
							context.init(null, null, null);

							sslSocketFactory = context.getSocketFactory();
						}
					}
				}
				
				HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
				httpsConn.setSSLSocketFactory(sslSocketFactory);
			}

			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);

			conn.setRequestProperty((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
			conn.setRequestProperty((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
			conn.setRequestProperty((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
			conn.setRequestProperty((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
			if(ssid != null && ssid.trim().length() >0){
				conn.setRequestProperty((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
						String.format(
								(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}), ssid));
			}

			tracker.onRequest(url);
			
			if(isPost){
				conn.setRequestMethod((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
				conn.setDoOutput(true);

				bodyOut = new DataOutputStream(conn.getOutputStream());
				bodyOut.write(bytes);
                bodyOut.flush();
			}

			code = conn.getResponseCode();
            tracker.onResponse(conn.getHeaderField((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})), code);

			if(code != HttpURLConnection.HTTP_OK){
				return new Object[] { String.valueOf(code), data };
			}

			in = new BufferedInputStream(conn.getInputStream());
			out = storeTo != null ? new FileOutputStream(storeTo) : new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			int bytesRead;	
			while ((bytesRead = in.read(buf)) > 0) {
				out.write(buf, 0, bytesRead);
			}
			out.flush();
			
			if(out instanceof ByteArrayOutputStream){
				data = ((ByteArrayOutputStream)out).toByteArray();
			}
			out.close();
		}catch (Exception ignored) {
			StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
			// only failed requests are reported here
            tracker.onFailure(conn != null?conn.getHeaderField((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})):null, code);
            code = -1;
            data = null;
		} finally {
            closeStream(in);
            closeStream(bodyOut);
            closeStream(out);

            if (conn != null) {				
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                	StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
                }
			}
		}
		
		return new Object[] { String.valueOf(code), data };
	}
	
}
