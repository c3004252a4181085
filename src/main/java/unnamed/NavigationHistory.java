package unnamed;

import java.util.Vector;

/*
 * Browsing history used to implement the forward and back buttons.
 */
public final class NavigationHistory {
  private int      index = -1;
  private Vector   entries = null;
  private static NavigationHistory instance = null;

  private NavigationHistory()
  {
      entries = new Vector();
  }

  /**
   * Single shared history, created on first use.
   */
  public static final NavigationHistory getInstance()
  {
      if (instance == null) {
          instance = new NavigationHistory();
      }
      return instance;
  }

  /**
   * Remove query from specified URL. If the result is not already equal
   * to the current URL, add it after current index discarding
   * data previously after that position.
   */
  public final void push(String fullUrl)
  {
    if (fullUrl == null) {
        return;
    }

    String url = UrlUtil.stripQuery(fullUrl);
    if (index == -1) {
      entries.addElement(url);
      index++;
    } else {
      String current = current();
      // Pushing the current URL again does not add an entry.
      if (current.equals(url)) {
          return;
      }
      if (canForward()) {
          Vector kept = new Vector();
          for (int i = 0; i <= index; i++) {
              kept.addElement(entries.elementAt(i));
          }
          entries = kept;
          entries.addElement(url);
      } else {
          entries.addElement(url);
      }
      index++;
    }
  }

  public final String forward() {
      if (canForward()) {
          index++;
          return (String)entries.elementAt(index);
      } else {
          return null;
      }
  }

  public final String back() {
      if (canBack()) {
          index--;
          return (String)entries.elementAt(index);
      } else {
          return null;
      }
  }

  public final String current() {
      if (index >= 0)
          return (String)entries.elementAt(index);
      else {
          return null;
      }
  }

  /**
   * The current entry as it is loaded: the first, the main page, with its parameters.
   */
  public final String currentUrl() {
      return isAtStart() ? toParamString() : current();
  }

  public final boolean canForward() {
      return (index + 1 < entries.size());
  }

  public final boolean canBack() {
      return (index - 1 >= 0);
  }

  /**
   * Out-of-range indexes at or above the size are ignored.
   */
  public final void setIndex(int newIndex) {
      if (entries.size() > newIndex) {
          index = newIndex;
      }
  }

  public final boolean isAtStart() {
      return (index == 0);
  }

  public final String toParamString() {
    // Starting URL.
    String url = entries.size() > 0 ? (String) entries.elementAt(0) : "";
    return url + MainController.getInstance().lookup("params");
  }
}
