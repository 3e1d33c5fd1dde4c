/*
 * Shows a full-screen, paged list of friend entries that the user can tick, and hands the ticked
 * entries to the controller as a text block. Each entry is a String array: index 0 is drawn as the
 * row text, index 1 goes into the status line and the invite text, and index 2 holds an invite
 * count. showNotify loads and scales the images and borrows the controller's offscreen image, and
 * hideNotify drops the images, so paint needs showNotify to have run; setFriends must also have
 * run, because paint reads the list. paint works out the layout once, draws into the offscreen
 * buffer and copies it to the screen. Key and pointer handlers share the cursor state
 * (currentIndex, firstVisible, pageOffset) and a left-side SideMenu that offers mark-all,
 * clear-all and back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

/**
 * 显示好友列表，并提供选择好友功能。
 */
public final class FriendInviteCanvas extends Canvas {

    /**
     * Receives events through handleEvent and handleEventWithArgs, and supplies the offscreen
     * image in showNotify.
     */
    private SyncController navigator;
    private Vector friends; // 好友列表
    private int friendCount = 0; // 要显示的好友列表总数
    /**
     * Index into friends of the entry under the cursor; paint and drawList read friends at this
     * index whenever the list is not empty.
     */
    private int currentIndex = 0; // 当前选取的一行索引
    private int rowHeight; // 列表每行高度
    private int rowSpacing = 3; // 列表每行之间的间隔
    private int pageSize = 0; // 每页显示的行数
    private boolean initialized = false; // 初始化标识
    private int listTop = 0; // 列表展示起始位置
    /**
     * Every cursor move in the handlers keeps firstVisible equal to currentIndex - pageOffset; the
     * pointer hit test relies on that difference.
     */
    private int firstVisible = 0; // 第一行的索引
    /**
     * Ranges from 0 to pageSize - 1; it is the row of the cursor within the page that is drawn.
     */
    private int pageOffset = 0; // 选取指针相对第一行的偏移量
    /**
     * Read once in the constructor, after full-screen mode is switched on.
     */
    private int screenHeight; //获取屏幕高度
    private int screenWidth; //获取屏幕宽度
    /**
     * FIRE and list taps set this to false so that the next setFriends keeps the cursor where it
     * is; the soft keys and the back action set it to true.
     */
    private boolean resetPosition = true; // 为true时，重新设置列表后回到第一行
    private boolean menuOpen = false; // 描述左侧菜单栏是否被打开
    private Image iconUp; //向上的图标
    private Image iconDown; // 向下的图标
    private Image iconFriend; //好友图标
    private Image iconInvite; // 邀请
    private Image headLogo; //head logo
    private Image bgImage; //背景
    private Image buttonA; //选中行背景
    private Image headerImage; //头部图片
    private Image buttonB; //未选中行背景
    private Image checkedIcon; // 选中标识
    private Image uncheckedIcon; //未选中标识
    private Image iconLeft; // 好友左图标
    private Image iconRight; // 好友右图标
    private Image descImage; // 窗口下方描述图片
    private Image footerImage; // 页尾
    private Image bgTile; // 背景平铺
    private int softKeyWidth; // 非菜单状态下软键宽度
    private int softKeyHeight; // 非菜单状态下软键高度
    /**
     * setFriends sets this to 3; LEFT, RIGHT and the header taps move the cursor by this many
     * entries.
     */
    private int jumpStep = 0; // 向左向右时跳转步长
    /**
     * One flag per entry, so its length must equal friendCount; selectedCount must always match
     * the number of true flags, because the header counter and the invite event use it.
     */
    private boolean[] selected = null; // 保存每个待选项的选择状况
    private int selectedCount = 0; // 保存已选中的总数
    /**
     * First paint sets this to false when the screen is at most 176 wide or at most 220 high,
     * which hides the invite status line.
     */
    private boolean showInviteStatus = true; // 是否显示邀请状态
    /**
     * Borrowed from navigator in showNotify; every paint draws the whole screen into it, so
     * nothing depends on what it held before.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * The order must match the cases in onMenuAction: 0 marks all, 1 clears all, 2 goes back.
     */
    private String[] menuItems = {"全部标记", "全部清除", "返 回"};
    private Image menuButtonA;
    private Image menuButtonB;
    private SideMenu sideMenu;
    private Font smallFont;

    /**
     * Full-screen mode is set before the size is read, so screenHeight covers the whole display,
     * soft-key area included.
     */
    public FriendInviteCanvas(SyncController navigator) {
        this.navigator = navigator;
        setFullScreenMode(true);
        screenHeight = getHeight();
        screenWidth = getWidth();
        sideMenu = new SideMenu();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * 设置要显示的好友列表
     */
    public final void setFriends(Vector v) {
        // Keeps the Vector it is given; friendCount is taken from its size now and is not updated
        // if the Vector changes later.
        friends = v;
        friendCount = v.size();
        jumpStep = 3;
        // If resetPosition is false, the old cursor fields stay as they were, even when the new
        // list is shorter.
        if (resetPosition) {
            currentIndex = 0; // 当前选取记录为第一页第一行
            firstVisible = 0;
            pageOffset = 0;
        }
        // All ticks are cleared on every call, whatever resetPosition is.
        selected = new boolean[friendCount];
        for (int i2 = 0; i2 < friendCount; i2++) {
            selected[i2] = false;
        }
        selectedCount = 0;
    }

    protected final void paint(Graphics graphics) {
        DebugLog.getInstance().log("list size=" + friends.size() + "Config.IS_LOW_MEM=" + false);
        // Runs once. It needs AppSettings.font, headerImage and offscreenGraphics, so showNotify
        // must have run first.
        if (!initialized) {
            offscreenGraphics.setFont(AppSettings.font);
            // Row pitch is this plus rowSpacing; for example, a 12 px font gives a rowHeight of 15
            // and rows 18 px apart.
            rowHeight = AppSettings.font.getHeight() + rowSpacing;
            pageSize = 3;
            System.out.println(new StringBuffer().append("pagesize:").append(pageSize).toString());
            // For example, a header 30 px high puts the first row band at 30 + 3 + 14 = 47.
            listTop = headerImage.getHeight() + rowSpacing + 14;

            // 软键区域的宽度为: 字体 "返 回" 的占屏宽度+8
            softKeyWidth = offscreenGraphics.getFont().stringWidth("返 回") + 8;
            // 软键区域的高度为: 字体高度+4
            softKeyHeight = offscreenGraphics.getFont().getHeight() + 4;

            if (screenWidth <= 176 || screenHeight <= 220) {
                showInviteStatus = false;
            }
            if (friends.size() != 0) {
                friends.size();
            }
            initialized = true;
        }
        // The background goes down first; the list, then the header and the footer, are drawn over
        // it.
        drawBackground(offscreenGraphics);
        DebugLog.getInstance().log("-----0");
        // Only an empty list takes this branch, so the code below that reads
        // selected[currentIndex] runs only when entries exist.
        if (friends.size() == 0) {
            DebugLog.getInstance().log("-----1");
            // The bottom of the text sits on the screen's centre point.
            offscreenGraphics.drawString("(暂无好友可邀请)", (screenWidth) / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            DebugLog.getInstance().log("-----2");
            drawList(offscreenGraphics); // 绘制好友列表
        }

        Graphics g = offscreenGraphics;
        // 描画头部标题
        g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        // Places the top of the title so that the text sits vertically centred in the header
        // image.
        g.drawString("好友列表", (screenWidth) / 2, headerImage.getHeight() / 2 - AppSettings.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        // The two arrow icons sit beside the title: the left one is shifted from the centre by the
        // width of its first two characters plus 12, and the right one by the width of its last
        // two characters plus 8.
        g.drawImage(iconLeft, ((screenWidth) / 2 - AppSettings.font.stringWidth("好友") - 12), headerImage.getHeight() / 2 - AppSettings.font.getHeight() / 2 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawImage(iconRight, ((screenWidth) / 2 + AppSettings.font.stringWidth("列表") + 8), headerImage.getHeight() / 2 - AppSettings.font.getHeight() / 2 + 4, Graphics.TOP | Graphics.LEFT);
        // Draws the selected/total counter just below the header, with both numbers passed through
        // BitmapFont.toFullWidthDigits.
        BitmapFont.getInstance().drawString(BitmapFont.toFullWidthDigits(selectedCount) + "／" + BitmapFont.toFullWidthDigits(friendCount), getWidth() - 2 , headerImage.getHeight() + 5 , g, 0xffffff);
        // The up arrow shows whenever the cursor is not on entry 0, even if entry 0 is still on
        // screen.
        if (currentIndex != 0) {
            g.drawImage(iconUp, (getWidth() / 2) - iconUp.getHeight() / 2, listTop - iconUp.getHeight() - 0, Graphics.TOP | Graphics.LEFT);
        }
        //描画footer
        g.drawImage(footerImage, 0 + screenWidth / 2, 0 + screenHeight
                - footerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xffffff);
        g.drawString("选 项", 0 + softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        // The right soft-key label follows the state: 返 回 for an empty list, 关 闭 while the menu is
        // open, and otherwise 邀 请, with the middle label showing whether the current entry is
        // ticked.
        if (menuOpen || friends.size() <= 0) { // 菜单打开或列表为空时不显示“邀请”
            if (!menuOpen) {
                g.drawString("返 回", (screenWidth) - softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawString("关 闭", (screenWidth) - softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("选 中", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            g.drawString("邀 请", (screenWidth) - softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            if (selected[currentIndex]) {
                g.drawString("取 消", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawString("选 中", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (menuOpen) {
            // The menu height is the item count times the button height plus both arrow heights;
            // pointerPressed works out the same box from menuButtonB, which showNotify scales to
            // the same size.
            sideMenu.setSize(menuButtonA.getWidth(), menuItems.length * menuButtonA.getHeight() + iconUp.getHeight() + iconDown.getHeight());
            sideMenu.paint(offscreenGraphics, 0,
                            screenHeight - footerImage.getHeight());
        }
        // Copies the finished buffer to the screen in one step.
        graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 好友列表描画。
     */
    private void drawList(Graphics g) {
        // Counts the rows drawn so far, which stops drawing after pageSize rows starting from
        // firstVisible.
        int row = 0;
        g.setColor(0xffffff);
        Font font = g.getFont();
        // Names are cut to fit 16 px less than the row image width.
        int list_text_width = buttonA.getWidth() - 16;
        int list_item_ico_height = buttonA.getHeight();
        // The loop runs to friendCount, but only the first pageSize entries from firstVisible are
        // drawn.
        for (int index = firstVisible; index < friendCount; index++) {
            if (row < pageSize) {
                if (index == currentIndex) {
                    // Row centre is listTop + (row + 1) * pitch - pitch / 2; with listTop 47 and
                    // pitch 18, rows 0, 1 and 2 are centred at 56, 74 and 92.
                    g.drawImage(buttonA, 0, listTop + (row + 1) * (rowHeight + rowSpacing) - (rowHeight + rowSpacing) / 2, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    g.drawImage(buttonB, 0, listTop + (row + 1) * (rowHeight + rowSpacing) - (rowHeight + rowSpacing) / 2, Graphics.VCENTER | Graphics.LEFT);
                }

                // 名字过长时截短
                String name;
                // Drops the last character until the name fits. An empty string has width 0, so
                // the loop always ends.
                for (name = ((String[]) friends.elementAt(index))[0]; font.stringWidth(name) > list_text_width; name = name.substring(0, name.length() - 1)) ;

                if (selected[index]) {
                    g.drawImage(checkedIcon, 0 + 10, listTop + (row + 1) * (rowHeight + rowSpacing) - (rowHeight + rowSpacing) / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(uncheckedIcon, 0 + 10, listTop + (row + 1) * (rowHeight + rowSpacing) - (rowHeight + rowSpacing) / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                // The text bottom sits 1 px above the row band's lower edge; for row 0 with the
                // numbers above, that is 47 + 18 - 1 = 64.
                g.drawString(name, 30, listTop + (row + 1) * (rowHeight + rowSpacing) - rowSpacing + 2, Graphics.BOTTOM | Graphics.LEFT);
                row++;
            }
        }
        // The down arrow is hidden on the last entry. Its y uses the row image height rather than
        // the row pitch, and pointerPressed uses the same formula for its y3 band.
        if (currentIndex != friendCount - 1) {
            g.drawImage(iconDown, (getWidth() / 2) - (iconDown.getWidth() / 2),
                    (listTop + pageSize * list_item_ico_height
                            + (list_item_ico_height + iconDown.getHeight() / 2) - 5),
                    Graphics.TOP | Graphics.LEFT);
        }
        // Reads the entry under the cursor for the status line; index 2 must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        String[] current = (String[]) friends.elementAt(currentIndex);
        g.setColor(0xffffff);

        g.setFont(smallFont);
        int inviteCount = Integer.parseInt(current[2]);
        // drawBackground puts the tile strip's bottom at the footer's top, so this y is 6 px below
        // the top of that strip.
        int statusY = getHeight() - (footerImage.getHeight() + bgTile.getHeight()) + 6;
        // A count of zero shows the not-yet-invited text with the invite icon, a positive count
        // shows the count with the friend icon, and a negative count draws no status.
        if (inviteCount == 0) {
            if (showInviteStatus) {
                String status = current[1] + " 尚未邀请";
                g.drawString(new StringBuffer().append(current[1]).append(" 尚未邀请").toString(), 10, statusY,
                        Graphics.TOP | Graphics.LEFT);
                // The icon's x is the text's start plus its width in smallFont, the font it is
                // drawn in, so the icon sits right after the text.
                g.drawImage(iconInvite, 10
                        + smallFont.stringWidth(status), statusY, Graphics.TOP | Graphics.LEFT);
            }
        } else if (inviteCount > 0 && showInviteStatus) {
            String status = current[1] + " 已邀请" + inviteCount + "次";
            g.drawString(new StringBuffer().append(current[1]).append(" 已邀请").append(inviteCount).append("次").toString(), 10, statusY,
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(iconFriend, 10
                    + smallFont.stringWidth(status), statusY, Graphics.TOP | Graphics.LEFT);
            g.drawString(new StringBuffer().append(current[1]).append(" 已邀请").append(inviteCount).append("次").toString(), 10, statusY, Graphics.TOP | Graphics.LEFT);
        }
        // On screen sizes containing 176_220, a prepared image replaces the drawn message text.
        if (AppConfig.screenSize.indexOf("176_220") != -1) {
            g.drawImage(descImage, 0, statusY, Graphics.TOP | Graphics.LEFT);
        } else {
            // font still holds the list font read before the switch to smallFont, so these offsets
            // step by the list font's height.
            g.drawString("免费邀请短信内容：", 10, statusY + font.getHeight() + 4, 0);

            paintString("您的好友XX使用了139i联系之后拥有了安全可靠用不丢失的手机通讯录...", g, getWidth() - 10, 10, statusY + (font.getHeight() << 1) + 4);
        }
        // Puts the list font back, because paint keeps drawing with this Graphics after drawList
        // returns.
        g.setFont(AppSettings.font);
    }

    // 按指定宽度或换行符将字串分行绘制，返回绘制的行数
    private static int paintString(String string, Graphics g, int columnWidth, int x, int y) {
        // With no text or no Graphics it draws nothing and reports 0 rows.
        if (null == string || null == g) {
            System.out.println("paintString null exception");
            return 0;
        }
        int rowIndex = 0;
        int byte_index = 0,
                char_index = 0;

        String Px;
        String Ntemp;
        int stringLength;

        stringLength = string.length();
        Font font = g.getFont();
        // A row is only cut once it has reached the limit, so it can run up to one character past
        // it; taking off one wide character's width keeps rows inside the width that was asked
        // for.
        columnWidth -= font.stringWidth("开");
        int rowHeight = font.getHeight() + 4;
        // byte_index scans forward, and the candidate row is the text from char_index up to but
        // not including byte_index.
        while (byte_index < stringLength) {
            if (char_index == 0) {
                Ntemp = string.substring(0, byte_index);
            } else {
                Ntemp = string.substring(char_index, byte_index);
            }
            // When the candidate reaches the limit it is drawn and a new row starts at byte_index,
            // with no advance, so that character begins the next row. For example, with 12 px
            // characters and a limit of 154, the 13th character brings the candidate to 156, and
            // 13 characters are drawn.
            if (font.stringWidth(Ntemp) >= columnWidth) {
                Px = Ntemp;
                g.drawString(Px, 10, y + rowHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
                char_index = byte_index;
                rowIndex++;
                continue;
            }
            // A newline ends the row; the text before it is drawn, and the newline itself is
            // skipped rather than drawn.
            if (string.charAt(byte_index) == '\n') {
                Px = Ntemp;
                g.drawString(Px, 10, y + rowHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
                // the next row starts after the newline
                char_index = byte_index + 1;
                rowIndex++;
                byte_index++;
                continue;
            }
            byte_index++;
        }
        // Whatever is left after the scan becomes the last row.
        if (char_index < stringLength) {// 绘制剩余的字符串
            Px = string.substring(char_index);
            g.drawString(Px, 10, y + rowHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
            rowIndex++;
        }
        return rowIndex;
    }

    private void drawBackground(Graphics graphics) {
        // Anchor 3 is HCENTER | VCENTER, so the background image is centred on the screen.
        graphics.drawImage(bgImage, screenWidth / 2, screenHeight / 2, 3 | 0);
        // These locals hide the fields and use the current canvas size.
        int screenHeight = getHeight();
        int screenWidth = getWidth();
        int y = screenHeight - footerImage.getHeight();
        // The tile is drawn at every 1 px step across the screen, with its bottom on the footer's
        // top edge; each draw covers most of the one before.
        for (int x = 0; x < screenWidth; x++) {
            graphics.drawImage(bgTile, x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        System.out.println(new StringBuffer().append("keyCode:").append(keyCode).toString());
        // The game action is used for the arrow and FIRE keys; the soft keys are compared by raw
        // key code.
        int keyNumber = getGameAction(keyCode);
        if (menuOpen) {
            // While the menu is open, the right soft key only closes it, and FIRE closes it and
            // then runs the highlighted item.
            if (keyCode == AppSettings.rightSoftKeyCode) {
                menuOpen = false;
                this.repaint();
            } else {
                switch (keyNumber) {
                    case Canvas.UP:
                        this.sideMenu.moveUp();
                        this.repaint();
                        break;
                    case Canvas.DOWN:
                        this.sideMenu.moveDown();
                        this.repaint();
                        break;
                    case Canvas.FIRE:
                        menuOpen = false;
                        this.onMenuAction(this.sideMenu.getSelectedItem());
                        this.repaint();
                        break;
                }
            }
        } else {
            System.out.println(new StringBuffer().append("current:").append(currentIndex).toString());
            if (keyCode == AppSettings.rightSoftKeyCode) {
                resetPosition = true;

                if (friends.size() > 0) {
                    // Event 24 carries the invite text and the number of ticked entries. An empty
                    // list sends event 6 with no arguments.
                    navigator.handleEventWithArgs(24, new Object[]{buildInviteText(), new Integer(selectedCount)});
                } else {
                    navigator.handleEvent(6);
                }

            } else if (keyCode == AppSettings.leftSoftKeyCode) {
                resetPosition = true;
                menuOpen = true;
                this.repaint();
            } else {
                switch (keyNumber) {
                    default:
                        break;
                    case Canvas.FIRE:
                        resetPosition = false;
                        System.out.println(new StringBuffer().append("currentSelect:").append(currentIndex).toString());
                        // With an empty list, currentIndex 0 is not below 0, so nothing is toggled
                        // and selectedCount stays at 0.
                        if (currentIndex < friendCount) {
                            if (selected[currentIndex]) {
                                selected[currentIndex] = false;
                                selectedCount--;
                            } else {
                                selected[currentIndex] = true;
                                selectedCount++;
                            }
                        }
                        this.repaint();
                        break;
                    case Canvas.DOWN:
                        if (currentIndex < friendCount - 1) {
                            // At the bottom row, the page scrolls by one. For example, with
                            // pageSize 3, cursor row 2 and index 5, firstVisible becomes 4 and the
                            // cursor moves to 6, so entries 4 to 6 show with the cursor still on
                            // the last row.
                            if (currentIndex >= pageSize - 1 && pageOffset == pageSize - 1) {
                                firstVisible = currentIndex - pageSize + 2;
                                pageOffset = pageSize - 1;
                            } else if (pageOffset != pageSize - 1) {
                                pageOffset++;
                            }
                            currentIndex++;
                            this.repaint();
                        }
                        break;
                    case Canvas.LEFT:
                        // Lists that fit on one page ignore LEFT and RIGHT.
                        if (friendCount <= pageSize) {
                            break;
                        }
                        // Jumps back three entries and puts the cursor on the top row; for
                        // example, index 5 goes to 2, while index 3 or less goes to 0.
                        if (currentIndex > jumpStep) {
                            currentIndex -= jumpStep;
                            firstVisible = currentIndex;
                            pageOffset = 0;
                            this.repaint();
                            break;
                        }
                        currentIndex = 0;
                        firstVisible = 0;
                        pageOffset = 0;
                        this.repaint();
                        break;
                    case Canvas.UP:
                        if (currentIndex > 0) {
                            // pageOffset 0 means the cursor is on the top row, so the page scrolls
                            // up by one and the cursor stays on that row; from a lower row only
                            // the cursor moves up.
                            if (pageOffset > pageSize - 1 || pageOffset <= 0) {
                                if (pageOffset == 0) {
                                    --currentIndex;
                                    firstVisible = currentIndex;
                                    this.repaint();
                                }
                                break;
                            }
                            --pageOffset;
                            --currentIndex;
                            this.repaint();
                        }
                        break;
                    case Canvas.RIGHT:
                        if (friendCount <= pageSize) {
                            break;
                        }
                        // For 10 entries with jumpStep 3, index 2 jumps to 5; from index 6 or more
                        // the cursor lands on friendCount - 4, here 6. In both cases that entry
                        // becomes the top row.
                        if (currentIndex < friendCount - jumpStep - 1) {
                            currentIndex += jumpStep;
                            firstVisible = currentIndex;
                            pageOffset = 0;
                            this.repaint();
                            break;
                        }
                        currentIndex = friendCount - jumpStep - 1;
                        firstVisible = currentIndex;
                        pageOffset = 0;
                        this.repaint();
                        break;
                }
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        boolean menuPress = false;
        int list_item_ico_height = buttonA.getHeight();
        // y1 to y2 is the band just below the header, where the counter is drawn; a tap there acts
        // like UP.
        int y1 = headerImage.getHeight() + 5; // 好友列表头start
        int y2 = headerImage.getHeight() + rowHeight; // 好友列表头end
        // y3 and y4 bound the band around the down arrow, using the same y as drawList plus 15 px
        // below it; a tap there acts like DOWN.
        int y3 = listTop + pageSize * list_item_ico_height
                + (list_item_ico_height + iconDown.getHeight() / 2) - 5; // 好友列表尾start
        int y4 = listTop + pageSize * list_item_ico_height
                + (list_item_ico_height + iconDown.getHeight() / 2) + 10; // 好友列表尾end
        // x2 to x1 and x3 to x4 are bands beside the centre of the header, each as wide as the
        // string i联系; taps there jump left or right like the LEFT and RIGHT keys.
        int x1 = (0 + screenWidth / 2) - AppSettings.font.stringWidth("i联系");
        int x2 = (0 + screenWidth / 2) - (AppSettings.font.stringWidth("i联系") << 1);
        int x3 = (0 + screenWidth / 2) + AppSettings.font.stringWidth("i联系");
        int x4 = (0 + screenWidth / 2) + (AppSettings.font.stringWidth("i联系") << 1);
        if (!menuOpen) {
            // A tap in the bottom-right soft-key box does what the right soft key does.
            if (x >= screenWidth - softKeyWidth && y >= screenHeight - softKeyHeight) {
                resetPosition = true;
                if (friends.size() > 0) {
                    navigator.handleEventWithArgs(24, new Object[]{buildInviteText(), new Integer(selectedCount)});
                } else {
                    navigator.handleEvent(6);
                }
                menuPress = true;
            } else if (x <= softKeyWidth && y >= this.getHeight() - softKeyHeight) {
                resetPosition = true;
                menuOpen = true;
                this.repaint();
                menuPress = true;
                return;
            }
            //列表区域点击判断
            if (!menuPress) {
                if (y > listTop && y < listTop
                        + pageSize * (rowHeight + rowSpacing)) {
                    // Turns the tap into a row on the page; with listTop 47 and pitch 18, y = 80
                    // gives (80 - 47) / 18 = 1.
                    int row = (y - listTop) / (rowHeight + rowSpacing);
                    // currentIndex - pageOffset is the entry on the top row, so the second test
                    // checks that the tapped row holds an entry.
                    if (row < friendCount && currentIndex - pageOffset + row < friendCount) {
                        resetPosition = false;
                        // A tap on the cursor's own row toggles its tick. A tap on another row
                        // moves the cursor there and leaves the page start where it is.
                        if (pageOffset == row) {
                            if (selected[currentIndex]) {
                                selected[currentIndex] = false;
                                selectedCount--;
                            } else {
                                selected[currentIndex] = true;
                                selectedCount++;
                            }
                        } else {
                            currentIndex -= pageOffset - row;
                            pageOffset = row;
                        }
                        this.repaint();
                    }
                } else if (x > 0 && x < screenWidth) {

                    if (y > y1 && y < y2) {
                        if (currentIndex > 0) {
                            if (pageOffset > pageSize - 1 || pageOffset <= 0) {
                                if (pageOffset == 0) {
                                    --currentIndex;
                                    firstVisible = currentIndex;
                                    this.repaint();
                                }
                            } else {
                                --pageOffset;
                                --currentIndex;
                                this.repaint();
                            }
                        }
                        System.out.println("向上");
                    } else if (y > y3 && y < y4) {
                        if (currentIndex < friendCount - 1) {
                            if (currentIndex >= pageSize - 1 && pageOffset == pageSize - 1) {
                                firstVisible = currentIndex - pageSize + 2;
                                pageOffset = pageSize - 1;
                            } else if (pageOffset != pageSize - 1) {
                                pageOffset++;
                            }
                            currentIndex++;
                            this.repaint();
                        }
                        System.out.println("向下");
                    }
                    this.repaint();
                }
            }
            // Header taps are checked even after the list handling above, because the header lies
            // above listTop and the two areas do not overlap.
            if (y > 0 && y < headerImage.getHeight()) {
                if (x > x2 && x < x1) {
                    if (y > 0 && y < headerImage.getHeight()) {
                        if (friendCount <= pageSize) {
                            return;
                        }
                        if (currentIndex > jumpStep) {
                            currentIndex -= jumpStep;
                            firstVisible = currentIndex;
                            pageOffset = 0;
                            this.repaint();
                        } else {
                            currentIndex = 0;
                            firstVisible = 0;
                            pageOffset = 0;
                            this.repaint();
                        }
                        System.out.println("向左");
                        this.repaint();
                        return;
                    }
                } else if (x > x3 && x < x4) {
                    if (friendCount <= pageSize) {
                        return;
                    }
                    if (currentIndex < friendCount - jumpStep - 1) {
                        currentIndex += jumpStep;
                        firstVisible = currentIndex;
                        pageOffset = 0;
                        this.repaint();
                    } else {
                        currentIndex = friendCount - jumpStep - 1;
                        firstVisible = currentIndex;
                        pageOffset = 0;
                        this.repaint();
                    }
                    System.out.println("向右");
                    return;
                }
            }
        } else {
            int w = getWidth();
            int h = getHeight();
            headLogo.getHeight();
            int footerHeight = footerImage.getHeight();
            int item_height = menuButtonB.getHeight();
            int sideMenuWidth = this.sideMenu.getWidth();
            int arrowHeight = iconDown.getHeight();
            int itemCount = this.sideMenu.getItemCount();


            // Top of the menu box: the footer's top, less the item rows and the two arrow bands.
            // For example, with h 320, footer 30, 3 items of 18 and arrows of 10, that is 290 - 54
            // - 20 = 216.
            int menuTop = (h - footerHeight) - itemCount * item_height - (arrowHeight * 2);
            //右键
            if (x >= w - softKeyWidth && y >= h - softKeyHeight) {
                System.out.println("触摸屏右键操作");
                menuOpen = false;
                this.repaint();
                return;
            }
            //点击菜单列表项
            if (x >= 0 && x <= sideMenuWidth && y < h - footerHeight) {
                // The top arrow band moves the highlight up, and the band just above the footer
                // moves it down.
                if (y >= menuTop
                        && y < menuTop + arrowHeight) {
                    System.out.println("点击菜单向上");
                    this.sideMenu.moveUp();
                    this.repaint();
                    return;
                }
                if (y < h - footerHeight
                        && y > h - footerHeight
                        - arrowHeight) {
                    System.out.println("点击菜单向下");
                    this.sideMenu.moveDown();
                    this.repaint();
                    return;
                }
                // The item rows start below the up-arrow band.
                for (int menuIndex = 0; menuIndex < itemCount; ++menuIndex) {
                    // Each item covers menuTop + arrowHeight plus its index times the item height;
                    // with the numbers above, item 1 spans y 244 to 262. A tap exactly on a
                    // boundary matches no item, because both tests are strict.
                    if (y > menuTop + arrowHeight + menuIndex * item_height && y < menuTop + arrowHeight + (menuIndex + 1) * item_height) {
                        System.out.println(new StringBuffer().append("左侧菜单触摸屏index:").append(this.sideMenu.getItemAt(menuIndex)).toString());
                        menuOpen = false;
                        this.onMenuAction(this.sideMenu.getItemAt(menuIndex));
                        this.repaint();
                        return;
                    }
                }
            }
            //点击菜单区域外
            if (x >= sideMenuWidth || y <= menuTop) {
                System.out.println("焦点区域外");
                menuOpen = false;
                this.repaint();
                return;
            }
        }
    }

    /**
     * Drops the image references while the canvas is hidden; the offscreen buffer, sideMenu and
     * the fonts are kept, and showNotify reloads everything.
     */
    protected final void hideNotify() {
        System.out.println("hide----------------------------------");
        iconUp = null;
        iconDown = null;
        iconFriend = null;
        iconInvite = null;
        headLogo = null;
        checkedIcon = null;
        uncheckedIcon = null;
        bgImage = null;
        bgTile = null;
        headerImage = null;
        buttonA = null;
        buttonB = null;
        footerImage = null;
        iconLeft = null;
        iconRight = null;
        menuButtonA = null;
        menuButtonB = null;
        descImage = null;
    }

    /**
     * If one load throws, the stack trace is printed and the loads after it are skipped, but the
     * scaling below still runs.
     */
    protected final void showNotify() {
        try {
            iconUp = ImageLoader.loadImage("icon-up.png");
            iconDown = ImageLoader.loadImage("icon-down.png");
            iconFriend = ImageLoader.loadImage("icon-friend.png");
            iconInvite = ImageLoader.loadImage("icon-invite.png");
            headLogo = ImageLoader.loadImage("head-logo.png");
            System.out.println("showNotify  1");
            checkedIcon = ImageLoader.loadImage("ok02.png");
            uncheckedIcon = ImageLoader.loadImage("ok01.png");
            System.out.println("showNotify  2");
            bgImage = ImageLoader.loadImage("bg.png");
            bgTile = ImageLoader.loadImage("bg-02.png");
            headerImage = ImageLoader.loadImage("header.png");
            buttonA = ImageLoader.loadImage("btn-02a.png");
            buttonB = ImageLoader.loadImage("btn-02b.png");
            footerImage = ImageLoader.loadImage("footer.png");
            iconLeft = ImageLoader.loadImage("icon-left.png");
            iconRight = ImageLoader.loadImage("icon-right.png");
            menuButtonA = ImageLoader.loadImage("btn-02a.png");
            menuButtonB = ImageLoader.loadImage("btn-02b.png");
            if (AppConfig.screenSize.indexOf("176_220") != -1) {
                descImage = ImageLoader.loadImage("desc-07.png");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Row images are scaled to the background width and to the font height plus rowSpacing,
        // which is the rowHeight that paint computes, so one image fills one row band.
        buttonA = ImageScaler.scaleImage(buttonA, new Integer(bgImage.getWidth()).intValue(), new Integer(0 + AppSettings.font.getHeight() + rowSpacing).intValue());
        buttonB = ImageScaler.scaleImage(buttonB, new Integer(bgImage.getWidth()).intValue(), new Integer(0 + AppSettings.font.getHeight() + rowSpacing).intValue());
        footerImage = ImageScaler.scaleImage(footerImage, new Integer(bgImage.getWidth()).intValue(), new Integer(0 + footerImage.getHeight()).intValue());
        headerImage = ImageScaler.scaleImage(headerImage, new Integer(bgImage.getWidth()).intValue(), new Integer(0 + headerImage.getHeight()).intValue());
        // The tile keeps its width and is made 44 px taller; drawBackground and the status line's
        // y both depend on its height.
        bgTile = ImageScaler.scaleImage(bgTile, new Integer(bgTile.getWidth()).intValue(), new Integer(0 + bgTile.getHeight() + 44).intValue());
        int imageWidth = 0;
        // The menu buttons are as wide as the widest label plus 4 px.
        for (int i3 = 0; i3 < this.menuItems.length; i3++) {
            int width = AppSettings.font.stringWidth(this.menuItems[i3]);
            if (width > imageWidth) {
                imageWidth = width;
            }
        }
        int width = imageWidth + 4;
        menuButtonA = ImageScaler.scaleImage(menuButtonA, width, 0 + AppSettings.font.getHeight() + rowSpacing);
        menuButtonB = ImageScaler.scaleImage(menuButtonB, width, 0 + AppSettings.font.getHeight() + rowSpacing);
        // sideMenu gets the buttons only after they are scaled, so it draws at the scaled size.
        sideMenu.init(menuItems, iconUp, iconDown, menuButtonA, menuButtonB);
        // The buffer comes from navigator each time the canvas is shown, so paint always draws
        // into the current one.
        offscreenImage = navigator.getOffscreenImage();
        offscreenGraphics = offscreenImage.getGraphics();
        System.out.println("show--------------------------------");
    }

    /**
     * Writes one "value:" line per ticked entry, using index 1, between the BEGIN and END lines;
     * for ticked values a and b it gives BEGIN:INVITE_LIST, a:, b:, END:INVITE_LIST, each ending
     * in a newline. With nothing ticked, only the two outer lines remain.
     */
    private String buildInviteText() {
        StringBuffer sb = new StringBuffer();
        int index;
        String str[] = null;
        sb.append("BEGIN:INVITE_LIST\n");
        for (index = 0; index < friendCount; ++index) {
            if (selected[index]) {
                str = (String[]) friends.elementAt(index);
                sb.append(str[1]);
                sb.append(":");
                sb.append("\n");
            }
        }
        sb.append("END:INVITE_LIST\n");
        return sb.toString();
    }

    /**
     * The item numbers follow menuItems. Cases 0 and 1 replace the tick array with a new one of
     * friendCount flags and set selectedCount to match; case 2 resets the position flag and sends
     * event 6.
     */
    private void onMenuAction(int item) {
        switch (item) {
            case 0:
                System.out.println("全部选择");
                int index;
                selected = new boolean[friendCount];
                for (index = 0; index < friendCount; ++index) {
                    selected[index] = true;
                }
                selectedCount = friendCount;
                this.repaint();
                break;
            case 1:
                System.out.println("全不选择");
                selected = new boolean[friendCount];
                for (index = 0; index < friendCount; ++index) {
                    selected[index] = false;
                }
                selectedCount = 0;
                this.repaint();
                break;
            case 2:
                System.out.println("返回菜单");
                resetPosition = true;
                menuOpen = false;
                navigator.handleEvent(6);
                this.repaint();
                break;
        }
    }

}
