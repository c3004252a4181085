package unnamed;

/**
 * A search of an ext service form: keeps the Scene (the service and its fields) given to its constructor.
 */
public final class ServiceSearch extends Search {
    
    public Scene owner;

    public ServiceSearch(final Scene owner) {
        super();
        this.owner = owner;
    }
}
