/*
 * Callback interface through which a selected form item is passed to a listener.
 */
package unnamed;

public interface ItemSelectListener {
    void onItemSelected(FormItem item);
}
