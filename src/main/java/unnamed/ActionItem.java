/*
 * Holds a search entry together with the region that owns it, and rejects a null owner.
 */
package unnamed;

public final class ActionItem extends Search
{
	// owning region, never null
	public NamedKey owner;

	public ActionItem(NamedKey owner, String text, StoredItem reservedId )
	{
		super(text, reservedId);
		if( owner == null ) throw new IllegalArgumentException();
		this.owner = owner;
	}
}
