package unnamed;

/**
 * Gets a screen's keys before the screen itself; true means the key was used.
 */
public interface ScreenHandler {
	boolean handleKey(int keyCode, int gameAction);
}
