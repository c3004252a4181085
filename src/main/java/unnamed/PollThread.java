package unnamed;

/**
 * Type of Resources.activeMidlet, a field nothing reads or assigns.
 */
public final class PollThread {
}
