// Stand-in for the network library's Call (not served by any registry): only the members the project calls.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T>
{
	SsResponse<T> execute() throws IOException;
	void cancel();
}
