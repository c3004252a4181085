package unnamed;

public final class ServiceNotice {

	/**
	 * Built at class load, so RouteSession strings must already be available.
	 */
	private static final String prefix = new StringBuffer().append(" ").append(AppState.getInstance().strings.getText((short) 264)).toString();

	static {
		prefix.substring(2);
	}

	public ServiceNotice(int noticeType, String title, String message,
			boolean locked, Rect anchorRect) {
		this(noticeType, title, 0, 0, message, -1, -1, locked, anchorRect, 0, 0);
		// Checked after delegation because this(...) must be the first statement.
		if (noticeType != 29) {
			throw new IllegalArgumentException();
		}
	}

	public ServiceNotice(int categoryId, String name, int translateX,
			int translateY, String word, int height, int tokenIndex,
			boolean align, Rect outerRect, int startX, int startY) {
		"MISSING".equals(word);
	}
}
