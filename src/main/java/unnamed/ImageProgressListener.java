package unnamed;

/**
 * Told about the install download: part current of total.
 */
public interface ImageProgressListener {
	public void setDownloadProgress(int current, int total);
}
