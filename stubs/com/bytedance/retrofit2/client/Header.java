// Stand-in for the network library's Header (not served by any registry): only the members the project calls.
package com.bytedance.retrofit2.client;

public final class Header
{
	private final String name;
	private final String value;

	public Header(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public String getValue() { return value; }
}
