package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The list form shown by {@link ResultListScreen}.
 */
public final class ResultList extends StatusListScreen {

    private final ResultListScreen screen;

    /**
     * Sets the screen's normalStyle while the screen is still in its constructor, so getScreen can
     * use it from the first call.
     */
    public ResultList(ResultListScreen screen, String text, Style style) {
        super(text, style);
        this.screen = screen;

        ResultListScreen.setNormalStyle(screen, style);
    }

    /**
     * Rows that are not text, such as the image row, give an empty string.
     */
    public final String getItemLabel(int index) {
        FormItem item = getItem(index);
        if (item instanceof TextItem) {
            return ((TextItem) item).text;
        }
        return "";
    }

    /**
     * Called from refreshItems only for route-plan lists. titleStyle copies the selection style,
     * adding a FilledFrame built from the selected plan's colour.
     */
    public final void refreshStyle() {
        ResultListScreen.setSelectedStyle(screen, null);

        int planDepth = BaseScreen.gameState.routePlans[BaseScreen.gameState.selectedPlan].depth;


        ResultListScreen.setSelectedStyle(screen, Labels.selectionStyle);
        FilledFrame border = new FilledFrame(planDepth, 0, 1);


        ResultListScreen.setTitleStyle(screen, new Style(ResultListScreen.getSelectedStyle(screen), border, null, null));
    }

    public final boolean handleInput(int keyCode, int gameAction) {
        int oldIndex = super.content.selectedIndex;
        boolean used = super.handleInput(keyCode, gameAction);

        // FIRE fires select with the mode and item stored so far; the update below runs only
        // when the selection moved.
        if (gameAction == Canvas.FIRE) {
            screen.commandAction(SelectableList.SELECT_COMMAND, this);
        }

        int index = super.content.selectedIndex;

        // With the route image as row 0, labels are read at the row index and results one row
        // lower, and row 0 itself is read as row 1. E.g. on a later page, row 1 is the label above
        // the results and row 2 becomes index 1, then items[0] after the offset below.
        if (oldIndex != index) {
            // The image row shifts labels and items apart by one
            int labelIndex = index;
            if (ResultListScreen.hasImage(screen) && (BaseScreen.gameState.currentSearch instanceof ServiceSearch)) {
                if (index == 0) {
                    labelIndex++;
                } else {
                    index--;
                }
            }

            if (ResultListScreen.getResultList(screen).getItemLabel(labelIndex).equals(ResultListScreen.getPrevLabel()))
            {
                ResultListScreen.setMode(screen, 1);
                ResultListScreen.setSelected(screen, ResultListScreen.getItems(screen)[0]);
                ResultListScreen.clearCommands(screen);
            } else if (ResultListScreen.getResultList(screen).getItemLabel(labelIndex).equals(ResultListScreen.getNextLabel())) {
                ResultListScreen.setMode(screen, 2);
                ResultListScreen.setSelected(screen, ResultListScreen.getItems(screen)[ResultListScreen.getItems(screen).length - 1]);
                ResultListScreen.clearCommands(screen);
            } else if (ResultListScreen.getResultList(screen).getItemLabel(labelIndex).equals(ResultListScreen.getMoreLabel())) {
                ResultListScreen.setMode(screen, 3);
                ResultListScreen.setSelected(screen, ResultListScreen.getItems(screen)[ResultListScreen.getItems(screen).length - 1]);
                ResultListScreen.clearCommands(screen);
            } else {
                ResultListScreen.setMode(screen, 0);
                if (ResultListScreen.getPageOffset(screen) > 0) {
                    // On later pages the label row above the results takes one place, hence index
                    // - 1.
                    ResultListScreen.setSelected(screen, ResultListScreen.getItems(screen)[index - 1]);
                } else {
                    ResultListScreen.setSelected(screen, ResultListScreen.getItems(screen)[index]);
                }

                if (ResultListScreen.getSelected(screen).hasPosition()) {
                    ResultListScreen.clearCommands(screen);
                    ResultListScreen.addCommands(screen);
                } else {
                    ResultListScreen.clearCommands(screen);
                }

            }
        }
        return used;
    }
}
