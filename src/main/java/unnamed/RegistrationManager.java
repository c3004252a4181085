package unnamed;

/**
 * Runs the activation (request 7) on the task queue; retry runs it again after a failed attempt.
 */
public final class RegistrationManager {

	public final void start() {
		AppState state = AppState.getInstance();
		state.menu.schedule(new RequestTask(7, null, 90, state.strings.getText((short) 349)));
	}

	public final void retry() {
		start();
	}
}
