/*
 * Declares the monitor's two requests, each returning a Call of raw TypedInput: post sends a
 * byte-array body, get none.
 */
package app.monitor.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;

public interface NetApi
{
	Call<TypedInput> post(String url, List<Header> headers, TypedByteArray body);
	Call<TypedInput> get(String url, List<Header> headers);
}
