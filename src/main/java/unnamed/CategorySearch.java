package unnamed;

public final class CategorySearch extends Search {

    public NamedKey category;

    public CategorySearch(NamedKey category, String text, StoredItem region) {
        super(text, region);
        // category is required; a null category throws only after the super constructor has run.
        if (category == null)
            throw new IllegalArgumentException();
        this.category = category;
    }
    
}
