package unnamed;

public final class ActionItem extends RecordBase
{
	// owning region, never null
	public Region owner;

	public ActionItem(Region owner, String text, TopRegion reservedId )
	{
		super(text, reservedId);
		// A null owner is rejected, so owner is set whenever construction succeeds.
		if( owner == null ) throw new IllegalArgumentException();
		this.owner = owner;
	}
}
