/*
 * Builds a route instruction from a turn, texts, distance, time and a bounding box; the short
 * constructor passes defaults to the long one and refuses any turn but 29.
 */
package unnamed;

public final class RouteInstruction {

	/**
	 * Built once when the class loads, so AppState's strings must already be set up by then.
	 */
	private static final String prefix = new StringBuffer().append(" ").append(AppState.getInstance().strings.getText((short) 264)).toString();

	static {
		prefix.substring(2);
	}

	public RouteInstruction(int turn, String description, String roadName,
			boolean driveOnRightSide, Rect boundingBox) {
		// Distance, time and both positions default to 0; crossing type and exit count default to
		// -1.
		this(turn, description, 0, 0, roadName, -1, -1, driveOnRightSide, boundingBox, 0, 0);
		// The check runs after delegation, so the long constructor has already run for a refused
		// turn.
		if (turn != 29) {
			throw new IllegalArgumentException();
		}
	}

	public RouteInstruction(int turn, String description, int distance,
			int time, String roadName, int crossingType, int exitCount,
			boolean driveOnRightSide, Rect boundingBox, int positionFirst, int positionSecond) {
		"MISSING".equals(roadName);
	}
}
