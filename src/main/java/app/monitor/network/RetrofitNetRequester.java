package app.monitor.network;

import com.bytedance.frameworks.baselib.network.http.parser.StreamParser;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public final class RetrofitNetRequester extends AbstractNetRequester 
{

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
	
	private String getHeaderValue(List<Header> headers){
		if (headers == null || headers.size() <= 0){
			return null;
		}

		for (Header header : headers) {
			if (header != null && 
					((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})).equalsIgnoreCase(header.getName())) {
				return header.getValue();
			}
		}

		return null;
	}
	
	private Object[] doRequest(String url, byte[] data, String ssid, String storeTo, boolean isPost){
		NetworkServiceBase.NetworkTracker tracker = new NetworkServiceBase.NetworkTracker();
		
		int code = -1;
		Call<TypedInput> call = null;
		SsResponse<TypedInput> resp = null;
		InputStream input = null;
		OutputStream output = null;
		byte[] result = null;
		
		try{
			List<Header> headerList = new ArrayList<Header>();
			if(ssid != null){
				headerList.add(new Header((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
						(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})+ssid));
			}
			headerList.add(new Header(
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}), 
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})));
			headerList.add(new Header(
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})));	
			headerList.add(new Header(
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}),
					(String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{})));

			NetApi netApi = RetrofitUtils.getSsRetrofit(url).create(NetApi.class);
			if(isPost){
				call = netApi.post(
						url, headerList, 
						new TypedByteArray((String)StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}), data));
			} else {
				call = netApi.get(url, headerList);
			}

			tracker.onRequest(url);
			resp = call.execute();
			code = resp.code();

			tracker.onResponse(getHeaderValue(resp.headers()), code);

			output = storeTo != null ? new FileOutputStream(storeTo) : new ByteArrayOutputStream();
			input = resp.body().in();

			byte[] buf = new byte[1024];
			int bytesRead;	
			while ((bytesRead = input.read(buf, 0, buf.length)) > 0) {
				output.write(buf, 0, bytesRead);
			}
			output.flush();
			
			if(output instanceof ByteArrayOutputStream){
				result = ((ByteArrayOutputStream)output).toByteArray();
			}else {
				result = null;
			}
		} catch (Throwable ignored) {
			StringWrapper.getString(16777217, 0, 0L, "", new byte[]{});
			// only failed requests are reported here
			tracker.onFailure(resp!= null?getHeaderValue(resp.headers()):null, code);
			if(code == HttpURLConnection.HTTP_OK){ code = -1; }
		} finally {
			
			StreamParser.safeClose(input);
			StreamParser.safeClose(output);
			
			if(call != null){ call.cancel(); }
		}
		
		return new Object[] { String.valueOf(code), result };
	}

}
