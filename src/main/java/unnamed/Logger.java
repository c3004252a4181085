package unnamed;

/**
 * Writes diagnostic messages to the console. screenManager is the screen host that the message
 * queue reports to.
 */
public final class Logger {

	public static final Logger instance = new Logger();

	public static ScreenManager screenManager;

	private Logger() {
	}

	public final void log(String tag, String message) {
		System.out.println(tag + ": " + message);
	}

	public static final void log(String message) {
		System.out.println(message);
	}
}
