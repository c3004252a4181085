package unnamed;

/**
 * Text and size a list entry reports about itself.
 */
public interface ListItemInfo extends Sized
{
	String getTitle();
	String getSubtitle();
	int getWidth();
	int getHeight();
}
