/*
 * Shows a search's results ten at a time in a ResultList, with extra rows to go to the previous
 * page, the next page, or to fetch more results from the search. getScreen reads the counts from
 * the current search and rebuilds the rows through refreshItems when a new request starts or more
 * results were asked for; refreshItems also presets mode and selected for the first row. As the
 * focus moves, ResultList.handleInput updates mode, selected and the item commands through the
 * static accessors, and commandAction acts on those values when SELECT or another command arrives.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A screen that displays the result of a search query.
 */
public final class ResultListScreen extends BaseScreen {

    /**
     * selectedStyle and titleStyle are set by ResultList.refreshStyle; normalStyle is set by the
     * ResultList constructor, before getScreen first runs.
     */
    private Style selectedStyle;
    private Style titleStyle;
    private Style normalStyle;


    /**
     * Index of the first result on the current page; the previous and next selections move it by
     * 10, and getScreen resets it to 0 when no request is pending.
     */
    private int pageOffset = 0;
    private int loadedCount = 0;
    private int totalCount = 0;

    /**
     * Row texts loaded once for the class; ResultList.handleInput tells the navigation rows from
     * result rows by comparing row labels with these.
     */
    private static final String prevLabel = strings.getText((short) 55);
    private static final String nextLabel = strings.getText((short) 56);
    private static final String moreLabel = strings.getText((short) 57);

    private SearchItem[] items;
    private ResultList resultList;
    private SearchItem selected;

    private boolean hasMore;

    /**
     * Set by refreshItems when the route-plan image row was added at the top, which shifts list
     * indices against items by one.
     */
    private boolean hasImage;
    /**
     * Which kind of row has the focus: 0 a result, 1 the previous row, 2 the next row, 3 the more
     * row; commandAction branches on it.
     */
    private int mode;

    private Search search;


    
    /**
     * The ResultList constructor stores normalStyle on this screen, so the style exists before
     * getScreen needs it.
     */
    public ResultListScreen() {
        resultList = new ResultList(this, strings.getText((short) 131), Labels.listStyle);
        resultList.addCommand(commandBack); // Back
        resultList.addCommand(SelectableList.SELECT_COMMAND);
        resultList.setCommandListener(this);

    }

    
    public final void setState(int oldScreenId) {
        state = gameState.returnState;
    }

    
    public final Displayable getScreen() {
        int request = gameState.pendingRequests;
        search = gameState.currentSearch;
        // loadedCount holds the number of results loaded so far and totalCount the overall number
        // from getTotalCount.
        loadedCount = search.getLoadedCount();
        totalCount = search.getTotalCount();


        // A request of 0 starts at the first page and forces a rebuild; any other value keeps
        // pageOffset and rebuilds only if hasMore was set, as the more selection does before it
        // leaves for screen 14.
        if (request == 0) {
            pageOffset = 0;
            hasMore = true;
        }

        if (hasMore) {
            refreshItems();
            hasMore = false;
        }

        // Route-plan lists get a copy of normalStyle with the plan's colour and extra trailing
        // arguments. titleStyle comes from refreshStyle, which refreshItems calls only for such lists.
        if (gameState.currentSearch instanceof ServiceSearch) {
            // The same selected-plan depth that refreshStyle used for the frame, here feeding the
            // ColorScheme.
            int planDepth = gameState.routePlans[gameState.selectedPlan].depth;

            ColorScheme color;

            color = new ColorScheme(planDepth);

            Style style;

            Object[] p;
            p = new Object[] { new Integer(1), titleStyle,
                               new Integer(0xffffff) };

            style
                = new Style
                (normalStyle, color, new short[] {4, 1, 36}, p);
            resultList.setStyle(style);
        } else {
            resultList.setStyle(normalStyle);
        }
        return resultList;
    }

    
    public final void commandAction(Command cmd, Displayable disp) {
        // SELECT here
	    if (cmd == SelectableList.SELECT_COMMAND) {
            // DO THE MORE
            if (mode == 1) {
                // refreshItems reads pageOffset, so it must change first. Example: from offset 20
                // the rebuilt page asks for results 10 to 19.
                pageOffset -= 10;
                refreshItems();
                resultList.setTitle(strings.getText((short) 131));
            } else if (mode == 2) {
                pageOffset += 10;
                refreshItems();
            } else if (mode == 3){
                // Asks for more results: loadedCount 20 gives a limit of 20 - 0 = 20, loadedCount
                // 25 gives 20 - 5 = 15. pageOffset moves to the next page, and hasMore makes
                // getScreen rebuild the rows when this screen is shown again.
                gameState.pendingRequests = 2;
                gameState.limit = 20 - (loadedCount % 10);
                pageOffset += 10;
                hasMore = true;
                resources.showScreen(14, true);
                return;
            } else {
	            int slot = gameState.counter;
                // counter 1 or 2 stores the result as start or end point and needs a position,
                // with an alert otherwise. Any other value goes to screen 17 in autoRefresh mode
                // or opens the details (15), through request 9 (14) while they are not loaded.
                if (slot != 1 && slot != 2) {
                    if (gameState.autoRefresh) {
                        boolean validPosition;

                        validPosition = selected.hasPosition();
                        if (!validPosition) {
                            return;
                        }
                        resources.showScreen(17, false);
                    } else {
                        gameState.selectedPlace = selected;
                        // A landmark without an icon is loaded first through request 9 on screen
                        // 14, with 13 stored as the state to return to.
                        if (selected instanceof Landmark && ((Landmark) selected).icon == null) {
                            gameState.returnState = 13;
                            gameState.pendingRequests = 9;
                            resources.showScreen(14, true);
                            return;
                        }
                        resources.showScreen(15, true);
                    }
                } else {
                    boolean validPosition;

                    validPosition = selected.hasPosition();
                    if (!validPosition) {
                        String title
                            = strings.getText((short) 74);
                        String message = strings.getText((short) 317);
                        // Shown when a start or end point is chosen for a result without a
                        // position; nothing is stored and the screen stays.
                        resources.showAlert(title, message, 4);
                    } else {
                        switch(slot) {
                        case 1:
                            gameState.setStartPoint(selected);
                            break;
                        case 2:
                            gameState.setEndPoint(selected);
                            break;
                        }
                        resources.showScreen(3, false);
                    }
                }
                // Reached after every result selection that did not return early, so the
                // position-less and landmark-loading paths leave autoRefresh as it was.
                gameState.autoRefresh = false;
            }
        }
        else if (cmd == commandBack) {
            // Going back to previous state
            resources.showScreen(state, false);
        } else if (cmd == commandSearch) {
            // Setting up the start point
            gameState.setStartPoint(selected);
            resources.showScreen(3, false);
        } else if (cmd == commandOptions) {
            // Setting up the end point
            gameState.setEndPoint(selected);
            resources.showScreen(3, false);
        } else if (cmd == commandRoute) {
            gameState.map.updateView(selected.lat, selected.lon, 2, true);
            resources.showScreen(2, true);
        } else if (cmd == commandSelect) {
            gameState.mapCenter = selected;
            resources.showScreen(6, true);
        } else if (cmd == commandInfo) {
            // Info
            gameState.lastPoint = selected;
            // Stores 13 so the info screen can come back here, with request 5 pending for screen
            // 25.
            gameState.returnState
                = 13;
            gameState.pendingRequests = 5;
            resources.showScreen(25, true);
        } else if (cmd == commandMore) {
            // More
            gameState.getStore().showLocation(selected.lat, selected.lon);
        }
    }

    
    /**
     * Rebuilds all rows for the page that starts at pageOffset: an optional plan image and style,
     * an optional previous row, up to ten result rows, then either a more row or a next row. It
     * also presets mode and selected for the first row, since the focus starts there.
     */
    private void refreshItems() {
        SearchItem item;
        String text;
        Image image;
        int to;

        while (resultList.size() > 0) {
            resultList.removeAt(0);
        }
        hasImage = false;
        if (gameState.currentSearch instanceof ServiceSearch) {
            image = gameState.routePlans[gameState.selectedPlan].loadImage();
            if (image != null) {
                resultList.addImage(image, Labels.imageStyle);
                hasImage = true;
            }
            resultList.refreshStyle();
        }
        

        if (pageOffset > 0) {
            TextItem textItem;
            textItem = new TextItem
                (null, prevLabel, 3, Labels.textItemStyle);
            
            resultList.addItem(textItem);
        }
        int limit = 10;
        // The page end is capped at loadedCount. Example: pageOffset 10 and loadedCount 25 give to
        // = 20, so getRange is asked for 10 to 19.
        to = pageOffset + limit;

        if (to > loadedCount) {
            to = loadedCount;
        }
        items = search.getRange(pageOffset, to - 1);

        // With a previous row on top the focus starts on it, hence mode 1, while selected still
        // holds the first result. On the first page the commands follow whether that first result
        // has a position.
        if (pageOffset > 0) {
            mode = 1;
            selected = items[0];
        } else {
            mode = 0;
            selected = items[0];
            if (selected.hasPosition()) {
                removeNavCommands();
                addNavCommands();
            } else {
                removeNavCommands();
            }
        }
        for (int i = 0; i < items.length; i++) {
            TextItem textItem;
            item = items[i];
            text = item.getName();

            textItem
                = new TextItem(null, text,
                               3, Labels.textItemStyle);
            resultList.addItem(textItem);
        }


		
        // The more row appears when the page ends at the last full block of ten loaded results and
        // the search has more than were loaded; it takes the place of the next row. Example:
        // loadedCount 25 and pageOffset 10 give 25 - 5 = 20, equal to to, so with totalCount 40 a
        // more row is shown.
        if(((loadedCount - (loadedCount%10)) == to) && (totalCount > loadedCount)){
                TextItem textItem;
		textItem = new TextItem
		    (null, moreLabel, 3, Labels.textItemStyle);
            	resultList.addItem(textItem);
		return;
        }
		

        // Otherwise a next row is added only while loaded results remain after this page.
        if (loadedCount > to) {
            TextItem textItem;
            textItem = new TextItem(null, nextLabel, 3, Labels.textItemStyle);
            
            resultList.addItem(textItem);
        }
    }

    
    /**
     * SELECT is removed only in autoRefresh mode, where addNavCommands puts back SELECT alone;
     * otherwise SELECT stays and the six item commands come and go together.
     */
    private void removeNavCommands() {
        if (gameState.autoRefresh) {
            resultList.removeCommand(SelectableList.SELECT_COMMAND);
        }
        resultList.removeCommand(commandOptions);
        resultList.removeCommand(commandSearch);
        resultList.removeCommand(commandSelect);
        resultList.removeCommand(commandRoute);
        resultList.removeCommand(commandInfo);
        resultList.removeCommand(commandMore);

    }

    
    private void addNavCommands() {
        if (gameState.autoRefresh) {
            resultList.addCommand(SelectableList.SELECT_COMMAND);
        } else {
            resultList.addCommand(commandOptions);
            resultList.addCommand(commandSearch);
            resultList.addCommand(commandSelect);
            resultList.addCommand(commandRoute);
            resultList.addCommand(commandInfo);
            resultList.addCommand(commandMore);
        }
    }

    /**
     * These static accessors let ResultList read and change this screen's private state.
     */
    public static final Style setNormalStyle(ResultListScreen screen, Style value) { return screen.normalStyle = value; }

    public static final Style setSelectedStyle(ResultListScreen screen, Style value) { return screen.selectedStyle = value; }

    public static final Style setTitleStyle(ResultListScreen screen, Style value) { return screen.titleStyle = value; }

    public static final Style getSelectedStyle(ResultListScreen screen) { return screen.selectedStyle; }

    public static final boolean hasImage(ResultListScreen screen) { return screen.hasImage; }

    public static final String getPrevLabel() { return prevLabel; }

    public static final ResultList getResultList(ResultListScreen screen) { return screen.resultList; }

    public static final int setMode(ResultListScreen screen, int value) { return screen.mode = value; }

    public static final SearchItem setSelected(ResultListScreen screen, SearchItem value) { return screen.selected = value; }

    public static final SearchItem[] getItems(ResultListScreen screen) { return screen.items; }

    public static final void clearCommands(ResultListScreen screen) { screen.removeNavCommands(); }

    public static final String getNextLabel() { return nextLabel; }

    public static final String getMoreLabel() { return moreLabel; }

    public static final int getPageOffset(ResultListScreen screen) { return screen.pageOffset; }

    public static final SearchItem getSelected(ResultListScreen screen) { return screen.selected; }

    public static final void addCommands(ResultListScreen screen) { screen.addNavCommands(); }
}
