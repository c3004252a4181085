package unnamed;

/**
 * A Notice that keeps the ProviderInfo given to its constructor.
 */
public final class RouteTile extends Notice {
    
    public ProviderInfo owner;

    public RouteTile(final ProviderInfo owner) {
        super();
        this.owner = owner;
    }
}
