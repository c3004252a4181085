/*
 * An IconItem that carries a title. Each time its style is replaced, it shows that title on the
 * host form canvas, or logs it when there is no host.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TitledImage
  extends IconItem
{
  private String title;
  private FormCanvas host;
  
  public TitledImage(FormCanvas host, Image image, String title, Style style)
  {
    super(null, image, style);
    this.title = title;
    this.host = host;
  }
  
  public TitledImage(FormCanvas host, String text, Image image, String title, Style style)
  {
    super(text, image, style);
    this.title = title;
    this.host = host;
  }
  
  public final Style replaceStyle(Style style)
  {
    // The previous style from the base class is returned unchanged.
    Style previous = super.replaceStyle(style);
    if (host != null) {
      host.setTitle(title);
    } else {
      Logger.log(title);
    }
    return previous;
  }
}
