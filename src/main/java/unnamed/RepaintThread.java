package unnamed;

public final class RepaintThread extends Thread {

	private final BrowserCanvas canvas;
	private boolean stopped;
	
	RepaintThread(BrowserCanvas canvas) {
		this.canvas = canvas;
		stopped = false;
	}

	public final void run() {
		// Repaints the canvas every 400 ms while stopped is false, until the thread is interrupted.
		while(!stopped) {
			canvas.repaint();
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	} 
	 
}
