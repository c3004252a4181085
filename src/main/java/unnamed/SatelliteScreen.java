/*
 * Shows satellite data from the shared GpsReceiver, or a prompt form when the receiver is not
 * connected. createScreen picks between the two: the form offers selectCommand, which connects and
 * moves on, while the connected path turns on readSatellites and hands SatelliteView to
 * navUpdater.setTarget. SatelliteView draws a sky dial with one disc per active channel, lines of
 * position and speed text, and a band of up to twelve signal bars. cmdCancel turns reading off and
 * clears the target, and cmdDelete or FIRE builds a Waypoint from the current fix and stores it in
 * audio.mapCenter.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SatelliteScreen extends BaseScreen implements ScreenHandler {
   /**
    * One receiver shared by every SatelliteScreen and its views; getState exposes it to
    * SatelliteView.
    */
   private static final GpsReceiver gps;
   private SatelliteView view;
   private StatusListScreen form;
   private TextItem infoItem;
   private Command selectCommand;
   /**
    * Scratch buffer used both for the waypoint name in commandAction and for the speed line in
    * paintContent; each user clears it with setLength(0) first.
    */
   private StringBuffer textBuffer;

   static {
      gps = GpsReceiver.getInstance();
   }

   public SatelliteScreen() {
      this.textBuffer = new StringBuffer(30);
   }

   public final Displayable createScreen() {
      // The prompt form and the view are each built on first need and reused on later calls.
      if (!gps.isConnected()) {
         if (this.form == null) {
            this.form = new StatusListScreen(strings.get((short) 179), Resources.emptyStyle);
            this.infoItem = new TextItem(null, strings.get((short) 190), Resources.highlightStyle);
            this.form.addItem(this.infoItem);
            this.selectCommand = new Command(strings.get((short) 138), Command.SCREEN, 1);
            this.form.addCommand(this.selectCommand);
            this.form.addCommand(cmdCancel);
            this.form.setCommandListener(this);
         }
         return this.form;
      } else {
         // Reading is switched on each time the view is returned; cmdCancel is the path that
         // switches it off and clears navUpdater's target.
         gps.readSatellites = true;
         if (this.view == null) {
            this.view = new SatelliteView();
            this.view.setCommandListener(this);
            this.view.touchHandler = this;
         }
         navUpdater.setTarget(this.view);
         return this.view;
      }
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == cmdCancel) {
         gps.readSatellites = false;
         navUpdater.setTarget(null);
         navigator.navigate(0, false);
      } else if (c == this.selectCommand) {
         // Without serverUrl this navigates to 20; otherwise the receiver is connected if needed
         // before navigating to 19.
         if (audio.serverUrl == null) {
            navigator.navigate(20, true);
         } else {
            if (!gps.isConnected()) {
               gps.connect();
            }
            navigator.navigate(19, false);
         }
      } else if (c == cmdDelete) {
         // Without a fix nothing happens. With one, the name is string 300, a space and the fix
         // time, and the Waypoint carries the formatted position and both coordinates.
         if (gps.hasFix()) {
            this.textBuffer.setLength(0);
            this.textBuffer.append(strings.get((short) 300)).append(' ');
            Coords.appendTime(gps.fixTime, this.textBuffer);
            Waypoint p = new Waypoint(this.textBuffer.toString(), gps.formatPosition(),
                    gps.latitudeValue, gps.longitudeValue, (short)0);
            audio.mapCenter = p;
            navigator.navigate(6, true);
         }
      } else if (c == cmdExit) {
         navigator.navigate(26, true);
      }
   }

   public final boolean handleKey(int keyCode, int gameAction) {
      // FIRE runs the same path as cmdDelete.
      if (gameAction == Canvas.FIRE) {
         this.commandAction(cmdDelete, null);
         return true;
      } else {
         return false;
      }
   }

   public static final GpsReceiver getState() {
      return gps;
   }

   public static final StringBuffer getBuffer(SatelliteScreen s) {
      return s.textBuffer;
   }

   final class SatelliteView extends StatusListScreen implements Refreshable {
      private final int width;
      private final int height;
      private final int centerX;
      private final Font bigFont;
      private final Font tinyFont;
      private final Font smallFont;
      private final int bandHeight;
      private final int dialHeight;
      private final int dialDiameter;
      private final int offsetX;
      private final int offsetY;
      private final int centerDialX;
      private final int centerDialY;
      private final int innerWidth;
      private final int barSpacing;
      private final int barWidth;
      private final int barTallHeight;
      private final int barShortHeight;
      private boolean hasExtraCommand;
      private String title;
      private final SatelliteScreen outer;

      private SatelliteView() {
         super(strings.get((short) 179));
         this.outer = SatelliteScreen.this;
         this.addCommand(cmdCancel);
         this.addCommand(cmdDelete);
         // cmdExit is added only when a fix exists; hasExtraCommand records whether it is present
         // so refresh can add or remove it without duplicates.
         if (getState().hasFix()) {
            this.addCommand(cmdExit);
            this.hasExtraCommand = true;
         }
         super.showNotify();
         this.width = this.getWidth();
         // Sizes are fixed at construction; the bar band takes the lower quarter of the content
         // height.
         this.height = super.getContentHeight();
         this.centerX = this.width / 2;
         this.bandHeight = this.height / 4;
         // Widths above 140 get the larger fonts; paintContent uses the same threshold to decide
         // whether channel numbers are drawn on the discs.
         if (this.width > 140) {
            this.bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
         } else {
            this.bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
         }

         this.tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         if (this.width > 140) {
            this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
         } else {
            this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
         }

         // Fit the dial into the space left above the text lines and the bar band.
         int maxSize = this.height - 2 * this.smallFont.getHeight() - this.bigFont.getHeight() - this.bandHeight - 3;
         int size;
         // size is the width less a 3 px margin on each side. The smaller of size and maxSize
         // becomes the dial, centred along the other axis. Width 176 with maxSize 120 gives
         // offsetX 25 and centerDialX 88, the screen middle. dialHeight is the dial height
         // and equals dialDiameter in every branch.
         if ((size = this.width - 6) < maxSize) {
            this.offsetY = (maxSize - size) / 2;
            this.dialHeight = size;
            this.offsetX = 0;
            this.dialDiameter = size;
         } else if (size > maxSize) {
            this.offsetX = (size - maxSize) / 2;
            this.dialDiameter = maxSize;
            this.offsetY = 0;
            this.dialHeight = maxSize;
         } else {
            this.offsetX = 0;
            this.offsetY = 0;
            this.dialDiameter = size;
            this.dialHeight = maxSize;
         }

         // Both centres use dialHeight, which equals dialDiameter, so each lies half the dial size
         // past the dial's top-left corner.
         this.centerDialX = 3 + this.offsetX + this.dialHeight / 2;
         this.centerDialY = 3 + this.offsetY + this.dialHeight / 2;
         this.innerWidth = this.width - 6;
         // Twelve bar slots share innerWidth, each bar a third of its slot: width 176 gives
         // innerWidth 170, barSpacing 14 and barWidth 4.
         this.barSpacing = this.innerWidth / 12;
         this.barWidth = this.barSpacing / 3;
         // The band, less the tiny font line and 4 px of gaps, is split one quarter to the short
         // box and three quarters to the tall frame.
         this.barShortHeight = (this.bandHeight - this.tinyFont.getHeight() - 4) / 4;
         this.barTallHeight = (this.bandHeight - this.tinyFont.getHeight() - 4) * 3 / 4;
         this.title = strings.get((short) 187);
      }

      public final void paintContent(Graphics g) {
         g.setColor(16777215);
         g.fillRect(0, 0, this.width, this.height);
         g.setColor(0);
         g.drawArc(3 + this.offsetX, 3 + this.offsetY, this.dialDiameter, this.dialHeight, 0, 360);
         // The inner circle is half the dial size and inset by a quarter of it, so both circles
         // share a centre.
         g.drawArc(
                 3 + this.offsetX + this.dialDiameter / 4,
                 3 + this.offsetY + this.dialHeight / 4,
                 this.dialDiameter / 2,
                 this.dialHeight / 2,
                 0,
                 360);
         int startX = 0;
         int barsLeft = 12;
         g.setColor(0);
         g.setFont(this.smallFont);
         if (getState().hasFix()) {
            // Text lines stack upward from the band: the title's bottom sits on the band top, the
            // speed line above it and the position line above that.
            g.drawString(
                    getState().formatPosition(),
                    this.centerX,
                    this.height - this.bandHeight - this.bigFont.getHeight() - this.smallFont.getHeight(),
                    Graphics.HCENTER | Graphics.BOTTOM);
         } else {
            g.drawString(
                    strings.get((short) 277),
                    this.centerX,
                    this.height - this.bandHeight - this.bigFont.getHeight() - this.smallFont.getHeight(),
                    Graphics.HCENTER | Graphics.BOTTOM);
         }

         if (getState().hasFix()) {
            getBuffer(this.outer).setLength(0);
            Coords.appendSpeed(0, getState().speed, getBuffer(this.outer));
            g.drawString(getBuffer(this.outer).toString(), this.centerX, this.height - this.bandHeight - this.bigFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
         } else {
            g.drawString(strings.get((short) 278), this.centerX, this.height - this.bandHeight - this.bigFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
         }

         g.setFont(this.bigFont);
         g.drawString(this.title, this.centerX, this.height - this.bandHeight, Graphics.HCENTER | Graphics.BOTTOM);
         g.drawRect(3, this.height - this.bandHeight, this.innerWidth, this.bandHeight - 1);
         // The pixels left over by the division are split to centre the bars: innerWidth 170 with
         // barSpacing 14 leaves 2, so the first bar starts at 7.
         startX = 6 + (this.innerWidth - 12 * this.barSpacing) / 2;
         g.setFont(this.tinyFont);
         // The channel cursor is rewound on each paint; nextActiveChannel advances it, and the
         // getCurrent methods and channelIndex read the channel it points at.
         getState().resetChannelIndex();

         while (getState().nextActiveChannel()) {
            // getCurrentElevation / 90 sets the distance from the centre: 0 is the centre and 90 is 8 px
            // inside the ring, leaving room for the 16 px disc. The integer product truncates
            // before the sine is applied. Azimuth 0 points up and grows clockwise. Subtracting 8
            // turns the centre into the disc's top-left corner.
            int dialX = (int) (this.centerDialX + (this.dialDiameter / 2 - 8) * getState().getCurrentElevation() / 90 * Math.sin(Math.toRadians(getState().getCurrentAzimuth())))
                    - 8;
            int dialY = (int) (this.centerDialY
                    - (this.dialDiameter / 2 - 8) * getState().getCurrentElevation() / 90 * Math.cos(Math.toRadians(getState().getCurrentAzimuth())))
                    - 8;
            if (getState().isCurrentTracked()) {
               // Tracked and untracked channels get different fill colours; the outline and
               // numbers go back to colour 0.
               g.setColor(2660070);
            } else {
               g.setColor(12632256);
            }

            g.fillArc(dialX, dialY, 16, 16, 0, 360);
            g.setColor(0);
            g.drawArc(dialX, dialY, 16, 16, 0, 360);
            String channel = String.valueOf(getState().channelIndex);
            if (this.width > 140) {
               g.drawString(channel, dialX + 8, dialY + 1, Graphics.HCENTER | Graphics.TOP);
            }

            g.drawRect(startX, this.height - this.bandHeight + 2, this.barWidth, this.barTallHeight);
            // The fill is snr * barTallHeight / 100 high and bottom-aligned in the frame: with
            // barTallHeight 30 and snr 40 it is 12 px, starting 20 px below the band top and
            // ending at 32 like the frame.
            g.fillRect(startX,
                    this.height - this.bandHeight + (this.barTallHeight - (getState().getCurrentSnr() * this.barTallHeight / 100) + 2),
                    this.barWidth,
                    getState().getCurrentSnr() * this.barTallHeight / 100);
            if (getState().isCurrentTracked()) {
               // fillRect covers exactly width by height pixels while drawRect covers one more
               // each way, so the +1 makes a tracked box the same size as an untracked outline.
               g.fillRect(startX, this.height - this.bandHeight + 2 + this.barTallHeight + 2, this.barWidth + 1, this.barShortHeight + 1);
            } else {
               g.drawRect(startX, this.height - this.bandHeight + 2 + this.barTallHeight + 2, this.barWidth, this.barShortHeight);
            }

            g.drawString(channel, startX + 1 + this.barWidth / 2, this.height - 2, Graphics.HCENTER | Graphics.BOTTOM);
            startX += this.barSpacing;
            // At most twelve channels are drawn; any further active channels are not shown.
            if (--barsLeft == 0) {
               break;
            }
         }

         // barsLeft still at 12 means no channel was active; otherwise the remaining slots get
         // empty frames, so 5 channels leave 7 empty slots.
         if (barsLeft != 12) {
            // Draw empty frames for the remaining bar slots.
            while (barsLeft-- != 0) {
               g.drawRect(startX, this.height - this.bandHeight + 2, this.barWidth, this.barTallHeight);
               g.drawRect(startX, this.height - this.bandHeight + 2 + this.barTallHeight + 2, this.barWidth, this.barShortHeight);
               startX += this.barSpacing;
            }
         } else {
            // With no active channel the whole area is cleared again, hiding the dial and text
            // drawn above, and only string 188 is shown, vertically centred.
            g.setColor(16777215);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(0);
            g.setFont(Font.getDefaultFont());
            g.drawString(
                    strings.get((short) 188),
                    this.centerX,
                    (this.height - Font.getDefaultFont().getHeight()) / 2,
                    Graphics.HCENTER | Graphics.TOP);
         }

         // The overlay is painted last so it sits above everything else, including the no-channel
         // message.
         renderer.paintOverlay(g, this.getContentHeight());
      }

      public final void refresh() {
         // Keeps cmdExit in step with the fix on each refresh, then repaints.
         if (getState().hasFix()) {
            if (!this.hasExtraCommand) {
               this.addCommand(cmdExit);
               this.hasExtraCommand = true;
            }
         } else if (this.hasExtraCommand) {
            this.removeCommand(cmdExit);
            this.hasExtraCommand = false;
         }

         this.repaint();
      }
   }
}
