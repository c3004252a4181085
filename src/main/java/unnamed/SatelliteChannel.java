package unnamed;

/**
 * Key state with one-tick edge flags for press and release.
 */
public final class SatelliteChannel {
	
	public boolean pressed = false;
	public boolean justPressed = false;
	
	public boolean released = false;
	public boolean justReleased = false;
   
	public short keyCode;
	public short repeatDelay;
	public short extraFlags;
	
	/**
	 * After setKey, the first tick sets justPressed and the next tick clears both flags. Release
	 * works the same way.
	 */
	public final void tickPress() {
		if (this.justPressed) {
			this.pressed = false;
			this.justPressed = false;
		} else if (this.pressed) {
			 this.justPressed = true;
		}
	}
	
	public final void tickRelease() {
		if (this.justReleased) {
			this.released = false;
			this.justReleased = false;
		} else if (this.released) {
			 this.justReleased = true;
		}
	}

   public final void setKey(short keyCode, short repeatDelay, short extraFlags) {
		this.pressed = true;
		// Restarts the cycle even if the previous press had not finished.
		this.justPressed = false;
      this.keyCode = keyCode;
		this.repeatDelay = repeatDelay;
		this.extraFlags = extraFlags;
	}
	
	public final void markReleased() {
		this.released = true;
		this.justReleased = false;
	}
	
}
