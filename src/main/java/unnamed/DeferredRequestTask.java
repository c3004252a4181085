package unnamed;

/**
 * A startup step queued without a payload: when it runs it performs the RequestTask of its kind
 * with the payload current at that moment (kind 3: the favourites list, kind 2: the stored
 * top-region crc) and applies the result the same way.
 */
public final class DeferredRequestTask extends ThreadTask {
    private final int kind;
    private RequestTask request;

    public DeferredRequestTask(int kind, int prio, String label) {
        super(prio);
        this.kind = kind;
        this.label = label;
    }

    public final void execute() throws Exception {
        Object payload = kind == 3 ? (Object) EntryList.getInstance() : AppState.getInstance().secondLabel;
        request = new RequestTask(kind, payload, order, label);
        request.execute();
    }

    public final void onFinished() {
        if (request == null) {
            return;
        }
        if (interrupted) {
            request.interrupted = true;
        }
        if (error != null) {
            request.error = error;
        }
        request.onFinished();
    }
}
