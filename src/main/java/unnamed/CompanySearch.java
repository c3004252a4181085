package unnamed;

/**
 * A search for a street address (or a company) in a city of a top region.
 */
public final class CompanySearch extends Search {
    public final String city;

    public CompanySearch(String query, String city, StoredItem region) {
        super(query, region);
        this.city = city;
    }
}
