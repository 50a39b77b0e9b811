/*
 * Keeps one process-wide application Context: init stores the first one given and ignores later
 * calls, and context() returns null until init runs.
 */
package app.monitor.network;

import android.content.Context;

public final class AppContextHolder
{
	private static final AppContextHolder INSTANCE = new AppContextHolder();
	private Context context;

	public static AppContextHolder instance()
	{
		return INSTANCE;
	}

	/** The host hands its Context in once. */
	public static void init(Context ctx)
	{
		if (INSTANCE.context == null) {
			INSTANCE.context = ctx.getApplicationContext();
		}
	}

	public Context context()
	{
		return context;
	}
}
