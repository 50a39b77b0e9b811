package app.monitor.network;

/** The code hides its strings; nothing is decoded here: the given string comes back as it is. */
public final class StringWrapper
{
	public static Object getString(int id, int index, long key, String s, byte[] data)
	{
		return s;
	}
}
