// Stand-in for the network library's TypedInput (not served by any registry): only the members the project calls.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput
{
	InputStream in() throws IOException;
}
