/*
 * The list widget for PageListScreen. It stores its style as the page's normal style and returns
 * the text of its TextItem rows so paging labels can be recognized. After each key press, it
 * recomputes the page's mode, the selected search item and the commands the page offers.
 * refreshStyle builds the page's title style from the selected route plan.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class PageListItem extends StatusListScreen {
    private final PageListScreen page;

    public PageListItem(PageListScreen page, String title, Style style) {
        super(title, style);
        this.page = page;
        page.normalStyle = style;
    }

    public final String getItemText(int i) {
        FormItem item = getItem(i);
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            // Rows that are not TextItems, such as the plan image added by refreshItems, give ""
            // and never match a paging label.
            return textItem.text;
        }
        return "";
    }

    public final void refreshStyle() {
        page.selectedStyle = null;
        // The selected route plan's id is passed to the BorderedBox that frames the title style.
        int id = BaseScreen.audio.routePlans[BaseScreen.
                audio.selectedPlan].id;
        page.selectedStyle = Resources.editStyle;
        BorderedBox b =
                new BorderedBox(id, 0, 1);
        page.titleStyle =
                new Style(page.selectedStyle, b, null, null);
    }

    public final boolean handleInput(int keyCode, int gameAction) {
        // The index is captured before the superclass moves the selection, so a change can be
        // detected afterward.
        int old = super.content.selectedIndex;
        boolean result = super.handleInput(keyCode, gameAction);
        // FIRE forwards SELECT_COMMAND to the page using the mode and item from the previous move,
        // before this key's selection change is applied.
        if (gameAction == Canvas.FIRE) {
            page.commandAction(SelectableList.SELECT_COMMAND, this);
        }
        int val = super.content.selectedIndex;
        int index = val;
        if (old != val) {
            // With the plan image as row 0, list rows sit one below their text index. Row 0 is
            // looked up as row 1, and other rows drop val by one to index into pageItems.
            if (page.hasImage &&
                    BaseScreen.audio.currentSearch instanceof ServiceSearch) {
                if (index == 0) {
                    ++index;
                } else {
                    --val;
                }
            }
            if (page.pageList.getItemText(index).equals(
                    PageListScreen.prevLabel)) {
                page.mode = 1;
                page.selectedItem = page.pageItems[0];
                page.removeCommands();
            } else if (page.pageList.getItemText(index).equals(
                    PageListScreen.nextLabel)) {
                page.mode = 2;
                page.selectedItem = page.pageItems[page.pageItems.length - 1];
                page.removeCommands();
            } else if (page.pageList.getItemText(index).equals(
                    PageListScreen.moreLabel)) {
                page.mode = 3;
                page.selectedItem = page.pageItems[page.pageItems.length - 1];
                page.removeCommands();
            } else {
                page.mode = 0;
                // When offset is above 0, a prev row comes first. For example, with offset 10 and
                // no image, list row 3 maps to pageItems[2].
                if (page.offset > 0) {
                    page.selectedItem = page.pageItems[val - 1];
                } else {
                    page.selectedItem = page.pageItems[val];
                }
                // Position-dependent commands are offered only for items that have a position; the
                // commands are removed first so none are added twice.
                if (page.selectedItem.hasPosition()) {
                    page.removeCommands();
                    page.addCommands();
                } else {
                    page.removeCommands();
                }
            }
        }
        return result;
    }

}
