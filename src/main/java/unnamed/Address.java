package unnamed;

public final class Address
{
  public final int code;
  public final String name;
  private final String street;
  private final String city;
  
  public Address(int code, String name, String street, String city)
  {
    this.code = code;
    this.name = name;
    this.street = street;
    this.city = city;
  }
  
  /**
   * street must be non-null. Returns street alone when city is null or equal to it; otherwise
   * "Main St, Town".
   */
  public final String formatAddress()
  {
    if ((street.equals(city)) || (city == null)) {
      return street;
    }
    return street + ", " + city;
  }
}
