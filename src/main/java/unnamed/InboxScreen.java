/*
 * Lists saved user messages as place entries and walks one entry through its detail and a choice
 * of actions. The constructor loads the messages and fills the list, or shows a placeholder with
 * only Menu when there are none. Select records the row and shows its detail, Next replaces that
 * with three actions, and Menu then runs the chosen action on the recorded entry. Each step clears
 * the list and swaps commands through clearCommands, and handleKey lets FIRE follow the same path.
 * Delete removes the focused message and reopens screen 26.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Inbox of places received by SMS (screen 26). Steps through stages: 0 is the list, 1 is the
 * detail of one entry, 2 is the action list.
 */
public final class InboxScreen extends BaseScreen implements ScreenHandler
{
   private StatusListScreen listForm;
   private Form placeList;
   /**
    * Only increments after the constructor sets it to 0. commandAction and handleKey branch on it.
    */
   private int stage;
   private SavedRecord[] places;
   /**
    * Index into places of the entry chosen with Select, used at the later stages. It is -1 until
    * then.
    */
   private int selectedIndex=-1;
   /**
    * selectCommand and deleteCommand exist only when there are messages. nextCommand is created on
    * each Select.
    */
   private Command selectCommand;
   private Command nextCommand;
   private Command deleteCommand;

   public InboxScreen()
   {
      places=sounds.loadUserMessages();
      listForm=new StatusListScreen("",Labels.listFormStyle);
      placeList=new Form(true,Labels.selectionListStyle);
      stage=0;
      listForm.setTitle(strings.getText((short)391));
      // A null result is treated like an empty inbox.
      if(places==null||places.length==0)
      {
         TextItem emptyItem=new TextItem(strings.getText((short)390),
                                    null,Labels.plainTextStyle);
         placeList.append(emptyItem);
         listForm.addItem(placeList);
         listForm.addCommand(commandMenu);
      }
      else
      {
         listForm.addItem(placeList);
         selectCommand=new Command(strings.getText((short)392),Command.OK,1);
         deleteCommand=new Command(strings.getText((short)124),Command.ITEM,2);
         listForm.addCommand(selectCommand);
         listForm.addCommand(deleteCommand);
         listForm.addCommand(commandCancel);
         fillPlaceList();
      }
      listForm.setCommandListener(this);
      listForm.touchHandler=this;
   }

   private void fillPlaceList()
   {
      // One row per message in array order, so a row index is also an index into places.
      for(int i=0;i<places.length;++i)
      {
         TextItem entry=new TextItem(null,places[i].address+"\n"+places[i].note,
                                    Labels.plainTextStyle);
         entry.alignment=3;
         placeList.append(entry);
      }
   }

   public final Displayable getScreen()
   {
      return listForm;
   }

   public final void commandAction(Command command,Displayable displayable)
   {
      Cursor cursor;
      if(command==commandMenu)
      {
         // At stage 0, Menu exists only for the empty inbox. It returns to the screen held in
         // state, which setState forces to 0.
         if(stage==0)
         {
            resources.showScreen(state,false);
            return;
         }
         // The cases follow the order entries are added in the nextCommand branch: the
         // kind-dependent entry, then text 135, then text 119.
         switch(placeList.selectedIndex)
         {
         case 0:
            // Shows the entry's place and opens screen 3.
            cursor=new Cursor(places[selectedIndex].address,
                            places[selectedIndex].note,places[selectedIndex].startIndex,
                            places[selectedIndex].endIndex,(short)0);
            gameState.showPlace(cursor);
            resources.showScreen(3,false);
            break;
         case 1:
            // Moves the map view to the entry's stored indices and opens screen 2.
            gameState.map.updateView(places[selectedIndex].startIndex,
                                  places[selectedIndex].endIndex,2,true);
            resources.showScreen(2,false);
            break;
         case 2:
            cursor=new Cursor(places[selectedIndex].address,
                            places[selectedIndex].note,places[selectedIndex].startIndex,
                            places[selectedIndex].endIndex,(short)0);
            // Makes the entry the map centre and opens screen 6. Any other row does nothing.
            AppState.getInstance().mapCenter=cursor;
            resources.showScreen(6,false);
         }
      }
      else if(command==selectCommand)
      {
         // selectedIndex is stored before the check, so a rejected select still overwrites it.
         int index=placeList.selectedIndex;
         selectedIndex=index;
         if(places==null||index<0) return;
         placeList.clear();
         ++stage;
         // Detail row: the note, then text 1 and the stored detail.
         TextItem detailItem=new TextItem(places[index].note+"\n "
                                    +strings.getText((short)1)+": "+places[index].detail,null,
                                    Labels.plainTextStyle);
         placeList.append(detailItem);
         nextCommand=new Command(strings.getText((short)261),Command.OK,4);
         clearCommands();
         listForm.addCommand(nextCommand);
      }
      else if(command==commandCancel)
      {
         resources.showScreen(state,false);
      }
      else if(command==nextCommand)
      {
         TextItem entry;
         placeList.clear();
         ++stage;
         listForm.setTitle(strings.getText((short)416));
         // The first action's text depends on the entry's kind. Its position stays 0 either way,
         // which the Menu switch relies on.
         if(places[selectedIndex].kind==5)
         {
            entry=new TextItem(null,
                              strings.getText((short)121),Labels.plainTextStyle);
            entry.alignment=3;
            placeList.append(entry);
         }
         else
         {
            entry=new TextItem(null,
                              strings.getText((short)133),Labels.plainTextStyle);
            entry.alignment=3;
            placeList.append(entry);
         }
         entry=new TextItem(null,strings.getText((short)135),
                           Labels.plainTextStyle);
         entry.alignment=3;
         placeList.append(entry);
         entry=new TextItem(null,strings.getText((short)119),
                           Labels.plainTextStyle);
         entry.alignment=3;
         placeList.append(entry);
         clearCommands();
         // Menu becomes the only stage command and carries the chosen action at stage 2.
         listForm.addCommand(commandMenu);
      }
      else if(command==deleteCommand)
      {
         // Uses the focused list row directly, which matches the places array only at stage 0.
         sounds.deleteUserMessage(places[placeList.selectedIndex]);
         resources.showScreen(26,false);
      }
   }

   /**
    * Removes every stage command except Cancel, so Cancel stays at all stages.
    */
   public final void clearCommands()
   {
      listForm.removeCommand(commandMenu);
      listForm.removeCommand(selectCommand);
      listForm.removeCommand(nextCommand);
      listForm.removeCommand(deleteCommand);
   }

   public final void setState(int newState)
   {
      // The argument is ignored.
      state=0;
   }

   /**
    * FIRE fires whichever command belongs to the current stage, advancing one stage per press.
    */
   public final boolean handleKey(int keyCode,int gameAction)
   {
      if(gameAction==Canvas.FIRE)
      {
         // The key is consumed even when the fired command does nothing.
         switch(stage)
         {
         case 0:
            commandAction(selectCommand,listForm);
            break;
         case 1:
            commandAction(nextCommand,listForm);
            break;
         case 2:
            commandAction(commandMenu,listForm);
         }
         return true;
      }
      return false;
   }
}
