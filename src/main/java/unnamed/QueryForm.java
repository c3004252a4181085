/*
 * Lays out a form as an indented item group and turns its named controls into a URL query string.
 * Adding a child also registers every titled focusable item, searching nested groups recursively,
 * as a parameter. buildQueryString later reads each parameter's title and trimmed description, in
 * the order the parameters were collected, and joins them as name=value pairs. Parameters are only
 * ever added, so the query reflects every control collected since construction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QueryForm extends ItemGroup
{
    public String action;
    /**
     * Collected controls in insertion order; nothing removes entries or checks for duplicates.
     */
    private Vector params;
    
    public QueryForm(final ItemGroup parent, final String action, final String method) {
        super(parent);
        this.action = action;
        this.params = new Vector();
    }
    
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }
    
    /**
     * Indents the content by 3 on each side and advances y by 4. The width adds the 6
     * back, and indentX -= 6 undoes the two += 3 steps.
     */
    public final void layout(final HtmlDocument context) {
        context.x += 3;
        super.x = context.x;
        super.y = context.y;
        context.y += 4;
        context.x += 3;
        context.indentX = context.x;
        super.layout(context);
        super.width = (short) (this.getWidth() + 6);
        super.height = (short) this.getHeight();
        context.indentX -= 6;
        context.x = context.indentX;
        context.add(this);
    }
    
    /**
     * With no parameters the result is just "?". With titles a and b holding " x " and "y", and a
     * handler that accepts the action, the result is "?a=x&b=y" because each value is trimmed
     * first.
     */
    public final String buildQueryString() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append('?');
        for (int i = 0; i < this.params.size(); ++i) {
            final FocusableItem param;
            final String name = (param = (FocusableItem)this.params.elementAt(i)).getTitle();
            final String value = param.getDescription().trim();
            sb.append(name).append('=');
            final LinkHandler linkHandler;
            // values are appended unencoded when the link handler accepts the form action
            if ((linkHandler = MainController.getInstance().linkHandler) != null && linkHandler.accepts(this.action)) {
                sb.append(value);
            }
            else {
                ServerConnection.urlEncode(value, sb);
            }
            sb.append('&');
        }
        // Drops the single separator left after the last pair; with no parameters the last
        // character is '?', which stays.
        if (sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    
    public final void addParam(final FocusableItem activatable) {
        this.params.addElement(activatable);
    }

    /**
     * Named form controls become parameters, also those inside nested groups such as tables.
     */
    public final void addChild(final Object child) {
        super.addChild(child);
        this.collect(child);
    }

    /**
     * A titled focusable item is taken as a parameter and is not searched further; untitled items
     * that are not groups are ignored, so an unnamed control never reaches the query.
     */
    private void collect(final Object child) {
        if (child instanceof FocusableItem && ((FocusableItem) child).getTitle() != null) {
            this.addParam((FocusableItem) child);
        } else if (child instanceof ItemGroup) {
            final Vector children = ((ItemGroup) child).children;
            for (int i = 0; i < children.size(); ++i) {
                this.collect(children.elementAt(i));
            }
        }
    }
}
