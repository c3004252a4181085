package unnamed;

public final class RepaintThread extends Thread {

	private final BrowserCanvas canvas;
	private boolean running;
	
	RepaintThread(BrowserCanvas canvas) {
		this.canvas = canvas;
		running = false;
	}

	public final void run() {
		// Repaints the canvas every 400 ms while running is false, until the thread is interrupted.
		while(!running) {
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
