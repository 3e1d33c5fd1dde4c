/*
 * Shows a titled block of text on a full-screen canvas, wrapped into lines and scrolled one line
 * at a time, with a back label in the footer that hands control back to the controller. Callers
 * set the content with setContent and then call layoutText to wrap it. showNotify loads the
 * background, header and footer images and takes the controller's offscreen image. paint draws
 * into that image and then copies it to the screen, so it relies on showNotify having run. Up and
 * down keys move scrollOffset against the visibleLines count that paint computes. The right soft
 * key, or a tap on the back area, sends the controller an event chosen by the title and, for some
 * titles, by alternateReturn or AppState.fromHelpMenu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;
import com.solriLin.AppState;

public final class TextDetailCanvas extends Canvas {
   /**
    * Receives the back events through handleEvent and supplies the offscreen image used for
    * drawing.
    */
   private SyncController controller;
   /**
    * Number of text rows that fit between the header and the footer, recomputed on every paint; it
    * stays 0 until the first paint.
    */
   private int visibleLines;
   /**
    * Index in lines of the row drawn at the top; layoutText resets it to 0.
    */
   private int scrollOffset;
   /**
    * Wrapped rows produced by wrapText; null until layoutText runs.
    */
   private Vector lines;
   private String text;
   private String title;
   private int backButtonWidth;
   private int footerHeight;
   private Image headerImage;
   private Image footerImage;
   private Image backgroundImage;
   /**
    * With the operation-record-detail title, a set flag makes back send event 6 instead of 3, and
    * back clears the flag.
    */
   public boolean alternateReturn;
   private Image offscreenImage;
   private Graphics offscreenGraphics;

   public TextDetailCanvas(SyncController controller) {
      this.controller = controller;
      this.visibleLines = 0;
      this.scrollOffset = 0;
      this.alternateReturn = false;
      this.text = "";
      this.title = "";
      this.setFullScreenMode(true);
   }

   /**
    * Only title and text are stored, and extra is dropped; layoutText must run afterwards for new
    * text to be rewrapped.
    */
   public final void setContent(String title, String text, String extra) {
      this.title = title;
      this.text = text;
   }

   public final void layoutText() {
      this.lines = new Vector();
      this.getHeight();
      this.scrollOffset = 0;
      // Subtracting 26 leaves a 13-pixel margin on each side, matching the x of 13 used in paint;
      // a 240-pixel-wide screen gives 214-pixel rows.
      this.lines = this.wrapText(AppSettings.font, this.text, this.getWidth() - 26);
   }

   /**
    * Drawing order is background, header, centred title, footer, back label, text rows, and
    * finally the copy of the buffer to the screen.
    */
   protected final void paint(Graphics graphics) {
      this.offscreenGraphics
         .drawImage(
            this.backgroundImage,
            this.getWidth() / 2,
            this.getHeight() / 2,
            Graphics.HCENTER | Graphics.VCENTER
         );
      this.offscreenGraphics.setFont(AppSettings.font);
      // Measured with the target Graphics' font, not AppSettings.font. Both this and footerHeight
      // are set only here, and pointerPressed uses them for the tap area.
      this.backButtonWidth = graphics.getFont().stringWidth("返 回") + 8;
      this.footerHeight = graphics.getFont().getHeight() + 4;
      this.offscreenGraphics.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      this.offscreenGraphics.setColor(16777215);
      // Centres the font vertically in the header: with a 40-pixel header and a 16-pixel font, the
      // text top sits at 20 - 8 = 12.
      this.offscreenGraphics
         .drawString(
            this.title,
            this.getWidth() / 2,
            this.headerImage.getHeight() / 2 - this.offscreenGraphics.getFont().getHeight() / 2,
            Graphics.TOP | Graphics.HCENTER
         );
      this.offscreenGraphics
         .drawImage(
            this.footerImage,
            this.getWidth() / 2,
            this.getHeight() - this.footerImage.getHeight() / 2,
            Graphics.HCENTER | Graphics.VCENTER
         );
      this.offscreenGraphics
         .drawString(
            "返 回",
            this.getWidth() - this.backButtonWidth / 2,
            this.getHeight() - 2,
            Graphics.HCENTER | Graphics.BOTTOM
         );
      // Rows are spaced by the text font height plus 2. With a height of 320, a 40-pixel header, a
      // footerHeight of 20 and a 16-pixel font, (320 - 40 - 20) / 18 = 14 rows.
      this.visibleLines =
         (this.getHeight() - this.headerImage.getHeight() - this.footerHeight)
            / (AppSettings.font.getHeight() + 2);
      this.offscreenGraphics.setColor(16777215);
      int drawn = 0;
      int lineCount = this.lines.size();

      // Row i shows line scrollOffset + i at y = header height + 4 + i times the row step; drawn
      // caps the output at visibleLines rows.
      for (int i = 0; i < lineCount; i++) {
         if (drawn < this.visibleLines) {
            this.offscreenGraphics
               .drawString(
                  (String) this.lines.elementAt(this.scrollOffset + i),
                  13,
                  this.headerImage.getHeight()
                     + 4
                     + i * (AppSettings.font.getHeight() + 2),
                  Graphics.TOP | Graphics.LEFT
               );
            drawn++;
         }
      }

      // Copying the finished buffer in one call puts the whole frame on screen at once.
      graphics.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Holding a key repeats the same scrolling as keyPressed. DOWN stops once the last line is
    * visible: with 20 lines and 14 visible rows, the offset stops at 6.
    */
   protected final void keyRepeated(int keyCode) {
      switch (this.getGameAction(keyCode)) {
         case Canvas.UP:
            if (this.scrollOffset > 0) {
               this.scrollOffset--;
               this.repaint();
            }
            break;
         case Canvas.DOWN:
            if (this.visibleLines + this.scrollOffset < this.lines.size()) {
               this.scrollOffset++;
               this.repaint();
               return;
            }
      }
   }

   public final void keyPressed(int keyCode) {
      System.out.println("keyCode:" + keyCode);
      int gameAction = this.getGameAction(keyCode);
      // Back dispatch matches pointerPressed's. A title outside the listed ones sends no event.
      if (keyCode == AppSettings.rightSoftKeyCode) {
         // the screen to return to depends on which page this text belongs to
         if (this.title.equals("操作记录详情")) {
            if (this.alternateReturn) {
               this.alternateReturn = false;
               this.controller.handleEvent(6);
            } else {
               this.controller.handleEvent(3);
            }
         } else if (!this.title.equals("支持")
            && !this.title.equals("信息提示")
            && !this.title.equals("网络帮助")
            && !this.title.equals("权限帮助")) {
            if (this.title.equals("关于软件")) {
               // The about page returns to one of two places, 5 when opened from the help menu and
               // 12 otherwise.
               if (!AppState.fromHelpMenu) {
                  this.controller.handleEvent(12);
               } else {
                  this.controller.handleEvent(5);
               }
            } else if (this.title.equals("系统公告")) {
               this.controller.handleEvent(12);
            } else if (this.title.equals("使用帮助")
               || this.title.equals("常见问题")
               || this.title.equals("友情提示")
               || this.title.equals("资费信息")
               || this.title.equals("服务介绍")) {
               this.controller.handleEvent(5);
            }
         } else {
            this.controller.handleEvent(6);
         }
      }

      // Scrolling is checked after the back dispatch, so a soft key whose game action is UP or
      // DOWN also scrolls.
      switch (gameAction) {
         case Canvas.UP:
            if (this.scrollOffset > 0) {
               this.scrollOffset--;
               this.repaint();
            }
            break;
         case Canvas.DOWN:
            if (this.visibleLines + this.scrollOffset < this.lines.size()) {
               this.scrollOffset++;
               this.repaint();
               return;
            }
      }
   }

   protected final void pointerPressed(int x, int y) {
      // Hit area is the bottom-right rectangle, backButtonWidth wide and footerHeight tall. Both
      // values are 0 before the first paint, so no in-screen tap matches until then.
      if (x >= this.getWidth() - this.backButtonWidth
         && y >= this.getHeight() - this.footerHeight) {
         if (this.title.equals("操作记录详情")) {
            if (this.alternateReturn) {
               this.alternateReturn = false;
               this.controller.handleEvent(6);
               return;
            }

            this.controller.handleEvent(3);
            return;
         }

         if (this.title.equals("支持")
            || this.title.equals("信息提示")
            || this.title.equals("网络帮助")
            || this.title.equals("权限帮助")) {
            this.controller.handleEvent(6);
            return;
         }

         if (this.title.equals("关于软件")) {
            if (!AppState.fromHelpMenu) {
               this.controller.handleEvent(12);
            } else {
               this.controller.handleEvent(5);
            }

            return;
         }

         if (this.title.equals("系统公告")) {
            this.controller.handleEvent(12);
            return;
         }

         if (this.title.equals("使用帮助")
            || this.title.equals("常见问题")
            || this.title.equals("友情提示")
            || this.title.equals("资费信息")
            || this.title.equals("服务介绍")) {
            this.controller.handleEvent(5);
            return;
         }
      }
   }

   // splits the current text into lines no wider than maxWidth, breaking at '\n' too
   private Vector wrapText(Font font, String source, int maxWidth) {
      // Wraps the text field; a null text returns null and leaves lines null.
      if ((source = this.text) == null) {
         return null;
      }
      Vector result = new Vector();
      char[] chars = source.toCharArray();
      int lineWidth = 0;
      StringBuffer line = new StringBuffer();

      for (int index = 0; index < chars.length; index++) {
         // A character that pushes the width past maxWidth closes the current row and starts the
         // next one, with its own width. Example: maxWidth 30 and 12-pixel glyphs for "abc" give
         // 12, 24 and then 36, so "ab" is emitted and "c" starts a row at width 12. A newline
         // closes the row without being kept, so consecutive newlines produce empty rows.
         if ((lineWidth += font.charWidth(chars[index])) > maxWidth
            || chars[index] == '\n') {
            result.addElement(line.toString());
            line = new StringBuffer();
            lineWidth = font.charWidth(chars[index]);
            if (chars[index] != '\n') {
               line.append(chars[index]);
            }
         } else {
            line.append(chars[index]);
         }
      }

      // Keeps the final partial row. Text ending in a newline adds no trailing empty row, and
      // empty text yields an empty Vector.
      if (line.length() > 0) {
         result.addElement(line.toString());
      }

      return result;
   }

   protected final void hideNotify() {
      // Image references are released while hidden; showNotify reloads them before the next paint.
      this.backgroundImage = null;
      this.headerImage = null;
      this.footerImage = null;
      System.out.println("hide----------------------------------");
   }

   protected final void showNotify() {
      try {
         this.backgroundImage = ImageLoader.loadImage("bg.png");
         this.headerImage = ImageLoader.loadImage("header.png");
         this.footerImage = ImageLoader.loadImage("footer.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Header and footer are stretched to the background's width while keeping their own heights,
      // so the bars span the same width as the background.
      this.footerImage = ImageScaler.scaleImage(this.footerImage, this.backgroundImage.getWidth(), this.footerImage.getHeight());
      this.headerImage = ImageScaler.scaleImage(this.headerImage, this.backgroundImage.getWidth(), this.headerImage.getHeight());
      // paint draws into this image, taken from the controller each time the canvas is shown.
      this.offscreenImage = this.controller.getOffscreenImage();
      this.offscreenGraphics = this.offscreenImage.getGraphics();
      this.repaint();
      System.out.println("show--------------------------------");
   }
}
