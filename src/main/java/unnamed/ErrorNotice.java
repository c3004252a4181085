package unnamed;

public final class ErrorNotice extends Notice {

    public NamedKey cause;

    public ErrorNotice(NamedKey cause, String msg, StoredItem alternate) {
        super(msg, alternate);
        // cause is required; a null cause throws only after the super constructor has run.
        if (cause == null)
            throw new IllegalArgumentException();
        this.cause = cause;
    }
    
}
