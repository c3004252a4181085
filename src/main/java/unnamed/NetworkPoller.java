/*
 * Loops forever polling the active canvas: 100 ms between update calls while they succeed, 500 ms
 * with no canvas or after eleven failures in a row. Exceptions are swallowed so polling keeps
 * going.
 */
package unnamed;

public final class NetworkPoller extends Thread {

	public final void run() 
	{
		long delay = 100;
		int errorCount = 0;
		do
		{
			try
			{
				Thread.sleep(delay);
				FormCanvas canvas = Labels.activeCanvas;
				if (canvas == null) 
				{
					delay = 500;
				} 
				else if (canvas.update()) 
				{
					delay = 100;
					errorCount = 0;
				} 
				else 
				{
					++errorCount;
					if (errorCount <= 10) continue;
					delay = 500;
					errorCount = 0;
				}
			}
			catch (InterruptedException e) {}
			catch (Exception ex) {}
		}while(true);
	}
}
