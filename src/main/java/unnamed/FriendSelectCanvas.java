/*
 * Shows a scrollable, checkable list of contacts on a full-screen canvas and reports the checked
 * ones to a SyncController. setList supplies the entries as String arrays: the first element, if
 * non-null and non-empty, is the visible label, and the second is the value returned for selection
 * and shown under the list. Keys and taps move a cursor, toggle checks and page by pageStep
 * entries. The left soft key or bottom-left tap sends event 42 with the checked values, and the
 * right one sends the back code. Images are loaded in showNotify and dropped in hideNotify, and
 * paint draws into the controller's offscreen image before copying it to the screen, so showNotify
 * and setList must run before the first paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppSettings;

public final class FriendSelectCanvas
  extends Canvas
{
  private SyncController controller;
  private Image footerImage;
  private Image background;
  private Image selectedItemBg;
  private Image header;
  private Image itemBg;
  private Image checkedIcon;
  private Image uncheckedIcon;
  private Image iconLeft;
  private Image iconRight;
  private int screenHeight;
  private int screenWidth;
  /**
   * Font height plus rowSpacing, set on the first paint; rows are itemHeight + rowSpacing apart,
   * so a 16-pixel font gives 20 here and a 24-pixel row stride.
   */
  private int itemHeight;
  /**
   * Y of the top edge of row 0, set on the first paint.
   */
  private int listTop = 0;
  private int buttonHeight;
  /**
   * Width of both bottom corner tap areas, and the spacing used to centre the corner labels.
   */
  private int backButtonWidth;
  private int rowSpacing = 4;

  /**
   * Index of the entry shown in the first visible row.
   */
  private int topIndex = 0;
  /**
   * Index of the highlighted entry; every move below sets cursor, topIndex and pageOffset together
   * so that cursor equals topIndex + pageOffset.
   */
  private int cursor = 0;
  private boolean initialized = false;
  private Vector contacts;
  private Image iconUp;
  private Image iconDown;
  /**
   * Row of the cursor within the visible page, from 0 to pageSize - 1.
   */
  private int pageOffset = 0;
  private int count = 0;
  /**
   * Number of visible rows, 6 or 4, fixed on the first paint from the background size.
   */
  private int pageSize = 0;
  /**
   * Number of entries skipped by LEFT and RIGHT; setList sets it to 6.
   */
  private int pageStep = 0;
  private Image buffer;
  private Graphics bufferGraphics;
  /**
   * Event passed to handleEvent when leaving through the back key or the bottom-right tap; 43
   * unless setBackCode changes it.
   */
  private byte backCode = 43;
  /**
   * One flag per entry, recreated by setList; checkedCount is kept equal to the number of true
   * flags.
   */
  private boolean[] checked = null;
  private int checkedCount = 0;
  /**
   * Set when leaving through send or back and cleared by a toggle; it decides whether the next
   * setList keeps the scroll position.
   */
  private boolean resetPending = true;

  public FriendSelectCanvas(SyncController controller)
  {
    this.controller = controller;
    setFullScreenMode(true);
    // Cached once here, after switching to full-screen mode; nothing in this class updates them
    // afterwards.
    screenHeight = getHeight();
    screenWidth = getWidth();
  }

  public final void setBackCode(byte code) {
    backCode = code;
  }

  /**
   * Clears all checks on every call; the scroll position is reset while resetPending is set, or
   * when the cursor lies past the new list. pageStep is the jump size for left and right.
   */
  public final void setList(Vector list) {
    contacts = list;
    count = list.size();
    pageStep = 6;
    // A cursor at or past count would index outside the new checked array, so the position is
    // reset in that case too.
    if (resetPending || cursor >= count) {
      cursor = (topIndex = pageOffset = 0);
    }
    checked = new boolean[count];
    for (int i = 0; i < count; i++) {
      checked[i] = false;
    }
    checkedCount = 0;
  }

  protected final void paint(Graphics g)
  {
    System.out.println("paint-------------------");
    // One-time layout. It uses bufferGraphics and the images from showNotify, and the values are
    // not recomputed on later paints.
    if (!initialized) {
      bufferGraphics.setFont(AppSettings.font);
      itemHeight = AppSettings.font.getHeight() + rowSpacing;
      // Backgrounds of 240x320 or larger get six rows; any smaller one gets four.
      if ((background.getHeight() >= 320) && (background.getWidth() >= 240))
      {
        pageSize = 6;
      }
      else
      {
        pageSize = 4;
      }
      System.out.println("pagesize:" + pageSize);

      // The gap above row 0 holds the up arrow, drawn ending at listTop, and the checked/total
      // counter, drawn at header height + 5.
      listTop = (header.getHeight() + rowSpacing + 14);

      // Both corner tap areas use this width and buttonHeight, measured from the corner label with
      // 8 and 4 pixels of padding.
      backButtonWidth = (bufferGraphics.getFont().stringWidth("返 回") + 8);
      buttonHeight = (bufferGraphics.getFont().getHeight() + 4);

      if (contacts.size() != 0) {
        contacts.size();
      }
      initialized = true;
    }
    Graphics bg = bufferGraphics;
    bg.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

    DebugLog.getInstance().log("FriendsListCanvasUI listVector.size()=" + contacts.size());

    // An empty list skips drawList, which reads the cursor's entry and would fail with no entries.
    if (contacts.size() == 0)
    {
      bufferGraphics.drawString("(暂无可以转发的好友)", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
    else
    {
      drawList(bufferGraphics);
    }
    DebugLog.getInstance().log("FriendsListCanvasUI paintList end....");

    // The header is drawn after the list, so it sits on top of anything the list draws near the
    // top.
    bufferGraphics.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.setColor(16777215);
    bufferGraphics.drawString("好友列表", screenWidth / 2, header.getHeight() / 2 - AppSettings.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    bufferGraphics.drawImage(iconLeft, screenWidth / 2 - AppSettings.font.stringWidth("好友") - 12, header.getHeight() / 2 - AppSettings.font.getHeight() / 2 + 4, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.drawImage(iconRight, screenWidth / 2 + AppSettings.font.stringWidth("列表") + 8, header.getHeight() / 2 - AppSettings.font.getHeight() / 2 + 4, Graphics.TOP | Graphics.LEFT);
    // Counter of checked entries over the total, for example 2 of 15, drawn just below the header
    // near the right edge.
    String pageState = BitmapFont.toFullWidthDigits(checkedCount) + "／" + BitmapFont.toFullWidthDigits(count);
    BitmapFont.getInstance().drawString(pageState, 
      getWidth() - 2, 
      header.getHeight() + 5, 
      bufferGraphics, 
      16777215);

    // The up arrow appears whenever the cursor is not on the first entry, not only when rows are
    // hidden above.
    if (cursor != 0) {
      bufferGraphics.drawImage(iconUp, getWidth() / 2 - 
        iconUp.getHeight() / 2, listTop - 
        iconUp.getHeight(), 
        Graphics.TOP | Graphics.LEFT);
    }

    bufferGraphics.drawImage(footerImage, screenWidth / 2, screenHeight - 
      footerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    bufferGraphics.setColor(16777215);

    // With entries, the left label matches the key that sends event 42, the right one the back
    // key, and the centre one depends on whether the cursor's entry is checked; an empty list
    // shows only the right label.
    if (count > 0) {
      bufferGraphics.drawString("发 送", backButtonWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER); 
      bufferGraphics.drawString("返 回", screenWidth - backButtonWidth / 2, 
        screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
      if (checked[cursor]) {
        bufferGraphics.drawString("取 消", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
      } else {
        bufferGraphics.drawString("选 中", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
      }
    } else {
      bufferGraphics.drawString("返 回", screenWidth - backButtonWidth / 2, 
        screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // The finished frame is copied in one call, so partly drawn frames never reach the screen.
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws at most pageSize rows starting at topIndex, each on a scaled row image with a check
   * icon, then the down arrow and the cursor entry's second field below the list.
   */
  private void drawList(Graphics graphics)
  {
    graphics.setColor(16777215);

    Font f = graphics.getFont();

    // Counts rows drawn on this page; this.count stays the entry total.
    int count = 0;
    int width = selectedItemBg.getWidth() - 16;
    int h = selectedItemBg.getHeight();

    for (int i = topIndex; i < this.count; i++) {
      if (count < pageSize)
      {
        if (i == cursor) {
          // Row k is centred at listTop + k * stride + stride / 2, where stride is itemHeight +
          // rowSpacing; with listTop 40 and stride 24, row 2 is centred at 100, inside the 88 to
          // 111 band that pointerPressed maps to row 2.
          graphics.drawImage(selectedItemBg, 0, 
            listTop + (count + 1) * (itemHeight + rowSpacing) - 
            (itemHeight + rowSpacing) / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        else {
          graphics.drawImage(itemBg, 0, 
            listTop + (count + 1) * (itemHeight + rowSpacing) - 
            (itemHeight + rowSpacing) / 2, Graphics.VCENTER | Graphics.LEFT);
        }

        String[] data = (String[])(String[])contacts.elementAt(i);
        // Falls back to the second field when the first is null or empty.
        String rawText = (null != data[0]) && (!"".equals(data[0])) ? data[0] : data[1];
        String drawText = rawText;
        // trim the name until it fits the row
        while (f.stringWidth(drawText) > width) {
          drawText = drawText.substring(0, drawText.length() - 1);
        }
        if (checked[i]) {
          graphics.drawImage(checkedIcon, 
            10, 
            listTop + (count + 1) * (itemHeight + rowSpacing) - 
            (itemHeight + rowSpacing) / 2, 
            Graphics.HCENTER | Graphics.VCENTER);
        } else {
          graphics.drawImage(uncheckedIcon, 
            10, 
            listTop + (count + 1) * (itemHeight + rowSpacing) - 
            (itemHeight + rowSpacing) / 2, 
            Graphics.HCENTER | Graphics.VCENTER);
        }

        graphics.drawString(drawText, 
          30, 
          listTop + (count + 1) * (itemHeight + rowSpacing) - 
          rowSpacing + 2, 
          Graphics.BOTTOM | Graphics.LEFT);

        count++;
      }
    }
    System.out.println(topIndex + "   起始数据");

    // The down arrow appears whenever the cursor is not on the last entry; its y is measured in
    // row image heights h, not in row strides.
    if (cursor != this.count - 1) {
      graphics.drawImage(iconDown, getWidth() / 2 - 
        iconDown.getWidth() / 2, listTop + 
        pageSize * h + (h + iconDown
        .getHeight() / 2), Graphics.TOP | Graphics.LEFT);
    }

    // The cursor entry's second field, the same value getSelectedNames returns for it, is shown
    // under the list.
    String[] s = (String[])(String[])contacts.elementAt(cursor);

    int detailY = (pageSize + 1) * h;

    graphics.setColor(16777215);

    graphics.drawString(s[1], 28, listTop + detailY + (rowSpacing << 1), Graphics.TOP | Graphics.LEFT);
  }

  public final void keyPressed(int keyCode)
  {
    int action;
    System.out.println("keyCode:" + keyCode);
    System.out.println("current:" + cursor);
    // An empty list reacts only to the right soft key; the paths below index checked and contacts
    // at the cursor.
    if ((count > 0 ? 1 : 0) == 0)
    {
      if (keyCode == AppSettings.rightSoftKeyCode) {
        resetPending = true;
        controller.handleEvent(backCode);
      }
      return;
    }

    // Leaving sets resetPending so the next setList starts at the top.
    if (keyCode == AppSettings.rightSoftKeyCode) {
      resetPending = true;
      controller.handleEvent(backCode);
      return;
    }

    if (keyCode == AppSettings.leftSoftKeyCode) {
      // Sends the second field of each checked entry in list order. There is no return here, so
      // the key still goes through getGameAction below.
      resetPending = true;
      controller.handleEventWithArgs(42, new Object[] { getSelectedNames() });
    }
    switch (action = getGameAction(keyCode))
    {
    // Inside the page the cursor moves up one row; on the top row the page scrolls so the new
    // cursor becomes topIndex.
    case Canvas.UP:
      if (cursor > 0) {
        if ((pageOffset <= pageSize - 1) && (pageOffset > 0)) {
          pageOffset -= 1;
          cursor -= 1;
          break;
        }
        if (pageOffset == 0) {
          cursor -= 1;
          topIndex = cursor;
          break;
        }
        return;
      }
      return;
    case Canvas.DOWN:
      if (cursor < count - 1) {
        // On the bottom row the page scrolls by one: topIndex becomes cursor - pageSize + 2, so
        // after the increment the cursor stays on the bottom row. With pageSize 4 and cursor 5 on
        // row 3, topIndex goes from 2 to 3 and the cursor moves to 6.
        if ((cursor >= pageSize - 1) && 
          (pageOffset == pageSize - 1)) {
          pageOffset = (pageSize - 1);
          topIndex = (cursor - pageSize + 2);
        }
        else if (pageOffset != pageSize - 1) {
          pageOffset += 1;
        }
        cursor += 1;
      }
      else {
        return;
      }
      break;
    case Canvas.FIRE:
      // Toggling keeps the scroll position across the next setList.
      resetPending = false;
      System.out.println("currentSelect:" + cursor);
      if (checked[cursor] == true) {
        checked[cursor] = false;
        checkedCount -= 1;
      } else {
        checked[cursor] = true;
        checkedCount += 1;
      }

      break;
    case Canvas.RIGHT:
      // Paging acts only when the list is longer than a page. The cursor jumps pageStep entries
      // and becomes the top row; near the end it is set to count - pageStep - 1. With count 20,
      // cursor 2 goes to 8 and cursor 15 goes to 13.
      if (count <= pageSize)
        return;
      if (cursor >= count - pageStep - 1) {
        cursor = Math.max(0, count - pageStep - 1);
        topIndex = cursor;
        pageOffset = 0;
      } else {
        cursor += pageStep;
        topIndex = cursor;
        pageOffset = 0;
      }
      break;
    case Canvas.LEFT:
      if (count <= pageSize) {
        return;
      }
      // Within pageStep of the start the cursor goes to entry 0; otherwise it moves back pageStep
      // and becomes the top row, so cursor 9 goes to 3 and cursor 5 goes to 0.
      if (cursor <= pageStep) {
        cursor = (topIndex = pageOffset = 0);
      } else {
        cursor -= pageStep;
        topIndex = cursor;
        pageOffset = 0;
      }
      break;
    case 3:
    case 4:
    case 7:
    default:
      return;
    }
    repaint();
  }

  protected final void pointerPressed(int x, int y) {
    int h = selectedItemBg.getHeight();

    // Tap zones: the strip from header + 5 to header + itemHeight scrolls up. A band two arrow
    // heights tall, starting where drawList puts the down arrow, scrolls down. Inside the header,
    // bands one to two text widths left or right of centre page by pageStep.
    int tempscrollUpY_selected = header.getHeight() + 5;
    int tempscrollUpY_notselect = header.getHeight() + itemHeight;
    int tempscrollDownY_selected = listTop + 
      pageSize * h + 
      (h + iconDown.getHeight() / 2);
    int tempscrollDownY_notselect = listTop + 
      pageSize * h + 
      (h + iconDown.getHeight() / 2) + 
      (iconDown.getHeight() << 1);
    int tempscrollLeftX_selected = screenWidth / 2 - 
      AppSettings.font.stringWidth("i联系");
    int tempscrollLeftX_notselect = screenWidth / 2 - (AppSettings.font.stringWidth("i联系") << 1);
    int tempscrollRightX_selected = screenWidth / 2 + 
      AppSettings.font.stringWidth("i联系");
    int tempscrollRightX_notselect = screenWidth / 2 + 
      (AppSettings.font.stringWidth("i联系") << 1);

    // The corner areas act like the soft keys, and the right corner is tested first.
    if ((x >= screenWidth - backButtonWidth) && (y >= screenHeight - buttonHeight))
    {
      resetPending = true;
      controller.handleEvent(backCode);
    }
    else if ((x <= backButtonWidth) && (y >= getHeight() - buttonHeight))
    {
      resetPending = true;
      controller.handleEventWithArgs(42, new Object[] { getSelectedNames() });
    }
    else if ((y > listTop) && (y < listTop + pageSize * (itemHeight + rowSpacing))) {
      // Page-relative row: with listTop 40 and stride 24, y=90 gives row 2. Tapping the cursor's
      // own row toggles it; tapping another row moves the cursor there. A row below the last
      // entry is ignored.
      int item = (y - listTop) / (itemHeight + rowSpacing);
      if (cursor - pageOffset + item < count) {
        resetPending = false;
        if (pageOffset == item) {
          if (checked[cursor] == true) {
            checked[cursor] = false;
            checkedCount -= 1;
          } else {
            checked[cursor] = true;
            checkedCount += 1;
          }
        } else {
          // cursor - pageOffset is topIndex, so this puts the cursor at topIndex + item.
          cursor -= pageOffset - item;
          pageOffset = item;
        }
        repaint();
      }
    }
    else if ((x > 0) && (x < screenWidth)) {
      if ((y > tempscrollUpY_selected) && (y < tempscrollUpY_notselect)) {
        if (cursor > 0) {
          if ((pageOffset <= pageSize - 1) && (pageOffset > 0)) {
            pageOffset -= 1;
            cursor -= 1;
            repaint();
          } else if (pageOffset == 0) {
            cursor -= 1;
            topIndex = cursor;
            repaint();
          }
        }
        System.out.println("向上");
      } else if ((y > tempscrollDownY_selected) && (y < tempscrollDownY_notselect)) {
        if (cursor < count - 1) {
          if ((cursor >= pageSize - 1) && 
            (pageOffset == pageSize - 1)) {
            pageOffset = (pageSize - 1);
            topIndex = (cursor - pageSize + 2);
          }
          else if (pageOffset != pageSize - 1)
            pageOffset += 1;
          cursor += 1;
          repaint();
        }
        System.out.println("向下");
      }
      repaint();
    }
    // This test is not chained to the ones above. A header tap first passes through the
    // scroll-strip branch, which does nothing there, and is then matched against the paging bands.
    if ((y > 0) && (y < header.getHeight())) {
      // Same paging as the LEFT and RIGHT keys, including doing nothing when the list fits on one
      // page.
      if ((x > tempscrollLeftX_notselect) && (x < tempscrollLeftX_selected)) {
        if ((y > 0) && (y < header.getHeight())) {
          if (count <= pageSize) {
            return;
          }
          if (cursor <= pageStep) {
            cursor = (topIndex = pageOffset = 0);
            repaint();
          } else {
            cursor -= pageStep;
            topIndex = cursor;
            pageOffset = 0;
            repaint();
          }
          System.out.println("向左");
          repaint();
          return;
        }
      } else if ((x > tempscrollRightX_selected) && (x < tempscrollRightX_notselect))
      {
        if (count <= pageSize)
          return;
        if (cursor >= count - pageStep - 1) {
          cursor = Math.max(0, count - pageStep - 1);
          topIndex = cursor;
          pageOffset = 0;
          repaint();
        } else {
          cursor += pageStep;
          topIndex = cursor;
          pageOffset = 0;
          repaint();
        }
        System.out.println("向右");
      }
    }
  }

  /**
   * Drops every image reference while hidden; showNotify reloads them, and the one-time layout
   * from paint is kept.
   */
  protected final void hideNotify() {
    iconUp = null;
    iconDown = null;
    checkedIcon = null;
    uncheckedIcon = null;
    background = (header = selectedItemBg = itemBg = footerImage = 
      iconLeft = iconRight = null);
    System.out.println("hide----------------------------------");
  }

  /**
   * Reloads and rescales the images each time the canvas is shown, then fetches the controller's
   * offscreen image that paint draws into.
   */
  protected final void showNotify() {
    try {
      iconUp = ImageLoader.loadImage("icon-up.png");
      iconDown = ImageLoader.loadImage("icon-down.png");

      ImageLoader.loadImage("icon-friend.png");
      ImageLoader.loadImage("icon-invite.png");
      ImageLoader.loadImage("head-logo.png");


      System.out.println("showNotify  1");

      checkedIcon = ImageLoader.loadImage("ok02.png");
      uncheckedIcon = ImageLoader.loadImage("ok01.png");

      System.out.println("showNotify  2");

      background = ImageLoader.loadImage("bg.png");
      header = ImageLoader.loadImage("header.png");
      selectedItemBg = ImageLoader.loadImage("btn-02a.png");
      itemBg = ImageLoader.loadImage("btn-02b.png");
      footerImage = ImageLoader.loadImage("footer.png");
      iconLeft = ImageLoader.loadImage("icon-left.png");
      iconRight = ImageLoader.loadImage("icon-right.png");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Row images are stretched to the background width and to one font height plus rowSpacing; the
    // header and footer keep their own heights.
    selectedItemBg = ImageScaler.scaleImage(selectedItemBg, background
      .getWidth(), AppSettings.font.getHeight() + rowSpacing);
    itemBg = ImageScaler.scaleImage(itemBg, background.getWidth(), 
      AppSettings.font.getHeight() + rowSpacing);

    footerImage = ImageScaler.scaleImage(footerImage, background.getWidth(), 
      footerImage.getHeight());

    header = ImageScaler.scaleImage(header, background.getWidth(), 
      header.getHeight());

    buffer = controller.getOffscreenImage();
    bufferGraphics = buffer.getGraphics();
    System.out.println("show--------------------------------");
  }
  /**
   * Collects the second field of each checked entry in list order; the Vector is empty when
   * nothing is checked.
   */
  private Vector getSelectedNames() {
    Vector selectNames = new Vector();
    for (int i = 0; i < count; i++) {
      if (checked[i]) {
        String[] check = (String[])(String[])contacts.elementAt(i);
        selectNames.addElement(check[1]);
      }
    }
    return selectNames;
  }
}
