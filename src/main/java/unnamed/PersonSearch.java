package unnamed;

/**
 * A search for a person by name in a city of a top region.
 */
public final class PersonSearch extends Search {
    public final String city;

    public PersonSearch(String query, String city, StoredItem region) {
        super(query, region);
        this.city = city;
    }
}
