// Stand-in for the network library's StreamParser (not served by any registry): only safeClose.
package com.bytedance.frameworks.baselib.network.http.parser;

import java.io.Closeable;
import java.io.IOException;

public final class StreamParser
{
	public static void safeClose(Closeable c)
	{
		try {
			if (c != null) c.close();
		} catch (IOException ignored) {
		}
	}
}
