/*
 * A full-screen canvas that shows a scrolling list of text rows, with a header holding a
 * left/right sort selector and a position counter, and a footer with three labels. showNotify
 * loads and scales the images and gets the offscreen buffer from the controller, so it must run
 * before paint. paint works out the layout once, draws everything into that buffer and then copies
 * it to the screen, and hideNotify drops the images again. Key and pointer input move the shared
 * fields selected, cursorRow and firstIndex, and send numbered events to the controller: 6 to go
 * back, 40 with the new sort index, 41 to forward the selected text and 44 to view it. setItems
 * replaces the data, and setLoading turns on an overlay that also blocks sort changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppSettings;

public final class MessageListCanvas
  extends Canvas
{
  private SyncController controller;
  /**
   * Each element is a String[]; element 2 is the text that is drawn and sent to the controller,
   * and element 1 is only printed.
   */
  private Vector items;
  private int itemCount;
  /**
   * Absolute index into items of the highlighted entry.
   */
  private int selected;
  private int rowHeight;
  private int padding;
  /**
   * Number of rows that fit between the header and the footer; computed in the first paint.
   */
  private int pageSize;
  /**
   * Layout is computed in paint rather than the constructor because it needs the header and footer
   * images, which only exist after showNotify.
   */
  private boolean initialized;
  private int listTop;
  /**
   * Index of the item drawn in the top row.
   */
  private int firstIndex;
  /**
   * Screen row of the selection; every move below keeps selected equal to firstIndex + cursorRow.
   */
  private int cursorRow;
  private int screenHeight;
  private int screenWidth;
  /**
   * When true, the next setItems moves the selection back to the top; viewing an entry sets it
   * false so the position survives a reload.
   */
  private boolean resetSelection;
  private Image iconUp;
  private Image iconDown;
  private Image footerImage;
  private Image backgroundImage;
  private Image buttonSelected;
  private Image headerImage;
  private Image buttonNormal;
  private Image logIcon;
  private Image iconLeft;
  private Image iconRight;
  private int buttonWidth;
  private int footerHeight;
  /**
   * Offscreen image from the controller; all drawing goes here first and is copied to the screen
   * in one step at the end of paint.
   */
  private Image buffer;
  private Graphics bufferGraphics;
  private String[] sortNames = {
    "最 新 原 创", "本 周 最 热", "本 月 最 热" };
  /**
   * Index-aligned with sortNames.
   */
  public String[] sortKeys = { "day", "week", "month" };
  private ImageSelector sortSelector;
  /**
   * Set through setLoading and cleared by setItems.
   */
  private boolean loading = false; 
  private Font smallFont ; 


  public MessageListCanvas(SyncController controller) {
    this.itemCount = 0;
    this.selected = 0;
    this.padding = 4;
    this.pageSize = 0;
    this.initialized = false;
    this.listTop = 0;
    this.firstIndex = 0;
    this.cursorRow = 0;

    this.resetSelection = true;

    this.controller = controller;
    setFullScreenMode(true);
    this.sortSelector = new ImageSelector();
    // Read after switching to full-screen mode so the sizes cover the whole display.
    this.screenHeight = getHeight();
    this.screenWidth = getWidth();
    this.smallFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) ;
  }

  /**
   * Takes the Vector as given and caches its size; when resetSelection is set, all three position
   * fields return to 0 so they cannot point past a shorter list.
   */
  public final void setItems(Vector items)
  {
    this.items = items;
    this.itemCount = items.size();
    if (this.resetSelection)
      this.selected = this.firstIndex = this.cursorRow = 0;
    this.loading = false; 
  }

  protected final void paint(Graphics g) {
    System.out.println("paint-------------------");
    bufferGraphics.setFont(AppSettings.font);
    if (!this.initialized) {
      Graphics g2 = bufferGraphics;
      g2.setFont(AppSettings.font);
      // Example: font height 16 and padding 4 give rowHeight 20 and a row pitch of 24; a 30-pixel
      // header gives listTop 30+4+22 = 56, and on a 320-pixel screen with a 30-pixel footer
      // pageSize = (320-56-30)/24 = 9.
      this.rowHeight = (AppSettings.font.getHeight() + this.padding);
      this.listTop = (this.headerImage.getHeight() + this.padding + 22);
      this.pageSize = ((this.screenHeight - this.listTop - this.footerImage.getHeight()) / (this.rowHeight + this.padding));

      System.out.println("pagesize:" + this.pageSize);

      this.buttonWidth = (g2.getFont().stringWidth("返 回") + 8);
      this.footerHeight = (g2.getFont().getHeight() + 4);
      if (this.items.size() != 0) {
        this.items.size();
      }
      this.initialized = true;
    }
    Graphics g2 = bufferGraphics;
    // Background is drawn centred first so that everything later overwrites it.
    Image image = this.backgroundImage;
    int x = this.screenWidth / 2; int y = this.screenHeight / 2;
    g2.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);

    if (items.size() == 0) {
      bufferGraphics.drawString("(暂无短信可看)", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
    else {
      drawList(bufferGraphics);
    }

    ///////// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓    标题栏  ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓  ///

    Graphics l_g = bufferGraphics;
    l_g.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    l_g.setColor(16777215);
    this.sortSelector.setCenterX(getWidth() / 2);
    this.sortSelector.setCenterY(this.headerImage.getHeight() / 2);
    this.sortSelector.paint(l_g);
    // One-based position over the total, e.g. selected 2 of 10 items shows as 3／10 in full-width
    // digits.
    String s = BitmapFont.toFullWidthDigits(this.selected + 1) + "／" + BitmapFont.toFullWidthDigits(this.itemCount);
    BitmapFont.getInstance().drawString(s, getWidth() - 2, 5 + headerImage.getHeight(), l_g, 16777215);
    // The up arrow sits just above the first row and appears only when there is an item before the
    // selection.
    if (this.selected != 0) {
      bufferGraphics.drawImage(this.iconUp, getWidth() / 2 - this.iconUp.getHeight() / 2, this.listTop - this.iconUp.getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    ////////////  ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓   底部栏   ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ //

    l_g = this.bufferGraphics;
    l_g.drawImage(footerImage, this.screenWidth / 2, this.screenHeight - this.footerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    l_g.setColor(16777215);

    // Left and right labels are centred within buttonWidth of each edge, the same widths
    // pointerPressed tests for the forward and back taps.
    l_g.drawString("转 发", this.buttonWidth / 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    l_g.drawString("返 回", this.screenWidth - this.buttonWidth / 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    l_g.drawString("查 看", this.screenWidth / 2, this.screenHeight - 2, Graphics.BOTTOM  | Graphics.HCENTER);

    ////////////////////////// 加载 时画面 //////////////////////
    l_g = bufferGraphics ;
    // The overlay is drawn last so it covers the list; e.g. text 70 pixels wide and font height 12
    // with padding 4 give a 90×24 rounded box centred on screen.
    if( this.loading) {
        int rX = getWidth()/2;
        int rY = getHeight()/2;
        String loadingString = "短信加载中...";

        int dX = smallFont.stringWidth( loadingString ) + padding*5;
        int dY = smallFont.getHeight() + padding*3;

        l_g.setColor(0x000000);
        l_g.fillRoundRect( rX-dX/2, rY-dY/2, dX, dY, padding, padding);
        l_g.drawRoundRect( rX-dX/2+1, rY-dY/2 +1, dX-2, dY-2, padding-1, padding-1 );
        
        l_g.setColor( 0xffffff);
        l_g.setFont(smallFont); 
          l_g.drawString( loadingString, rX, rY+(smallFont.getHeight()/2), Graphics.BOTTOM | Graphics.HCENTER);        
        // Restores the list font because bufferGraphics keeps its font between paints.
        l_g.setFont( AppSettings.font );

    }


    // Single copy of the finished frame to the real screen.
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws at most pageSize rows starting at firstIndex, each with a background button image, the
   * log icon at the left edge and the text, which is shortened with "..." when it is too wide; the
   * down arrow follows when the selection is not the last item.
   */
  private void drawList(Graphics g)  {
    int row = 0; 
    g.setColor(16777215);
    Graphics g2 = g;
    Font f = g2.getFont();

    String mString ="段" ;
    int temWidth = f.stringWidth(mString);
    // Text may use the button width minus padding and two glyph widths, which leaves room for the
    // appended "...".
    int mWidth= buttonSelected.getWidth()-padding-temWidth*2 ;

    int imgW = logIcon.getWidth();

    // The loop keeps counting past the visible page but draws only while row < pageSize.
    for(int i = this.firstIndex; i < this.itemCount; ++i)
      if (row < this.pageSize)    {
	// Rows are centred vertically at listTop + row*pitch + pitch/2.
	if (i == this.selected)
	  g2.drawImage(this.buttonSelected, 
		       0, 
		       this.listTop + (row + 1) * (this.rowHeight + this.padding) - (this.rowHeight + this.padding) / 2, 
		       Graphics.VCENTER | Graphics.LEFT);
	else {
	  g2.drawImage(this.buttonNormal, 
		       0, 
		       this.listTop + (row + 1) * (this.rowHeight + this.padding) - (this.rowHeight + this.padding) / 2, 
		       Graphics.VCENTER | Graphics.LEFT);
	}

	final String[] currentRow= (String[] ) items.elementAt(i); 

  	// Working copy that is shortened; the original stays in currentRow[2] for the width test
  	// below.
  	String oString = currentRow[2];

	  // 按 需要 线索 字数
	while (f.stringWidth(oString) > mWidth ) {
	  // Drops one character at a time from the end until the text fits in mWidth.
	  oString = oString.substring(0,oString.length()-1) ;
	}
 


	// draw icon 在左边
	g2.drawImage(this.logIcon, this.logIcon.getWidth()/2, this.listTop + (row + 1) * (this.rowHeight + this.padding) - (this.rowHeight + this.padding) / 2, Graphics.HCENTER | Graphics.VCENTER);

 	// Comparing the untruncated text decides whether anything was cut and so whether "..." is
 	// needed.
 	if ( f.stringWidth(currentRow[2]) <= mWidth) {
	  // 不截断时
	  g2.drawString(oString,  
			imgW + padding,
			this.listTop + (row + 1) * (this.rowHeight + this.padding) - this.padding + 2, Graphics.BOTTOM | Graphics.LEFT);
 	} else {
	  // 字符 截断时 使用  ... 代替
	  g2.drawString(oString+"..." ,
			imgW +padding,
			this.listTop + (row + 1) * (this.rowHeight + this.padding) - this.padding + 2, Graphics.BOTTOM | Graphics.LEFT);
	}

	row++;
      }

    // This y must match lowerY in pointerPressed, where a tap on the down arrow is detected. It
    // lies 5 pixels below the last row, whose pitch is rowHeight + padding.
    if (this.selected != this.itemCount - 1)
      g2.drawImage(this.iconDown, 
		   getWidth() / 2 - this.iconDown.getWidth() / 2, 
		   this.listTop + this.pageSize * (this.rowHeight + this.padding) + 5, 
		   Graphics.TOP | Graphics.LEFT); 

  }

  /**
   * Soft keys are checked first; the right one returns at once, while the left one falls through
   * to the game-action switch after sending its event.
   */
  public final void keyPressed(int keyCode)
  {
    System.out.println("keyCode:" + keyCode);
    System.out.println("current:" + this.selected);

    // The right soft key returns (event 6). The left soft key forwards the selected text (event
    // 41) when the list has one.
    if (keyCode == AppSettings.rightSoftKeyCode) {
      this.resetSelection = true;
      // Sort selector goes back to its first entry when leaving the list.
      sortSelector.reset(0); 
      /* 返 回 */
      controller.handleEvent(6);
      return; 
    }else if(keyCode == AppSettings.leftSoftKeyCode && this.itemCount > 0) {
      this.resetSelection = true;
      final String[] currentRow= (String[] ) items.elementAt(selected); 
      controller.handleEventWithArgs(41, new Object[] {currentRow[2]});
    }

    switch (getGameAction(keyCode)) {
    case Canvas.UP:
      // Nothing happens at the first item.
      if (this.selected <= 0) return;

      if ((this.cursorRow > this.pageSize - 1) || (this.cursorRow <= 0)) {
        // At the top screen row the list scrolls: firstIndex follows the selection, so the new
        // item becomes the top row.
        if (this.cursorRow == 0) {
          this.selected -= 1;
          this.firstIndex = this.selected;
          break;
        }
        // A cursorRow beyond the page is left unchanged.
        return;
      }
      this.cursorRow -= 1;




      this.selected -= 1;
      break;
    case Canvas.DOWN:
      if (this.selected >= this.itemCount - 1) return;
      // Scrolls only once the cursor is on the last screen row and the page is full; otherwise the
      // cursor moves down one row.
      if ((this.selected < this.pageSize - 1) || (this.cursorRow != this.pageSize - 1))
      {
        if (this.cursorRow != this.pageSize - 1)
          this.cursorRow += 1;
      }
      else {
        this.cursorRow = (this.pageSize - 1);

        // Example: pageSize 9, selected 8 on row 8 gives firstIndex 8-9+2 = 1, and selected
        // becomes 9, still on row 8.
        this.firstIndex = (this.selected - this.pageSize + 2);
      }

      this.selected += 1; 
      break;
    case Canvas.LEFT:
      // Sort changes are ignored while loading, but a repaint still happens; on a change the
      // controller gets the new index and the selection returns to the top.
      if( ! this.loading ) {
        this.sortSelector.prev();
        controller.handleEventWithArgs(40, new Object[] { new Integer(this.sortSelector.getIndex()) } );
        this.selected = this.firstIndex = this.cursorRow = 0; 
      }
      repaint();
      return;
    case Canvas.RIGHT:
      if( ! this.loading ){
        this.sortSelector.next();
        controller.handleEventWithArgs(40, new Object[] { new Integer(this.sortSelector.getIndex()) } );
        this.selected = this.firstIndex = this.cursorRow = 0; 
      }
      repaint();
      return;
    case Canvas.FIRE:

      if( ! this.loading && this.itemCount > 0 ) {
        // Keeps the current position when the next setItems arrives.
        this.resetSelection = false;


        System.out.println("currentSelect:" +  this.selected ); 
        final String[] currentRow= (String[] ) items.elementAt(selected); 
        System.out.println("currentSelect:" +  currentRow[1] ); 
        controller.handleEventWithArgs(44, new Object[] {currentRow[2]});
      }
      break;
    default:
      return;
    }
    this.repaint();
  }

  /**
   * Footer taps go back or forward, row taps select or view, header taps beside the sort title
   * change the sort, and taps in the bands just above and below the list move the selection; the
   * header and arrow checks run even after a footer or row tap.
   */
  protected final void pointerPressed(int x, int y)  {
  
    // The two sort zones lie one and two widths of that string either side of the screen centre:
    // the left zone spans centre-2w to centre-w and the right one centre+w to centre+2w.
    int sX = screenWidth/2 - AppSettings.font.stringWidth("i联系") ; 
    int sX1 =screenWidth/2 - ( AppSettings.font.stringWidth("i联系") <<1);  
    int sX2 =screenWidth/2 + AppSettings.font.stringWidth("i联系");
    int sX3 =screenWidth/2 + ( AppSettings.font.stringWidth("i联系") <<1);
    // Up-arrow band: with padding 4 and rowHeight 20 it spans header+5 to header+20, above listTop
    // at header+26, so it does not overlap the first row.
    int higherY = headerImage.getHeight() + 5;
    int higherY1 = headerImage.getHeight() + rowHeight;
    // Down-arrow band starts where drawList places iconDown, below the last row.
    int lowerY = this.listTop + this.pageSize * (this.rowHeight + this.padding) + 5;
    int lowerY1 = this.listTop + this.pageSize * (this.rowHeight + this.padding) + rowHeight;
  
  
    if((x >= screenWidth - buttonWidth) && y>= (screenHeight-footerHeight)) {

      this.resetSelection = true;
      controller.handleEvent(6);   }

    else if( ( x <= buttonWidth && y>= (getHeight() - footerHeight))) {

      if (this.itemCount > 0) {
        this.resetSelection = true;
        final String[] currentRow= (String[] ) items.elementAt(selected); 
        controller.handleEventWithArgs(41, new Object[] {currentRow[2]});
      }

    } else if( (y > this.listTop) && (y < this.listTop + this.pageSize * (this.rowHeight + this.padding) )) {

      // Example: listTop 56, pitch 24, a tap at y 110 gives row (110-56)/24 = 2.
      int currentRow= ((y - this.listTop) / (this.rowHeight + this.padding)) ;  

      if( currentRow < this.itemCount) {

          // A tap on the row already highlighted views it, as FIRE does; a tap on any other row
          // only moves the highlight there.
          if(cursorRow == currentRow) {

            final String[] currentRow1= (String[] ) items.elementAt(selected); 


            System.out.println("currentSelect:" +  currentRow1[1] ); 
            controller.handleEventWithArgs(44, new Object[] {currentRow1[2]});


          } else {

            // Shifts selected by the same number of rows as the cursor so that selected stays
            // firstIndex + cursorRow.
            selected -= (cursorRow - currentRow);  
            cursorRow = currentRow; 
            resetSelection = false; 
            repaint(); 
          }


      }
    } 


    // Same sort change as the LEFT key, including resetting the selection.
    if( (y > 0 && y< headerImage.getHeight() ) && ( x > sX1 && x< sX  ) ) {

      if( y > 0 && y< headerImage.getHeight() ) {

        if( ! this.loading ){
          this.sortSelector.prev();
          controller.handleEventWithArgs(40, new Object[] { new Integer(this.sortSelector.getIndex()) } );
          this.selected = 0; 
          this.cursorRow = 0; 
          this.firstIndex = 0; 
        }
        repaint();
        System.out.println("向左");
      }

    } else if( (y > 0 && y< headerImage.getHeight() ) && ( x > sX2 && x < sX3 ) ){

      if( ! this.loading ) {
        this.sortSelector.next();
        controller.handleEventWithArgs(40, new Object[] { new Integer(this.sortSelector.getIndex()) } );
        this.selected = 0; 
        this.cursorRow = 0; 
        this.firstIndex = 0; 
      }
      repaint();
      System.out.println("向右");
    } 


    if( (x > 0 &&  x < screenWidth) ) {

      if( (y > higherY && y < higherY1 ) ) {


        if (this.selected > 0) {


        // Same steps as the UP key: scroll when on the top row, otherwise move the cursor up.
        if ((this.cursorRow > this.pageSize - 1) || (this.cursorRow <= 0)) {
          if ( this.cursorRow == 0 ) {
            this.selected -= 1; 
          	this.firstIndex = (this.selected);
            repaint(); 
          }

        } else {
      
          this.cursorRow -= 1;
          this.selected -= 1;
          
          repaint();
	}
        }
        

        System.out.println("向上");
        return;
      } else if( y > lowerY && y < lowerY1  ) {
        if (this.selected < this.itemCount - 1) {
        // Same steps as the DOWN key, including the firstIndex formula.
        if ( this.selected < this.pageSize - 1 || (this.cursorRow != this.pageSize - 1) ) { 

          if (this.cursorRow != this.pageSize - 1) {
            this.cursorRow += 1; 
          }

        } else {
          this.cursorRow = (this.pageSize - 1);
          this.firstIndex = (this.selected - this.pageSize + 2);
        }
        this.selected += 1; 
        repaint(); 
        }
        System.out.println("向下");
      } 
    }
  }

  /**
   * Releases the images while the canvas is hidden; showNotify loads them again, and the buffer is
   * kept.
   */
  protected final void hideNotify() {
    this.iconUp = null;
    this.iconDown = null;

    this.logIcon = null;
    this.backgroundImage = null;
    this.headerImage = null;
    this.buttonSelected = null;
    this.buttonNormal = null;
    this.footerImage = null;
    this.iconLeft = null;
    this.iconRight = null;
    System.out.println("hide----------------------------------");
  }

  /**
   * Each load is in one try, so an exception stops the remaining loads and is only printed.
   */
  protected final void showNotify() { 
    try {
      this.iconUp = ImageLoader.loadImage("icon-up.png");
      this.iconDown = ImageLoader.loadImage("icon-down.png");
      this.iconLeft = ImageLoader.loadImage("icon-left.png");
      this.iconRight = ImageLoader.loadImage("icon-right.png");

      ImageLoader.loadImage("head-logo.png");

      System.out.println("showNotify  1");

      this.logIcon = ImageLoader.loadImage("icon-log.png");

      System.out.println("showNotify  2");

      this.backgroundImage = ImageLoader.loadImage("bg.png");

      this.headerImage = ImageLoader.loadImage("header.png");

      this.buttonSelected = ImageLoader.loadImage("btn-02a.png");
      this.buttonNormal = ImageLoader.loadImage("btn-02b.png");

      this.footerImage = ImageLoader.loadImage("footer.png");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Row buttons are stretched to the background width and to font height plus padding, the same
    // rowHeight paint computes, so one button covers one row.
    this.buttonSelected = ImageScaler.scaleImage(this.buttonSelected, 
                                                 this.backgroundImage.getWidth(), 
		                                 AppSettings.font.getHeight() + this.padding);

    this.buttonNormal = ImageScaler.scaleImage(this.buttonNormal, 
                                               this.backgroundImage.getWidth(), 
		                               AppSettings.font.getHeight() + this.padding);

    // Footer and header keep their height and take the background width.
    this.footerImage = ImageScaler.scaleImage(this.footerImage, 
                                              this.backgroundImage.getWidth(), 
                                              this.footerImage.getHeight());

    this.headerImage = ImageScaler.scaleImage(this.headerImage, 
                                              this.backgroundImage.getWidth(), 
                                              this.headerImage.getHeight());

    // The selector gets its arrows and labels here because the arrow images are only loaded now.
    this.sortSelector.setLeftIcon(this.iconLeft);
    this.sortSelector.setRightIcon(this.iconRight);
    this.sortSelector.setItems(this.sortNames);
    this.buffer = this.controller.getOffscreenImage();
    this.bufferGraphics = this.buffer.getGraphics();
    System.out.println("show--------------------------------");
  }

  /**
   * Only sets the flag; the overlay appears on the next paint, and setItems clears it.
   */
  public final void setLoading( boolean b) {
    this.loading = b ; 
  }
}
