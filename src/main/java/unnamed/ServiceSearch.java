package unnamed;

/**
 * A search of an ext service form: keeps the Scene (the service and its fields) given to its constructor.
 */
public final class ServiceSearch extends Search {
    
    public Scene service;

    public ServiceSearch(final Scene service) {
        super();
        this.service = service;
    }
}
