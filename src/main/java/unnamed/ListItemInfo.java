/*
 * A NamedPosition for list entries that also has a title, subtitle, width and height.
 */
package unnamed;

public interface ListItemInfo extends NamedPosition
{
	String getTitle();
	String getSubtitle();
	int getWidth();
	int getHeight();
}
