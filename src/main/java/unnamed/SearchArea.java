package unnamed;

public final class SearchArea
{
  public final int type;
  public final String id;
  private final String name;
  private final String location;
  
  public SearchArea(int type, String id, String name, String location)
  {
    this.type = type;
    this.id = id;
    this.name = name;
    this.location = location;
  }
  
  /**
   * name must be non-null. Returns name alone when location is null or equal to it; otherwise
   * "Main St, Town".
   */
  public final String getLabel()
  {
    if ((name.equals(location)) || (location == null)) {
      return name;
    }
    return name + ", " + location;
  }
}
