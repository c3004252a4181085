package unnamed;

/**
 * The activation. start shows the user-terms start page, whose accept link sends the activation
 * (request 7); retry runs that request again on the task queue after a failed attempt.
 */
public final class RegistrationManager {

	public final void start() {
		AppState.getInstance().mapController().showUserTerms();
	}

	public final void retry() {
		AppState state = AppState.getInstance();
		state.menu.schedule(new RequestTask(7, null, 90, state.strings.getText((short) 349)));
	}

	/** The login form's second field is a password of at least five characters. */
	public final boolean requiresPassword() {
		return true;
	}
}
