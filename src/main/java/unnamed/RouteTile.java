package unnamed;

/**
 * A Search that keeps the ProviderInfo given to its constructor.
 */
public final class RouteTile extends Search {
    
    public Scene owner;

    public RouteTile(final Scene owner) {
        super();
        this.owner = owner;
    }
}
