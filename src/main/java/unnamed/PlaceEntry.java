/*
 * Extends Search with two public fields, a ListItemInfo place and a label.
 */
package unnamed;

public final class PlaceEntry extends Search
{
  public ListItemInfo place;
  public String label;
}
