/*
 * Shows the state of the GPS receiver from a shared GpsTracker. When the receiver is inactive,
 * getScreen returns a text form whose command starts it. Otherwise it returns a canvas that draws
 * a sky dial with one marker per active channel, position and speed lines, and a row of up to 12
 * signal bars. The canvas becomes navUpdater's target, and its refresh keeps the Info and ZoomIn
 * commands in step with whether there is a valid fix before repainting. commandAction serves both
 * screens, and the canvas painting and the zoom-in label share one StringBuffer.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GpsStatusScreen extends BaseScreen implements ScreenHandler
{
   /**
    * Static, so every instance and the inner canvas read the same tracker through getGpsData.
    */
   private static final GpsTracker gpsData=GpsTracker.getInstance();
   /**
    * Built on the first getScreen call with an active receiver and kept afterwards. The form below
    * is kept the same way.
    */
   private GpsCanvas gpsCanvas;
   private StatusListScreen mainForm;
   private TextItem infoItem;
   private Command gpsCommand;
   /**
    * Scratch buffer for the speed line and the zoom-in label. Each user clears it with
    * setLength(0) first, and it grows past 30 characters when needed.
    */
   private StringBuffer textBuffer=new StringBuffer(30);

   /**
    * Canvas that draws the satellite view. Every layout value is final and is computed once in the
    * constructor from the size read there.
    */
   final class GpsCanvas extends StatusListScreen implements Refreshable
   {
      private final int screenWidth;
      private final int screenHeight;
      private final int centerX;
      private final Font titleFont;
      private final Font smallFont;
      private final Font labelFont;
      /**
       * A quarter of the content height, reserved at the bottom for the signal bars.
       */
      private final int bottomBarHeight;
      /**
       * dialDiameter is the dial's width and dialSize its height as passed to drawArc. Each branch
       * of the constructor makes the two equal, so the dial is a circle.
       */
      private final int dialSize;
      private final int dialDiameter;
      /**
       * The offsets centre the dial along its longer free dimension, and the other offset is 0.
       */
      private final int dialOffsetX;
      private final int dialOffsetY;
      private final int dialCenterX;
      private final int dialCenterY;
      private final int barAreaWidth;
      /**
       * The bar area is split into 12 slots, one per drawn channel, and each bar is a third of a
       * slot wide.
       */
      private final int barSpacing;
      private final int barWidth;
      /**
       * Both heights are fractions of the bar area left after the channel label line and 4 pixels.
       */
      private final int barMaxHeight;
      private final int barMinHeight;
      /**
       * Tracks whether Info and ZoomIn are on the canvas, so refresh adds or removes the pair only
       * once.
       */
      private boolean hasCommands;
      private String footerText;
      /**
       * The enclosing screen, passed to getTextBuffer to reach its buffer.
       */
      private final GpsStatusScreen owner;

      /**
       * Back is always present. Info and ZoomIn are added only if a fix exists now, and refresh
       * updates them later. showNotify runs before the sizes are read.
       */
      private GpsCanvas()
      {
         super(strings.getText((short)179));
         owner=GpsStatusScreen.this;
         addCommand(commandBack);
         if(getGpsData().hasValidFix())
         {
            addCommand(commandInfo);
            addCommand(commandZoomIn);
            hasCommands=true;
         }
         showNotify();
         screenWidth=getWidth();
         screenHeight=getContentHeight();
         centerX=screenWidth/2;
         bottomBarHeight=screenHeight/4;
         // Screens wider than 140 pixels get the larger title and label fonts.
         if(screenWidth>140) titleFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,
                                                    Font.SIZE_LARGE);
         else
            titleFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
         smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
         if(screenWidth>140)
            labelFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
         else
            labelFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
         // Free height for the dial is the content height less two label lines, the title line,
         // the bar area and a 3-pixel top margin; free width leaves 3 pixels on each side.
         // Example: a 176 by 208 content area with label 16, title 22 and bar area 52 gives 99
         // high and 170 wide. The second branch then picks 99 and offsets x by (170-99)/2=35.
         int availableHeight=screenHeight-2*labelFont.getHeight()-titleFont.getHeight()-bottomBarHeight
                  -3;
         int availableWidth=screenWidth-6;
         if(availableWidth<availableHeight)
         {
            dialOffsetY=(availableHeight-availableWidth)/2;
            dialSize=availableWidth;
            dialOffsetX=0;
            dialDiameter=availableWidth;
         }
         else if(availableWidth>availableHeight)
         {
            dialOffsetX=(availableWidth-availableHeight)/2;
            dialDiameter=availableHeight;
            dialOffsetY=0;
            dialSize=availableHeight;
         }
         else
         {
            dialOffsetX=0;
            dialOffsetY=0;
            dialDiameter=availableWidth;
            dialSize=availableHeight;
         }
         // Centre is the margin of 3 plus the offset plus half the size. Continuing the example, x
         // is 3+35+49=87.
         dialCenterX=3+dialOffsetX+dialSize/2;
         dialCenterY=3+dialOffsetY+dialSize/2;
         barAreaWidth=screenWidth-6;
         // Example: a bar area 170 wide gives slots of 14 and bars 4 wide.
         barSpacing=barAreaWidth/12;
         barWidth=barSpacing/3;
         // In barMaxHeight the multiply runs before the divide. Example: a bar area 52 high with a
         // 14-pixel font leaves 34, so the minimum box is 8 and the maximum bar is 25.
         barMinHeight=(bottomBarHeight-smallFont.getHeight()-4)/4;
         barMaxHeight=3*(bottomBarHeight-smallFont.getHeight()-4)/4;
         footerText=strings.getText((short)187);
      }

      /**
       * Clears the canvas, then draws the outer dial and an inner ring half its size that shares
       * its centre.
       */
      public final void paintContent(Graphics graphics)
      {
         graphics.setColor(0xffffff);
         graphics.fillRect(0,0,screenWidth,screenHeight);
         graphics.setColor(0);
         graphics.drawArc(3+dialOffsetX,3+dialOffsetY,dialDiameter,dialSize,0,360);
         graphics.drawArc(3+dialOffsetX+dialDiameter/4,3+dialOffsetY+dialSize/4,dialDiameter
                      /2,dialSize/2,0,360);
         int remainingBars=12;
         graphics.setColor(0);
         graphics.setFont(labelFont);
         // Text lines stack upward from the bar area. The footer title sits on its top edge, the
         // speed line is one title height higher, and the position line is one label height above
         // that. Without a fix, fixed texts take the place of position and speed.
         if(getGpsData().hasValidFix())
            graphics.drawString(getGpsData().formatPosition(),centerX,screenHeight
                            -bottomBarHeight-titleFont.getHeight()-labelFont.getHeight(),Graphics.BOTTOM
                            |Graphics.HCENTER);
         else
            graphics.drawString(strings.getText((short)277),centerX,screenHeight
                            -bottomBarHeight-titleFont.getHeight()-labelFont.getHeight(),Graphics.BOTTOM
                            |Graphics.HCENTER);
         if(getGpsData().hasValidFix())
         {
            getTextBuffer(owner).setLength(0);
            Coords.appendSpeed(gameState.localeIndex,getGpsData().speed,getTextBuffer(owner));
            graphics.drawString(getTextBuffer(owner).toString(),centerX,screenHeight
                            -bottomBarHeight-titleFont.getHeight(),Graphics.BOTTOM
                            |Graphics.HCENTER);
         }
         else
            graphics.drawString(strings.getText((short)278),centerX,screenHeight-bottomBarHeight
                            -titleFont.getHeight(),Graphics.BOTTOM|Graphics.HCENTER);
         graphics.setFont(titleFont);
         graphics.drawString(footerText,centerX,screenHeight-bottomBarHeight,Graphics.BOTTOM
                                                                         |Graphics.HCENTER);
         graphics.drawRect(3,screenHeight-bottomBarHeight,barAreaWidth,bottomBarHeight-1);
         // Centres the 12 slots in the area. With width 170 and slots of 14, the leftover 2 gives
         // a start of 6+1=7.
         int barX=6+(barAreaWidth-12*barSpacing)/2;
         graphics.setFont(smallFont);
         // Channel iteration is reset first. After each successful advance, the getChannel methods
         // read the current channel.
         getGpsData().rewindChannels();
         while(getGpsData().advanceToActiveChannel())
         {
            // The radius is shortened by 8 so 16-pixel markers stay inside the dial, and the final
            // -8 centres the marker. The integer division runs before the multiply by sin.
            // Example: a radius of 40 and elevation 45 gives 40*45/90=20. The angle is in degrees, with 0
            // pointing up and increasing clockwise.
            int satX=(int)(dialCenterX+(dialDiameter/2-8)*getGpsData().getChannelElevation()
                           /90*Math.sin(Math.toRadians(getGpsData().getChannelAzimuth())))-8;
            // Subtracting the cosine puts azimuth 0 above the centre, since screen y grows
            // downward. Example: azimuth 90 gives cos 0, so the marker sits on the centre row.
            int satY=(int)(dialCenterY-(dialDiameter/2-8)*getGpsData().getChannelElevation()
                            /90*Math.cos(Math.toRadians(getGpsData().getChannelAzimuth())))-8;
            // Tracked channels are filled blue and others grey, and both get a black outline.
            if(getGpsData().isChannelTracked()) graphics.setColor(0x2896e6);
            else
               graphics.setColor(0xc0c0c0);
            graphics.fillArc(satX,satY,16,16,0,360);
            graphics.setColor(0);
            graphics.drawArc(satX,satY,16,16,0,360);
            // The label is the channel's index. It is drawn inside the marker only on screens
            // wider than 140, and under its bar on every screen.
            String label=String.valueOf(getGpsData().channelIndex);
            if(screenWidth>140) graphics.drawString(label,satX+8,satY+1,Graphics.HCENTER
                                                |Graphics.TOP);
            // Bar outline at full height, 2 pixels below the top of the bar area.
            graphics.drawRect(barX,screenHeight-bottomBarHeight+2,barWidth,barMaxHeight);
            // The SNR is read as a percentage of barMaxHeight and filled from the bottom of the
            // bar. Example: 50 with a max of 24 gives a fill 12 high.
            graphics.fillRect(barX,screenHeight-bottomBarHeight+(barMaxHeight
                                                             -getGpsData().getChannelSnr()
                                                             *barMaxHeight/100+2),barWidth,getGpsData().getChannelSnr()
                          *barMaxHeight/100);
            // Box under the bar, filled when the channel is tracked and outlined otherwise. The
            // fill is one pixel larger each way because drawRect covers one more pixel than
            // fillRect of the same size.
            if(getGpsData().isChannelTracked()) graphics.fillRect(barX,screenHeight
                                                              -bottomBarHeight+2+barMaxHeight+2,barWidth
                                                              +1,barMinHeight+1);
            else
               graphics.drawRect(barX,screenHeight-bottomBarHeight+2+barMaxHeight+2,barWidth
                             ,barMinHeight);
            graphics.drawString(label,barX+1+barWidth/2,screenHeight-2,Graphics.BOTTOM
                            |Graphics.HCENTER);
            barX+=barSpacing;
            // Stops after 12 channels, so at most 12 slots are drawn.
            if(--remainingBars==0) break;
         }
         // If any channel was drawn, the unused slots get empty outlines; for example, 5 channels
         // leave 7. If none was drawn, the whole canvas is wiped and text 188 is centred in place
         // of the dial drawn earlier.
         if(remainingBars!=12)
            while(remainingBars-->0)
            {
               graphics.drawRect(barX,screenHeight-bottomBarHeight+2,barWidth,barMaxHeight);
               graphics.drawRect(barX,screenHeight-bottomBarHeight+2+barMaxHeight+2,barWidth,
                             barMinHeight);
               barX+=barSpacing;
            }
         else
         {
            graphics.setColor(0xffffff);
            graphics.fillRect(0,0,screenWidth,screenHeight);
            graphics.setColor(0);
            graphics.setFont(Font.getDefaultFont());
            graphics.drawString(strings.getText((short)188),centerX,(screenHeight
                                                                 -Font.getDefaultFont().getHeight())/2,
                            Graphics.HCENTER|Graphics.TOP);
         }
         // The overlay is drawn last in every case, over all content.
         resources.paintOverlay(graphics,getContentHeight());
      }

      /**
       * Keeps Info and ZoomIn present only while there is a valid fix, then repaints.
       */
      public final void refresh()
      {
         if(getGpsData().hasValidFix())
         {
            if(!hasCommands)
            {
               addCommand(commandInfo);
               addCommand(commandZoomIn);
               hasCommands=true;
            }
         }
         else if(hasCommands)
         {
            removeCommand(commandInfo);
            removeCommand(commandZoomIn);
            hasCommands=false;
         }
         repaint();
      }
   }

   /**
    * Both screens are built once and reused. The readSatellites flag is set and the canvas becomes the
    * refresh target on every call, not only on first creation.
    */
   public final Displayable getScreen()
   {
      // Without an active receiver, a form with text 190 and a command to start the receiver is
      // shown. The form is built once and reused.
      if(!gpsData.isReceiverActive())
      {
         if(mainForm==null)
         {
            mainForm=new StatusListScreen(strings.getText((short)179),Labels.gpsFormStyle);
            infoItem=new TextItem(null,strings.getText((short)190),Labels.infoTextStyle);
            mainForm.addItem(infoItem);
            gpsCommand=new Command(strings.getText((short)138),Command.SCREEN,1);
            mainForm.addCommand(gpsCommand);
            mainForm.addCommand(commandBack);
            mainForm.setCommandListener(this);
         }
         return mainForm;
      }
      gpsData.readSatellites=true;
      if(gpsCanvas==null)
      {
         gpsCanvas=new GpsCanvas();
         gpsCanvas.setCommandListener(this);
         gpsCanvas.touchHandler=this;
      }
      navUpdater.setTarget(gpsCanvas);
      return gpsCanvas;
   }

   /**
    * Leaving clears the readSatellites flag and the refresh target, so updates stop repainting a hidden
    * canvas.
    */
   public final void commandAction(Command command,Displayable displayable)
   {
      if(command==commandBack)
      {
         gpsData.readSatellites=false;
         navUpdater.setTarget(null);
         resources.showScreen(0,false);
      }
      else
      {
         if(command==gpsCommand)
         {
            // Without a receiver URL the receiver is not started and screen 20 is shown instead.
            if(gameState.gpsUrl==null)
            {
               resources.showScreen(20,true);
               return;
            }
            // startReceiver is called only when the receiver is not already running.
            if(!gpsData.isReceiverActive()) gpsData.startReceiver();
            resources.showScreen(19,false);
         }
         else if(command==commandZoomIn)
         {
            Cursor cursor;
            // With no valid fix, ZoomIn does nothing. Otherwise the label is text 300, a space and
            // the fix time, and a cursor at the current position becomes the map centre before
            // screen 6 opens.
            if(gpsData.hasValidFix())
            {
               textBuffer.setLength(0);
               textBuffer.append(strings.getText((short)300));
               textBuffer.append(' ');
               Coords.appendTime(gpsData.timestamp,textBuffer);
               cursor=new Cursor(textBuffer.toString(),gpsData.formatPosition(),
                               gpsData.latitude,gpsData.longitude,(short)0);
               gameState.mapCenter=cursor;
               resources.showScreen(6,true);
            }
         }
         else if(command==commandInfo) resources.showScreen(25,true);
      }
   }

   /**
    * FIRE acts as ZoomIn. The null displayable is never read by commandAction.
    */
   public final boolean handleKey(int keyCode,int action)
   {
      if(action==Canvas.FIRE)
      {
         commandAction(commandZoomIn,null);
         return true;
      }
      return false;
   }

   /**
    * Static access to the shared tracker, used by the canvas.
    */
   public static final GpsTracker getGpsData()
   {
      return gpsData;
   }

   /**
    * Gives the inner canvas the outer screen's buffer.
    */
   public static final StringBuffer getTextBuffer(GpsStatusScreen screen){return screen.textBuffer;}
}
