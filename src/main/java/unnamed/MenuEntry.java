/*
 * Holds a code, a label and two strings that getSummary joins for display.
 */
package unnamed;

public final class MenuEntry {
   public final int code;
   public final String label;
   private final String first;
   private final String second;

   public MenuEntry(int code, String label, String first, String second) {
      super();
      this.code = code;
      this.label = label;
      this.first = first;
      this.second = second;
   }

   /**
    * Gives first alone when second is null or equal to it; "A" and "B" give "A, B".
    */
   public final String getSummary() {
      return !this.first.equals(this.second) && this.second != null?(new StringBuffer()).append(this.first).append(", ").append(this.second).toString():this.first;
   }
}
