/*
 * Shows the current search's results ten at a time in a PageListItem, with prev, next or more
 * label rows around each page. createScreen reads the loaded and total counts and rebuilds the
 * rows on a fresh search (audio.pendingRequests == 0) or when a refresh is pending. refreshItems
 * sets the first mode and selection, PageListItem.handleInput updates them as the cursor moves,
 * and commandAction acts on them by paging, requesting more results, setting route points or
 * opening the item on other screens. State that spans screens lives on audio and navigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class PageListScreen extends BaseScreen {
    /**
     * PageListItem tells these rows apart from results by comparing their text with these labels.
     */
    final static String prevLabel =
            strings.get((short) 55);
    final static String nextLabel =
            strings.get((short) 56);
    final static String moreLabel =
            strings.get((short) 57);
    /**
     * This is the search index of the first item on the page, and it moves in steps of 10.
     */
    int offset = 0;
    private int loadedCount = 0;
    private int totalCount = 0;
    SearchItem[] pageItems;

    SearchItem selectedItem;
    /**
     * 0 is a result item, 1 the prev row, 2 the next row and 3 the more row; commandAction
     * branches on this value.
     */
    int mode;
    PageListItem pageList =
            new PageListItem(this, strings.get((short) 131),
                    Resources.listStyle);
    Style normalStyle;
    Style selectedStyle;
    Style titleStyle;
    /**
     * Set on a fresh search or after "more", so the next createScreen rebuilds the rows once.
     */
    private boolean refreshPending;

    boolean hasImage;

    private Search search;

    public PageListScreen() {
        pageList.addCommand(cmdCancel);
        pageList.addCommand(SelectableList.SELECT_COMMAND);
        pageList.setCommandListener(this);
    }

    public final void setIndex(int idx) {
        // The argument is ignored; the stored return state becomes the screen that Cancel
        // navigates to.
        index = audio.returnState;
    }

    public final Displayable createScreen() {
        int request = audio.pendingRequests;
        search = audio.currentSearch;
        loadedCount = search.getLoadedCount();
        totalCount = search.getTotalCount();
        // A fresh search always starts again from the first page.
        if (request == 0) {
            offset = 0;
            refreshPending = true;
        }
        if (refreshPending) {
            refreshItems();
            refreshPending = false;
        }
        if (audio.currentSearch instanceof ServiceSearch) {
            // Service searches get a fill built from the selected plan's id, layered over the
            // normal style and the title style.
            int id = audio.routePlans[audio.selectedPlan].id;
            ColorFill fill = new ColorFill(id);

            Style style =
                    new Style(normalStyle, fill, new short[]{4, 1, 36},
                            new Object[]{new Integer(1),
                                    titleStyle, new Integer(16777215)});
            pageList.setStyle(style);
        } else {
            pageList.setStyle(normalStyle);
        }
        return pageList;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == SelectableList.SELECT_COMMAND) {
            if (mode == 1) {
                // Going back one page also restores the default list title.
                offset -= 10;
                refreshItems();
                pageList.setTitle(strings.get((short) 131));
                return;
            } else if (mode == 2) {
                offset += 10;
                refreshItems();
                return;
            } else if (mode == 3) {
                // For example, with 23 loaded items, limit becomes 20 - 3 = 17. offset moves to
                // the next page, and refreshPending makes createScreen rebuild after screen 14
                // returns.
                audio.pendingRequests = 2;
                audio.limit = 20 - loadedCount % 10;
                offset += 10;
                refreshPending = true;
                navigator.navigate(14, true);
                return;
            }
            // A counter of 1 or 2 means the item is picked as the route start or end. An item
            // without a position gets an alert instead.
            int slot = audio.counter;
            if (slot == 1 || slot == 2) {
                if (selectedItem.hasPosition()) {
                    switch (slot) {
                        case 1:
                            audio.setStartPoint(selectedItem);
                            break;
                        case 2:
                            audio.setEndPoint(selectedItem);
                            break;
                    }
                    navigator.navigate(3, false);
                } else {
                    navigator.showAlert(strings.get((short) 74),
                            strings.get((short) 317), 4);
                }
            } else if (audio.autoRefresh) {
                if (!selectedItem.hasPosition()) {
                    // Returning here skips the reset of autoRefresh below, so it stays set.
                    return;
                }
                navigator.navigate(17, false);
            } else {
                selectItem();
            }
            audio.autoRefresh = false;
        } else if (cmd == cmdCancel) {
            navigator.navigate(index, false);
        } else if (cmd == cmdNext) {
            // cmdNext makes the item the route start and cmdPrevious makes it the end; both then
            // show screen 3.
            audio.setStartPoint(selectedItem);
            navigator.navigate(3, false);
        } else if (cmd == cmdPrevious) {
            audio.setEndPoint(selectedItem);
            navigator.navigate(3, false);
        } else if (cmd == cmdSave) {
            selectItem();
        } else if (cmd == cmdOpen) {
            audio.map.updateView(selectedItem.lat,
                    selectedItem.lon, 2, true);
            navigator.navigate(2, true);
        } else if (cmd == cmdSelect) {
            audio.mapCenter = selectedItem;
            navigator.navigate(6, true);
        } else if (cmd == cmdExit) {
            audio.lastPoint = selectedItem;
            // The return state and request code are set before screen 26 so that it can come back
            // to this screen.
            audio.returnState = 13;
            audio.pendingRequests = 5;
            navigator.navigate(26, true);
        } else if (cmd == cmdMenu) {
            audio.getStore().showLocation(selectedItem.lat,
                    selectedItem.lon);
        }
    }

    private void refreshItems() {
        // All rows, including any image and label rows, are removed before the page is refilled.
        while (pageList.size() > 0) {
            pageList.removeAt(0);
        }
        hasImage = false;
        if (audio.currentSearch instanceof ServiceSearch) {
            Image image = audio.routePlans[audio.selectedPlan].loadImage();
            if (image != null) {
                pageList.addImage(image, Resources.imageStyle);
                hasImage = true;
            }
            pageList.refreshStyle();
        }
        if (offset > 0) {
            TextItem textItem = new TextItem(null, prevLabel,
                    3,
                    Resources.itemStyle);
            pageList.addItem(textItem);
        }
        // For example, with 23 loaded items and offset 20, listEndIndex is 23 and items 20 to 22
        // are requested.
        int listEndIndex = offset + 10 > loadedCount
                ? loadedCount
                : offset + 10;
        pageItems = search.getRange(offset, listEndIndex - 1);
        if (offset > 0) {
            // With a prev row on the page, the mode starts as 1 to match that row.
            mode = 1;
            selectedItem = pageItems[0];
        } else {
            mode = 0;
            selectedItem = pageItems[0];
            // On the first page, the commands follow whether the first item has a position.
            if (selectedItem.hasPosition()) {
                removeCommands();
                addCommands();
            } else {
                removeCommands();
            }
        }
        for (int i = 0; i < pageItems.length; ++i) {
            TextItem textItem =
                    new TextItem(
                            null, pageItems[i].getSubtitle(),
                            3, Resources.itemStyle);
            pageList.addItem(textItem);
        }
        // For example, 23 entries at offset 10 end at 20, which equals 23 - 3. "More" is shown if
        // totalCount exceeds 23, otherwise "next".
        if (loadedCount - loadedCount % 10 == listEndIndex
                && totalCount > loadedCount) {
            TextItem textItem = new TextItem(null, moreLabel,
                    3,
                    Resources.itemStyle);
            pageList.addItem(textItem);
        } else if (loadedCount > listEndIndex) {
            TextItem textItem = new TextItem(null, nextLabel,
                    3,
                    Resources.itemStyle);
            pageList.addItem(textItem);
        }
    }

    void removeCommands() {
        // SELECT is removed only under autoRefresh, matching addCommands, which only re-adds it
        // then; otherwise the one added in the constructor stays.
        if (audio.autoRefresh) {
            pageList.removeCommand(SelectableList.SELECT_COMMAND);
        }
        pageList.removeCommand(cmdPrevious);
        pageList.removeCommand(cmdNext);
        pageList.removeCommand(cmdSave);
        pageList.removeCommand(cmdSelect);
        pageList.removeCommand(cmdOpen);
        pageList.removeCommand(cmdExit);
        pageList.removeCommand(cmdMenu);
    }

    void addCommands() {
        if (audio.autoRefresh) {
            pageList.addCommand(SelectableList.SELECT_COMMAND);
        } else {
            pageList.addCommand(cmdPrevious);
            pageList.addCommand(cmdNext);
            pageList.addCommand(cmdSave);
            pageList.addCommand(cmdSelect);
            pageList.addCommand(cmdOpen);
            pageList.addCommand(cmdExit);
            pageList.addCommand(cmdMenu);
        }
    }

    private void selectItem() {
        audio.selectedPlace = selectedItem;
        if (selectedItem instanceof Landmark) {
            // A Landmark without an icon is sent to screen 14 first with request code 9, and this
            // screen is set as the return state. Any other item goes straight to screen 15.
            if (((Landmark) selectedItem).icon == null) {
                audio.returnState = 13;
                audio.pendingRequests = 9;
                navigator.navigate(14, true);
                return;
            }
        }
        navigator.navigate(15, true);
    }
}
