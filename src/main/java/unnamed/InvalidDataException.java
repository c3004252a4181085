package unnamed;

/**
 * Thrown when a server reply or a coded value does not have the expected form.
 */
public final class InvalidDataException extends Exception {

    public InvalidDataException() {
        super();
    }
}
