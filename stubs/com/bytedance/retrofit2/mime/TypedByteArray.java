// Stand-in for the network library's TypedByteArray (not served by any registry): a request body of bytes.
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class TypedByteArray implements TypedInput
{
	private final String mimeType;
	private final byte[] bytes;

	public TypedByteArray(String mimeType, byte[] bytes, String... extra)
	{
		this.mimeType = mimeType;
		this.bytes = bytes != null ? bytes : new byte[0];
	}

	public String mimeType() { return mimeType; }
	public byte[] getBytes() { return bytes; }

	@Override
	public InputStream in() { return new ByteArrayInputStream(bytes); }
}
