/*
 * Full-screen help menu drawn into the controller's offscreen image and copied to the screen in
 * one call. showNotify loads and scales the images and fetches the buffer before paint needs them.
 * paint recomputes the layout metrics that the key and pointer handlers read. Choosing an item
 * sends a numbered event to the controller and clears active; the back key or corner tap sends
 * event 6 and sets active again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;
import com.solriLin.AppState;

public final class HelpCanvas extends Canvas {

	private SyncController			controller;
	/**
	 * selectedIndex indexes items, cursorRow is the selection's on-screen row, and firstVisible is
	 * the first item drawn; navigation moves them so selectedIndex equals firstVisible +
	 * cursorRow.
	 */
	private int selectedIndex = 0, lineHeight, lineGap = 2,visibleRows=0,
		listTop = 0,firstVisible = 0, cursorRow = 0;
	private String[] items;
	private final String[]
		helpItems = {
			"使 用 帮 助",		
			"常 见 问 题",
			"友 情 提 示"				  				  
		},
		menuItems = {
			"服 务 介 绍",		
			"使 用 帮 助",
			"常 见 问 题",
			"资 费 信 息",
			"关 于 软 件"				  				  
		};
	
	//绘图相关
	private Image headerImage, footerImage, backgroundImage,selectedButton,normalButton;
	private int backButtonWidth,backButtonHeight;
	private boolean active = true;
	//双缓冲
	private Image buffer;
	private Graphics bufferGraphics;

	public HelpCanvas(SyncController controller) {
		this.controller = controller;
		this.setFullScreenMode(true);

	}

	/**
	 * Acts only while active is true, so after an item opens another screen, coming back keeps the
	 * previous selection and scroll until back sets active again.
	 */
	public final void reset() {
		if (active) {
			selectedIndex = 0;
			firstVisible= 0;
			cursorRow = 0;
			if(AppConfig.altMenu){
				items = menuItems;
			} else{
				items = helpItems;
			}
		
		}
	}

	protected final void paint(Graphics g) {
		Graphics gOffscreen = bufferGraphics ;
		gOffscreen.setFont(AppSettings.font);

		lineHeight = AppSettings.font.getHeight() + lineGap;
		listTop = headerImage.getHeight() + lineGap;
		// Rows fit between header and footer at a step of lineHeight + lineGap. With a 16-pixel
		// font, a 320-pixel screen, a 40-pixel header and a 30-pixel footer, the step is 20 and
		// visibleRows is 250 / 20 = 12.
		visibleRows = (this.getHeight() - headerImage.getHeight()-footerImage.getHeight()) / (lineHeight + lineGap);
		backButtonWidth = gOffscreen.getFont().stringWidth("返 回") + 8;
		backButtonHeight = gOffscreen.getFont().getHeight() + 4;
				
		gOffscreen.drawImage(backgroundImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		gOffscreen.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		gOffscreen.setColor(0xffffff);
		gOffscreen.drawString("帮 助",
				this.getWidth()/2,headerImage.getHeight()/2-AppSettings.font.getHeight()/2,Graphics.HCENTER | Graphics.TOP);
		//list
		gOffscreen.setColor(0xffffff);
		// Starts at firstVisible and draws only the first visibleRows items, with dy counting
		// drawn rows. Each button is centred on the middle of row dy, and the text is centred
		// horizontally with its bottom lineHeight into the row.
		for(int i=firstVisible,dy=0;i < items.length;i++){
			String item = items[i];
			if(dy < visibleRows){
				if(dy==cursorRow){
					gOffscreen.drawImage(selectedButton, 20, listTop +(dy+1)*(lineHeight+lineGap)-(lineHeight+lineGap)/2,Graphics.VCENTER | Graphics.LEFT);
					gOffscreen.drawString(item,(this.getWidth()/2- gOffscreen.getFont().stringWidth(item)/2),listTop +dy*lineHeight+dy*lineGap+lineHeight,Graphics.LEFT | Graphics.BOTTOM);
				}else {
					gOffscreen.drawImage(normalButton, 20, listTop +(dy+1)*(lineHeight+lineGap)-(lineHeight+lineGap)/2,Graphics.VCENTER | Graphics.LEFT);
					gOffscreen.drawString(item,(this.getWidth()/2- gOffscreen.getFont().stringWidth(item)/2),listTop +dy*lineHeight+dy*lineGap+lineHeight,Graphics.LEFT | Graphics.BOTTOM);
				}
				dy++;
			}
		}				
		
		gOffscreen.drawImage(footerImage, this.getWidth()/2, this.getHeight()-footerImage.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
		gOffscreen.setColor(0xffffff);
		gOffscreen.drawString("返 回",this.getWidth() -backButtonWidth/2,this.getHeight()-2, Graphics.BOTTOM | Graphics.HCENTER);

		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		if (keyCode == AppSettings.rightSoftKeyCode) { // Back button
			active = true;
			controller.handleEvent(6);
			return;
		}
		switch (gameAction) {
		case Canvas.UP:
			// Inside the window the cursor moves up a row; at the top row the window scrolls
			// instead, making the new selection the first visible item.
			if(selectedIndex>0){
				if(cursorRow<=visibleRows-1&&cursorRow>0){
					cursorRow--;
					selectedIndex--;
					this.repaint();
				} else if(cursorRow==0){
					//到达顶
					selectedIndex--;
					firstVisible = selectedIndex;
					this.repaint();
				}
			}
			break;
		case Canvas.DOWN:
			if(selectedIndex<items.length-1){
				// At the bottom row the window scrolls by one. With visibleRows 3, selectedIndex 2
				// and cursorRow 2, firstVisible becomes 2 - 3 + 2 = 1, and the new selection 3
				// sits on row 2.
				if(selectedIndex>=visibleRows-1&&cursorRow==visibleRows-1){
					cursorRow = visibleRows-1;
					firstVisible = selectedIndex -visibleRows+2;
				} else if(cursorRow!=visibleRows-1){
					cursorRow++;
				}
				selectedIndex++;
				this.repaint();
			}
			break;

		case Canvas.FIRE:
			// Items map by position to controller events: 37, 27, 28, 38 and 18 in the five-item
			// menu, where 18 also sets AppState.fromHelpMenu, and 27, 28 and 29 in the three-item
			// menu.
			if(AppConfig.altMenu){
				if (selectedIndex==0) {
					active = false;
					controller.handleEvent(37);
				} else if (selectedIndex==1) {
					active = false;
					controller.handleEvent(27);
				}else if (selectedIndex==2) {
					active = false;
					controller.handleEvent(28);
				}else if (selectedIndex==3) {
					active = false;
					controller.handleEvent(38);
				}else if (selectedIndex==4) {
					active = false;
					AppState.fromHelpMenu = true;
					controller.handleEvent(18);
				}
			}else{
				if (selectedIndex==0) {
					active = false;
					controller.handleEvent(27);
				} else if (selectedIndex==1) {
					active = false;
					controller.handleEvent(28);
				}else if (selectedIndex==2) {
					active = false;
					controller.handleEvent(29);
				}
			}

			break;
		}
	}


	protected final void pointerPressed(int x, int y) {
		// Hit areas use metrics from the last paint; the back area is the bottom-right corner, one
		// label wide and one line tall.
		if(x>=this.getWidth()-backButtonWidth&&y>=this.getHeight()-backButtonHeight){
			active = true;
			controller.handleEvent(6);
		}else if(y>listTop&&y<listTop+items.length*(lineHeight+lineGap)){
			// Row from tap height: with listTop 42 and a step of 20, y 85 gives (85 - 42) / 20 =
			// 2, so the item is firstVisible + 2. The same event mapping as the fire key follows.
			cursorRow = (y-listTop)/(lineHeight+lineGap);
			selectedIndex = firstVisible+cursorRow;
			if(AppConfig.altMenu){
				if (selectedIndex==0) {
					active = false;
					controller.handleEvent(37);
				} else if (selectedIndex==1) {
					active = false;
					controller.handleEvent(27);
				}else if (selectedIndex==2) {
					active = false;
					controller.handleEvent(28);
				}else if (selectedIndex==3) {
					active = false;
					controller.handleEvent(38);
				}else if (selectedIndex==4) {
					active = false;
					AppState.fromHelpMenu = true;
					controller.handleEvent(18);
				}
			}else{
				if (selectedIndex==0) {
					active = false;
					controller.handleEvent(27);
				} else if (selectedIndex==1) {
					active = false;
					controller.handleEvent(28);
				}else if (selectedIndex==2) {
					active = false;
					controller.handleEvent(29);
				}
			}

		}
	}

	/**
	 * Drops the image references while hidden; showNotify loads them again.
	 */
	protected final void hideNotify() {
		backgroundImage=null;
		headerImage =null;
		footerImage =null;
		selectedButton =null;

		System.out.println("hide----------------------------------");
	}
	protected final void showNotify() {
		try {
		
			//load PNG files
			backgroundImage = ImageLoader.loadImage("bg.png");
			headerImage = ImageLoader.loadImage("header.png");
			footerImage = ImageLoader.loadImage("footer.png");
			selectedButton = ImageLoader.loadImage("btn-02a.png");
			normalButton = ImageLoader.loadImage("btn-02b.png");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Buttons are scaled to the background width less 40 and one line tall. Header and footer
		// are stretched to the background width and keep their height.
		selectedButton = ImageScaler.scaleImage(selectedButton, backgroundImage.getWidth()-40, AppSettings.font.getHeight()+ lineGap);
		normalButton = ImageScaler.scaleImage(normalButton, backgroundImage.getWidth()-40,AppSettings.font.getHeight()+  lineGap);
		
		footerImage = ImageScaler.scaleImage(footerImage,backgroundImage.getWidth(), footerImage.getHeight());
		headerImage =ImageScaler.scaleImage(headerImage,backgroundImage.getWidth(), headerImage.getHeight());
		
		// bufferGraphics is taken afresh from the shared buffer on each show.
		buffer =controller.getOffscreenImage() ;
		bufferGraphics = buffer.getGraphics();
		
		this.repaint();
		System.out.println("show--------------------------------");
	}
	
}
