package unnamed;

/**
 * This class contains the press and release state of a key together
 * with its code, repeat and delay values.
 */
public final class ButtonState {
	public short code;
	public short repeat;
	public short delay;
	public boolean pressed = false;
	public boolean justPressed = false;
	public boolean released = false;
	public boolean justReleased = false;

	/**
	 * A press is seen over two ticks: the first sets justPressed, the second clears both flags.
	 * release works the same way.
	 */
	public final void tickPressed() {
		if (justPressed == true) {
			pressed = false;
			justPressed = false;
		} else if (pressed == true) {
			justPressed = true;
		}
	}

	public final void tickReleased() {
		if (justReleased == true) {
			released = false;
			justReleased = false;
		} else if (released == true) {
			justReleased = true;
		}
	}

	/**
	 * Starts a new two-tick cycle even if one is running.
	 */
	public final void press(short code, short repeat, short delay) {
		this.pressed = true;
		this.justPressed = false;
		this.code = code;
		this.repeat = repeat;
		this.delay = delay;
	}

	public final void release() {
		this.released = true;
		this.justReleased = false;
	}
}
