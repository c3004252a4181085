package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives what the embedded browser cannot handle itself: app links (wf://, callto:, wtai://),
 * pages for the phone's own browser, and the command that leaves the browser.
 */
public interface LinkHandler {
    public abstract void onCommand(Command cmd);
    public abstract boolean handleUrl(String url);
    public abstract void openPlatformUrl(String url);
    public abstract boolean accepts(String url);
    public abstract void showLocation(int lat, int lon);
}
