package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Container that collects parameters and renders them as a URL query string.
 */
public final class QueryForm extends ContainerItem
{
    public String key;
    private Vector params;
    
    public QueryForm(final ContainerItem parent, final String key, final String label) {
        super(parent);
        this.key = null;
        this.key = key;
        this.params = new Vector();
    }
    
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
    }
    
    /**
     * Indents the content by 3 on each side and advances scrollIndex by 4. The width adds the 6
     * back, and lineStartX -= 6 undoes the two += 3 steps.
     */
    public final void layout(final LayoutContext context) {
        context.cursorX += 3;
        super.x = context.cursorX;
        super.y = context.scrollIndex;
        context.scrollIndex += 4;
        context.cursorX += 3;
        context.lineStartX = context.cursorX;
        super.layout(context);
        super.width = this.getContentWidth() + 6;
        super.height = this.getContentHeight();
        context.lineStartX -= 6;
        context.cursorX = context.lineStartX;
        context.measureChild(this);
    }
    
    /**
     * For params a=1 and b=2 this gives "?a=1&b=2"; with no params it gives "?". Names are
     * appended as they are, and values are trimmed first.
     */
    public final String buildQueryString() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append('?');
        for (int i = 0; i < this.params.size(); ++i) {
            final Activatable param;
            final String name = (param = (Activatable)this.params.elementAt(i)).getName();
            final String value = param.getValue().trim();
            sb.append(name).append('=');
            final KeyFilter keyFilter;
            // values of keys accepted by the filter are appended unencoded
            if ((keyFilter = AppConfig.getInstance().keyFilter) != null && keyFilter.accepts(this.key)) {
                sb.append(value);
            }
            else {
                UrlEncoder.encode(value, sb);
            }
            sb.append('&');
        }
        // Drops the separator left after the last parameter.
        if (sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    
    public final void addParam(final Activatable activatable) {
        this.params.addElement(activatable);
    }
}
