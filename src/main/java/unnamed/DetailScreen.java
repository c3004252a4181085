/*
 * Builds a details form for model.selectedPlace and turns commands and keys on it into model
 * updates and navigation. getScreen must run first, because it stores the item that commandAction
 * and handleKey act on. A Landmark shows a header, then its table of label and value rows with an
 * optional icon, plus a link command when it has a phone URL. Any other item shows its name and
 * details. Items with a position get the full set of actions, and every form gets Back, whose
 * target is the state chosen by setState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class DetailScreen extends BaseScreen implements ScreenHandler {

    /**
     * The four label and value items are created once and appended to each new form; getScreen
     * only changes the text of the two value items.
     */
    private final TextItem nameLabel;
    private final TextItem nameValue;
    private final TextItem detailsLabel;
    private final TextItem detailsValue;
    /**
     * Set on each getScreen call; commandAction and handleKey read it and call its methods, so
     * they rely on getScreen having run.
     */
    private SearchItem currentItem;
    /**
     * Both are assigned only when a landmark has a phone URL, and otherwise keep what an earlier
     * call set.
     */
    private String linkUrl = null;
    private Command linkCommand = null;

    public DetailScreen() {
        this.nameLabel = new TextItem(null, strings.getText((short) 0), Labels.labelStyle);
        this.nameValue = new TextItem(null, null, Labels.plainStyle);
        this.detailsLabel = new TextItem(null, strings.getText((short) 1), Labels.labelStyle);
        this.detailsValue = new TextItem(null, null, Labels.plainStyle);
    }

    /**
     * Back navigates to the stored state. Example: setState(14) stores 17 in browse mode and 13
     * otherwise, while setState(5) stores 5.
     */
    public final void setState(int state) {
        if (state == 14) {
            if (model.browseMode) {
                this.state = 17;
            } else {
                this.state = 13;
            }
        } else {
            this.state = state;
        }
    }

    public final Displayable getScreen() {
        this.currentItem = model.selectedPlace;
        // A new form is built on each call, so no command or item carries over from an earlier
        // form.
        StatusListScreen form = new StatusListScreen(strings.getText((short) 46), Labels.plainRowStyle);
        if (model.currentSearch instanceof ServiceSearch) {
            Style backStyle = Labels.plainRowStyle;
            Style sepStyle = Labels.accentStyle;
            // The colour scheme comes from the depth of the selected route plan, and it is
            // combined with plainRowStyle and accentStyle into the form's style.
            int planDepth = model.routePlans[model.selectedPlan].depth;
            ColorScheme planColors = new ColorScheme(planDepth);
            Style planStyle = new Style(
                backStyle,
                planColors,
                new short[] {4, 1, 36},
                new Object[] {new Integer(1), sepStyle, new Integer(0xFFFFFF)}
            );
            form.setStyle(planStyle);
        }
        form.append(this.nameLabel);
        if (this.currentItem instanceof Landmark) {
            Landmark landmark = (Landmark) this.currentItem;
            String[][] landmarkData;
            int iconWidth;
            String headerText;
            int halfWidthOffset;
            int iconHeight;

            // A category, when present, replaces the name as the header.
            if (landmark.category != null) {
                headerText = landmark.category;
            } else {
                headerText = landmark.getName();
            }
            this.nameValue.setText(headerText);
            form.append(this.nameValue);
            landmarkData = landmark.table;
            this.linkUrl = landmark.phoneUrl;
            if (this.linkUrl != null) {
                // The link command uses text 47 with priority 8; choosing it opens linkUrl in
                // commandAction.
                this.linkCommand = new Command(texts.get((short) 47), Command.SCREEN, 8);
                form.addCommand(this.linkCommand);
            }
            if (landmarkData != null) {
                byte[] icon = landmark.icon;
                int rowIndex;
                rowIndex = 0;
                // Walks every row of the table, each row being a [label, value] pair. The row at
                // imageRow shows the icon in place of its value.
                do {
                    if (rowIndex >= landmarkData.length) {
                        break;
                    }
                    // Every row adds its label, and only the row whose index equals imageRow adds
                    // the icon in place of its value, so an imageRow outside the table shows no
                    // icon.
                    if (landmark.imageRow != rowIndex) {
                        TextItem rowEntry = new TextItem(null, landmarkData[rowIndex][0], Labels.labelStyle);
                        form.append(rowEntry);
                        TextItem rowValue = new TextItem(null, landmarkData[rowIndex][1], Labels.plainStyle);
                        form.append(rowValue);
                    } else {
                        TextItem rowEntry = new TextItem(null, landmarkData[rowIndex][0], Labels.labelStyle);
                        form.append(rowEntry);
                        if (icon != null) {
                            // Image.createImage decodes the raw bytes and throws
                            // IllegalArgumentException when they are not in a supported image
                            // format.
                            Image iconImage = Image.createImage(icon, 0, icon.length);
                            ImageTextItem iconItem = null;
                            // Example: with form width 200 and icon width 300, halfWidthOffset is
                            // 50, the new image is 185 wide, and the icon is drawn at x =
                            // -50 - 15/2 = -57, centred in it.
                            if (iconImage.getWidth() > form.getWidth() - 12) {
                                // too wide: copy a cropped part into a narrower image
                                halfWidthOffset = (iconImage.getWidth() - form.getWidth()) / 2;
                                // iconWidth holds the form width, not the icon width, so the
                                // cropped image is always 15 pixels narrower than the form.
                                iconWidth = form.getWidth();
                                iconHeight = iconImage.getHeight();
                                Image croppedImage = Image.createImage(iconWidth - 15, iconHeight);
                                croppedImage.getGraphics().drawImage(iconImage,
                                    -halfWidthOffset - 15 / 2, 0, 0);
                                iconItem = new ImageTextItem(null, croppedImage, 0, null, Labels.plainStyle);
                            } else {
                                // An icon no wider than the form width minus 12 is appended
                                // unchanged.
                                iconItem = new ImageTextItem(null, iconImage, 0, null, Labels.plainStyle);
                            }
                            form.append(iconItem);
                        } else {
                            form.addItem(new TextItem(null, "Image not found", Labels.plainStyle));
                        }
                    }
                    rowIndex++;
                } while (true);
            } else {
                // A landmark without a table shows one label with string 183 instead of rows.
                TextItem noTableItem = new TextItem(null, strings.getText((short) 183), Labels.labelStyle);
                form.append(noTableItem);
            }
        } else {
            String nameText;
            form.removeCommand(this.linkCommand);
            nameText = this.currentItem.getName();
            this.nameValue.setText(nameText);
            form.append(this.nameValue);
            form.append(this.detailsLabel);
            String detailsText = this.currentItem.getDetails();
            this.detailsValue.setText(detailsText);
            form.append(this.detailsValue);
        }
        // Only items with a position get the six actions, since each of them hands the item or its
        // coordinates to the model; Back is added in every case.
        if (this.currentItem.hasPosition()) {
            form.addCommand(this.commandOptions);
            form.addCommand(this.commandSearch);
            form.addCommand(this.commandSelect);
            form.addCommand(this.commandRoute);
            form.addCommand(this.commandInfo);
            form.addCommand(this.commandMore);
        }
        form.addCommand(this.commandBack);
        form.setCommandListener(this);
        // Touch input for the form is routed to this screen through its touchHandler field.
        form.touchHandler = this;
        return form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.commandBack) {
            // Back goes to the state stored by setState and passes false, while Route, Select and
            // Info show their targets with true.
            navigator.show(this.state, false);
        } else if (command == this.commandSearch) {
            // Search sets the item as the start point and Options sets it as the end point; both
            // then show state 3.
            model.setStartPoint(this.currentItem);
            navigator.show(3, false);
        } else if (command == this.commandOptions) {
            model.setEndPoint(this.currentItem);
            navigator.show(3, false);
        } else if (command == this.commandRoute) {
            // Route centres the map on the item's coordinates, with arguments 2 and true, before
            // showing state 2.
            model.map.updateView(this.currentItem.lat, this.currentItem.lon, 2, true);
            navigator.show(2, true);
        } else if (command == this.commandSelect) {
            model.mapCenter = model.selectedPlace;
            navigator.show(6, true);
        } else if (command == this.commandInfo) {
            // Info sets returnState 15 and pendingRequests 5 before showing state 25. ServerScreen
            // reads returnState in setState and pendingRequests in getScreen and handleResultCode,
            // where 5 falls in the group with 4, 6, 15, 16 and 17.
            model.lastPoint = model.selectedPlace;
            model.returnState = 15;
            model.pendingRequests = 5;
            navigator.show(25, true);
        } else if (command == this.commandMore) {
            model.mapController().showLocation(this.currentItem.lat, this.currentItem.lon);
        }
        // This is a separate test, not part of the chain above, and it matches only after a
        // landmark with a phone URL has set linkCommand.
        if (command == this.linkCommand) {
            navigator.openLink(this.linkUrl);
        }
    }

    /**
     * In browse mode, FIRE is consumed without doing anything. Otherwise it opens the
     * options when the item has actions.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        // Returning true marks the key as handled. Any key but FIRE, or FIRE on an item with no
        // position, returns false. FIRE on an item with a position runs the Options branch, so it
        // sets the end point and shows state 3.
        if (model.browseMode && gameAction == Canvas.FIRE) {
            return true;
        }
        if (gameAction == Canvas.FIRE) {
            if (this.currentItem.hasPosition()) {
                commandAction(this.commandOptions, null);
                return true;
            }
        }
        return false;
    }
}
