package app.monitor.network;

public class RequesterBase
{
	public static class Dispatcher
	{
		/** Base dispatch: no component of its own answers, so an unknown id gives null. */
		public Object dispatchCall(int componentId, int methodId, long q, String url, Object args) throws Throwable
		{
			return null;
		}
	}
}
