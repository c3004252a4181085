/*
 * Lists saved records from sounds and walks the user through picking one, viewing its detail and
 * choosing an action on it. The constructor fills form with one row per record, or with a hint row
 * and only cmdEdit when there are none. commandAction moves mode forward: selectCommand replaces
 * the rows with the chosen record's detail, nextCommand replaces that with three action rows, and
 * cmdEdit then acts on the row picked in list. At each step updateCommands strips the previous
 * stage's commands before the next one is added.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * mode holds three stages. 0 lists the records, 1 shows the chosen one, and 2 offers actions on
 * it. In handleKey, FIRE fires the command of the current stage.
 */
public final class ResultsScreen2 extends BaseScreen implements ScreenHandler {
   private StatusListScreen form;
   private Form list;
   /**
    * Filled by sounds.loadUserMessages(); the constructor treats null and empty alike and shows
    * the hint row.
    */
   private SavedRecord[] places;
   private int mode;
   /**
    * Stays -1 until selectCommand records a choice; modes 1 and 2 read places at this index.
    */
   private int selectedIndex;
   private Command nextCommand;
   private Command deleteCommand;
   private Command selectCommand;

   public ResultsScreen2() {
      this.selectedIndex = -1;
      this.places = sounds.loadUserMessages();
      this.form = new StatusListScreen("", Resources.listItemStyle);
      this.list = new Form(true, Resources.rowStyle);
      this.mode = 0;
      if (this.places != null && this.places.length != 0) {
         this.form.setTitle(strings.get((short) 391));
         this.form.setContent(this.list);
         this.selectCommand = new Command(strings.get((short) 392), Command.OK, 1);
         this.deleteCommand = new Command(strings.get((short) 124), Command.ITEM, 2);
         this.form.addCommand(this.selectCommand);
         this.form.addCommand(this.deleteCommand);
         this.form.addCommand(cmdSkip);
         this.addPlaceItems();
      } else {
         this.form.setTitle(strings.get((short) 301));
         TextItem emptyItem = new TextItem(strings.get((short) 390), null, Resources.hintStyle);
         this.list.add(emptyItem);
         this.form.setContent(this.list);
         this.form.addCommand(cmdEdit);
      }

      this.form.setCommandListener(this);
      this.form.touchHandler = this;
   }

   private void addPlaceItems() {
      for (int i = 0; i < this.places.length; i++) {
         // One row per record, with label and detail on two lines; row i shows places[i], which
         // selectCommand and deleteCommand rely on.
         TextItem row = new TextItem(null, new StringBuffer().append(this.places[i].label).append("\n").append(this.places[i].detail).toString(), Resources.hintStyle);
         row.alignment = 3;
         this.list.add(row);
      }
   }

   public final Displayable createScreen() {
      return this.form;
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == cmdEdit) {
         // cmdEdit is on the screen in mode 0 only when there are no records, and then it
         // navigates back to index.
         if (this.mode == 0) {
            navigator.navigate(this.index, false);
         } else {
            Cursor cursor;
            // Positions 0, 1 and 2 match the routeAction, mapAction and saveAction rows in the
            // order nextCommand adds them; any other index does nothing.
            switch (this.list.selectedIndex) {
               case 0:
                  cursor = new Cursor(this.places[this.selectedIndex].address,
                          this.places[this.selectedIndex].detail,
                          this.places[this.selectedIndex].startIndex,
                          this.places[this.selectedIndex].endIndex,
                          (short)0);
                  audio.showPlace(cursor);
                  // For kind 5 records the alert appears when gpsStatus.fullRight is false;
                  // navigate(3, false) runs either way.
                  if (this.places[this.selectedIndex].kind == 5 && !audio.gpsStatus.fullRight) {
                     navigator.showAlert(strings.get((short) 74), strings.get((short) 370), 4);
                  }

                  navigator.navigate(3, false);
                  break;
               case 1:
                  audio.map.updateView(this.places[this.selectedIndex].startIndex, this.places[this.selectedIndex].endIndex, 2, true);
                  navigator.navigate(2, false);
                  break;
               case 2:
                  cursor = new Cursor(this.places[this.selectedIndex].address,
                          this.places[this.selectedIndex].detail,
                          this.places[this.selectedIndex].startIndex,
                          this.places[this.selectedIndex].endIndex,
                          (short)0);
                  AppState.getInstance().mapCenter = cursor;
                  navigator.navigate(6, false);
            }
         }
      } else if (c == this.selectCommand) {
         // Keep the chosen position before the list is cleared, since later stages index places
         // with selectedIndex.
         int selected = this.list.selectedIndex;
         // With no records the guard returns before mode or the list changes.
         if (this.places == null || this.places.length == 0) return;
         this.selectedIndex = selected;
         this.list.clear();
         this.mode++;
         TextItem detailItem = new TextItem(
                 new StringBuffer().append(this.places[selected].detail).append("\n ").append(strings.get((short) 1)).append(": ").append(this.places[selected].note).toString(), null,
                 Resources.hintStyle);
         this.list.add(detailItem);
         this.nextCommand = new Command(strings.get((short) 261), Command.OK, 4);
         // updateCommands drops selectCommand and deleteCommand before nextCommand is added;
         // cmdSkip stays for the rest of the screen.
         this.updateCommands();
         this.form.addCommand(this.nextCommand);
      } else if (c == cmdSkip) {
         navigator.navigate(this.index, false);
      } else if (c == this.nextCommand) {
         this.list.clear();
         this.mode++;
         this.form.setTitle(strings.get((short) 416));
         // Only the first row's text depends on kind; position 0 leads to the same case in mode 2
         // either way.
         if (this.places[this.selectedIndex].kind == 5) {
            TextItem routeAction = new TextItem(null, strings.get((short) 121), Resources.hintStyle);
            routeAction.alignment = 3;
            this.list.add(routeAction);
         } else {
            TextItem routeAction = new TextItem(null, strings.get((short) 133), Resources.hintStyle);
            routeAction.alignment = 3;
            this.list.add(routeAction);
         }

         TextItem mapAction = new TextItem(null, strings.get((short) 135), Resources.hintStyle);
         mapAction.alignment = 3;
         this.list.add(mapAction);
         TextItem saveAction = new TextItem(null, strings.get((short) 119), Resources.hintStyle);
         saveAction.alignment = 3;
         this.list.add(saveAction);
         this.updateCommands();
         this.form.addCommand(cmdEdit);
      } else if (c == this.deleteCommand) {
         // deleteCommand is removed after mode 0, where list positions match places one to one.
         sounds.deleteUserMessage(this.places[this.list.selectedIndex]);
         // After the delete, control passes to navigate(27, false) without rebuilding places or
         // the list.
         navigator.navigate(27, false);
      }
   }

   /**
    * Removes all four stage commands, even while some are absent or still null, such as
    * nextCommand on the first selection; callers add the next stage's command afterwards.
    */
   public final void updateCommands() {
      this.form.removeCommand(cmdEdit);
      this.form.removeCommand(this.selectCommand);
      this.form.removeCommand(this.nextCommand);
      this.form.removeCommand(this.deleteCommand);
   }

   /**
    * Ignores i and always stores 0 in index, the target used by cmdSkip and by cmdEdit on the
    * empty screen.
    */
   public final void setIndex(int i) {
      this.index = 0;
   }

   public final boolean handleKey(int keyCode, int gameAction) {
      if (gameAction == Canvas.FIRE) {
         // A mode past 2 matches no case, yet FIRE is still reported as handled.
         switch (this.mode) {
            case 0:
               this.commandAction(this.selectCommand, this.form);
               break;
            case 1:
               this.commandAction(this.nextCommand, this.form);
               break;
            case 2:
               this.commandAction(cmdEdit, this.form);
         }

         return true;
      } else {
         return false;
      }
   }
}
