package unnamed;

/**
 * A Notice that keeps the ProviderInfo given to its constructor.
 */
public final class RouteTile extends Notice {
    
    public Scene owner;

    public RouteTile(final Scene owner) {
        super();
        this.owner = owner;
    }
}
