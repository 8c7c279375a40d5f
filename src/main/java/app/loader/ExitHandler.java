package app.loader;

import android.content.Context;

/**
 * The handle that App keeps for the running app; created once in App.onCreate.
 */
public final class ExitHandler {
	public static ExitHandler create(Context context) {
		return new ExitHandler();
	}
}
