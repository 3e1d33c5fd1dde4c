/*
 * Shows a titled message as wrapped, scrollable text on a full-screen canvas with two bottom
 * actions. setContent stores the title, text and action code, and layout must then run to wrap the
 * text before paint reads the lines. showNotify must also have run, because paint draws into the
 * offscreen image it fetches from the controller. UP and DOWN, pressed or held, move the first
 * visible line. The right soft key or bottom-right tap passes the action code to handleEvent, and
 * the left soft key or bottom-left tap sends event 45 with the text and the action code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppSettings;

public final class MessageForwardCanvas extends Canvas
{
    private SyncController controller;
    /**
     * Text rows that fit on screen, recomputed on every paint and 0 before the first one.
     */
    private int rowsPerPage = 0;
    /**
     * Index of the line shown in the top text row.
     */
    private int scrollOffset = 0;
    private Vector lines;
    private String text = "";
    private String title = "";
    private int buttonWidth;
    private int buttonHeight;
    private Image headerImage;
    private Image footerImage;
    private Image backgroundImage;
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Passed to handleEvent on back and boxed into the arguments of event 45.
     */
    private byte actionCode;

    public MessageForwardCanvas(SyncController controller)
    {
        this.controller = controller;
        setFullScreenMode(true);
    }

    public final void setContent(String title, String message, String attachmentName, byte nextCommand)
    {
        this.title = title;
        this.text = message;
        this.actionCode = nextCommand;
    }

    /**
     * Rewraps the stored text at the width less 26, which matches the 13-pixel margin on each side
     * of the drawn text, and scrolls back to the first line.
     */
    public final void layout() {
        this.lines = new Vector();
        getHeight();
        this.scrollOffset = 0;
        this.lines = wrapText(AppSettings.font, this.text, getWidth() - 26);
    }

    protected final void paint(Graphics g)
    {
        this.bufferGraphics.drawImage(this.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        this.bufferGraphics.setFont(AppSettings.font);
        // Recomputed on every paint, with the font the labels are drawn in, so a tap before the
        // first paint sees zero-sized buttons.
        this.buttonWidth = (AppSettings.font.stringWidth("返 回") + 8);
        this.buttonHeight = (AppSettings.font.getHeight() + 4);

        Graphics bg = this.bufferGraphics;
        bg.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        bg.setColor(16777215);
        bg.drawString(this.title, getWidth() / 2, this.headerImage.getHeight() / 2 - bg.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        bg.drawImage(this.footerImage, getWidth() / 2, getHeight() - this.footerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        bg.drawString("转 发", this.buttonWidth / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
        bg.drawString("返 回", getWidth() - this.buttonWidth / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);

        // Rows fit between the header and the button strip at font height + 2 each: height 320,
        // header 40, button 20 and font 16 give 260 / 18 = 14 rows.
        this.rowsPerPage = ((getHeight() - this.headerImage.getHeight() - this.buttonHeight) / (AppSettings.font.getHeight() + 2));

        this.bufferGraphics.setColor(16777215);

        int drawCount = 0;
        int lineSize = this.lines.size();
        // Row i shows line scrollOffset + i, and drawCount stops drawing after rowsPerPage rows.
        for (int i = 0; i < lineSize; i++) {
            if (drawCount < this.rowsPerPage) {
                this.bufferGraphics.drawString((String)this.lines.elementAt(this.scrollOffset + i), 13, this.headerImage.getHeight() + 4 + i * (AppSettings.font.getHeight() + 2), Graphics.TOP | Graphics.LEFT);

                drawCount++;
            }
        }
        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Holding UP or DOWN keeps scrolling one line per repeat, within the same limits as
     * keyPressed.
     */
    protected final void keyRepeated(int keyCode) {
        int action;
        switch (action = getGameAction(keyCode)) {
        case Canvas.UP:
            if (this.scrollOffset > 0) {
                this.scrollOffset -= 1;

                repaint();
            }
            break;
        case Canvas.DOWN:
            // DOWN stops once the last line is in the bottom row: with 20 lines and 14 rows,
            // scrollOffset goes up to 6.
            if (this.rowsPerPage + this.scrollOffset < this.lines.size())
            {
                this.scrollOffset += 1;

                repaint();
            }
            break;
        }
    }

    public final void keyPressed(int keyCode)
    {
        System.out.println("keyCode:" + keyCode);

        int action = getGameAction(keyCode);

        if (keyCode == AppSettings.rightSoftKeyCode) {
            controller.handleEvent(this.actionCode);
        }
        else if (keyCode == AppSettings.leftSoftKeyCode) {
            // Event 45 carries the full unwrapped text and the action code boxed as an Integer.
            controller.handleEventWithArgs(45, new Object[] { this.text, new Integer(this.actionCode) });
        }

        switch (action)
        {
        case Canvas.UP:
            if (this.scrollOffset > 0) {
                this.scrollOffset -= 1;

                repaint();
            }

            break;
        case Canvas.DOWN:
            if (this.rowsPerPage + this.scrollOffset < this.lines.size())
            {
                this.scrollOffset += 1;

                repaint();
            }
            break;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // The bottom-right area matches the right soft key and the bottom-left area the left one.
        if ((x >= getWidth() - this.buttonWidth) && (y >= getHeight() - this.buttonHeight)) {
            controller.handleEvent(this.actionCode);
        }
        else if ((x <= this.buttonWidth) && (y >= getHeight() - this.buttonHeight))
            controller.handleEventWithArgs(45, new Object[] { this.text, new Integer(this.actionCode) });
    }

    // wraps the current text (not the passed string) into lines no wider than d_nWidth
    private Vector wrapText(Font font, String d_szString, int d_nWidth)
    {
        String szString = null;
        // Null text gives null instead of an empty Vector.
        if ((szString = this.text) == null)
            return null;

        Vector theLines = new Vector();
        char[] chars = (char[])null;
        StringBuffer szLine = null;
        int nLengthOfLine = 0;
        int d_nCurIndex = 0;

        chars = szString.toCharArray();
        szLine = new StringBuffer();
        nLengthOfLine = 0;

        // Greedy per-character wrap: a character that would push the width past d_nWidth starts
        // the next line. With width 100 and 12-pixel characters, eight fit in 96 pixels and the
        // ninth opens a new line at width 12.
        while (d_nCurIndex < chars.length) {
            nLengthOfLine += font.charWidth(chars[d_nCurIndex]);

            // A newline ends the line without being kept, so two newlines in a row produce an
            // empty line.
            if ((nLengthOfLine > d_nWidth) || (chars[d_nCurIndex] == '\n')) { theLines.addElement(szLine.toString());
                szLine = new StringBuffer();
                nLengthOfLine = (chars[d_nCurIndex] == '\n') ? 0 : font.charWidth(chars[d_nCurIndex]);
                if (chars[d_nCurIndex] != '\n')
                    szLine.append(chars[d_nCurIndex]);
            }
            else {
                szLine.append(chars[d_nCurIndex]);
            }
            d_nCurIndex++;
        }

        // Keeps a trailing partial line; text ending in a newline adds no extra line.
        if (szLine.length() > 0) {
            theLines.addElement(szLine.toString());
        }

        return theLines;
    }
    /**
     * Releases the three images while hidden; showNotify reloads them.
     */
    protected final void hideNotify() {
        this.backgroundImage = (this.headerImage = this.footerImage = null);

        System.out.println("hide----------------------------------");
    }

    protected final void showNotify() {
        try {
            this.backgroundImage = ImageLoader.loadImage("bg.png");
            this.headerImage = ImageLoader.loadImage("header.png");
            this.footerImage = ImageLoader.loadImage("footer.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Header and footer are stretched to the background width and keep their own heights.
        this.footerImage = ImageScaler.scaleImage(this.footerImage, this.backgroundImage.getWidth(), this.footerImage.getHeight());
        this.headerImage = ImageScaler.scaleImage(this.headerImage, this.backgroundImage.getWidth(), this.headerImage.getHeight());

        this.buffer = this.controller.getOffscreenImage();
        this.bufferGraphics = this.buffer.getGraphics();

        repaint();
        System.out.println("show--------------------------------");
    }
}
