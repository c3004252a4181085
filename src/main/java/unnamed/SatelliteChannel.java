package unnamed;

/**
 * A satellite of the GSV sentences, with flags for being in view and used in the fix; each clears
 * after one round of sentences without the satellite.
 */
public final class SatelliteChannel {
	
	public boolean inView = false;
	public boolean inViewStale = false;
	
	public boolean used = false;
	public boolean usedStale = false;
   
	public short elevation;
	public short azimuth;
	public short snr;
	
	/**
	 * After setInView, the first tick sets inViewStale and the next tick clears both flags. The used
	 * flags work the same way.
	 */
	public final void ageInView() {
		if (this.inViewStale) {
			this.inView = false;
			this.inViewStale = false;
		} else if (this.inView) {
			 this.inViewStale = true;
		}
	}
	
	public final void ageUsed() {
		if (this.usedStale) {
			this.used = false;
			this.usedStale = false;
		} else if (this.used) {
			 this.usedStale = true;
		}
	}

   public final void setInView(short elevation, short azimuth, short snr) {
		this.inView = true;
		// Restarts the cycle even if the previous press had not finished.
		this.inViewStale = false;
      this.elevation = elevation;
		this.azimuth = azimuth;
		this.snr = snr;
	}
	
	public final void markUsed() {
		this.used = true;
		this.usedStale = false;
	}
	
}
