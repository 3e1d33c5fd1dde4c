/*
 * Shows a scrollable list of restore points, each a tab-separated string, and lets the user pick
 * one with keys or touch and pass it back to the SyncController host. showNotify loads and scales
 * the artwork and takes the host's offscreen image. paint draws the whole screen into that buffer
 * and then copies it to the display, working out row geometry once on the first paint. paint and
 * both input handlers share selected, scrollOffset (the first record drawn) and cursorOffset (the
 * selected record's screen row). selectMode switches between a plain list and one where the
 * selected entry expands to three lines and later entries move down two rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

public final class RestoreCanvas extends Canvas
{

	private SyncController host;
	/**
	 * Each element is a String read through splitRecord: field 1 is a backup time shown trimmed,
	 * field 2 a count parsed as an int, and field 4 a value handed to the host.
	 */
	private Vector records = new Vector();
	/**
	 * Index into records of the highlighted entry; the key handlers keep it between 0 and size -
	 * 1.
	 */
	private int selected = 0;

	private int lineHeight;

	/**
	 * Added once into lineHeight and again into the row pitch, so each list row is font height
	 * plus twice gap.
	 */
	private int gap = 2;
	private int visibleRows = 0;
	/**
	 * Never reset, so the geometry is computed once per canvas and later font or screen-size
	 * changes are not picked up.
	 */
	private boolean layoutDone = false;

	// Layout fields
	private int listTop = 0;
	/**
	 * scrollOffset is the index of the first record drawn; cursorOffset is the selected record's
	 * row in the window, held at most visibleRows - 3 so the expanded entry's two extra lines fit.
	 */
	private int scrollOffset = 0;
	private int cursorOffset = 0;
	private int scrollThumbY = 0;

	private Image restoreIcon;
	private Image headerImage;
	private Image footerImage;
	private Image bgImage;
	private Image buttonActiveImage;
	private Image buttonInactiveImage;
	/**
	 * Width and height of the bottom corner zones that pointerPressed treats as the confirm and
	 * back soft labels.
	 */
	private int backWidth;
	private int bottomBarHeight;

	private boolean selectMode = false;

	/**
	 * Host-owned offscreen image; every paint draws here and then copies it to the screen in one
	 * step.
	 */
	private Image bufferImage;
	private Graphics bufferGraphics;

	public RestoreCanvas(SyncController host)
	{
		this.host = host;
		setFullScreenMode(true);
	}

	public final void setRecords(Vector records)
	{
		// The old vector is emptied in place before the reference is replaced; with a null
		// argument the emptied vector stays, so the empty-list message is shown.
		if (!this.records.isEmpty()) {
			this.records.removeAllElements();
		}
		if (null != records) {
			this.records = records;
		}

		// A new list always starts collapsed at the top.
		selectMode = false;
		selected = 0;
		scrollOffset = 0;
		cursorOffset = 0;
	}

	protected final void paint(Graphics g)
	{

		Graphics screen = bufferGraphics;
		// Set on every paint: showNotify fetches a new Graphics each time the screen is shown.
		screen.setFont(AppSettings.font);

		// Reads header and footer heights, so showNotify must have loaded them before the first
		// paint.
		if (!layoutDone)
		{
			lineHeight = AppSettings.font.getHeight() + gap;

			// Example: height 320, header 40, footer 40, font 16 gives lineHeight 18, pitch 20 and
			// visibleRows 240 / 20 = 12.
			visibleRows = (getHeight() - headerImage.getHeight() - footerImage.getHeight())
					/ (lineHeight + gap);
			int totalRows = records.size();

			// Layout calculations start here....
			listTop = headerImage.getHeight() + gap;

			// Both soft-key zones use this width, measured from the back label plus 8 pixels.
			backWidth = screen.getFont().stringWidth("返 回") + 8;

			// Bottom bar height (based on font height)
			bottomBarHeight = screen.getFont().getHeight() + 4;

			layoutDone = true;

		}

		// Follows the selection on every paint.
		if (records.size() != 0) {
			// Multiplies before dividing to keep integer precision; e.g. listTop 42, height 320,
			// selected 5 of 10 gives 42 + 5 * 236 / 10 = 160.
			scrollThumbY = listTop + selected * (getHeight() - 2 * listTop)
					/ records.size();
		}

		screen.drawImage(bgImage, getWidth() / 2, getHeight() / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		screen.drawImage(headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		screen.setColor(0xFFFFFF);
		screen.drawString("请选择恢复列表", getWidth() / 2, headerImage.getHeight() / 2
				- AppSettings.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

		if (records.size() == 0) {

			screen.drawString("(暂无恢复记录点)", getWidth() / 2, getHeight() / 2,
					Graphics.BOTTOM | Graphics.HCENTER);

		} else {
			Graphics g2 = bufferGraphics;
			g2.setColor(0xFFFFFF);

			if (selectMode) {
				// Counts only rows actually drawn, so it stays below visibleRows while i runs over
				// every record from scrollOffset.
				int drawY = 0; // drawn line index (0-based)
				for (int i = scrollOffset; i < records.size(); i++) {
					String record = (String) records.elementAt(i);

					String[] recs = splitRecord(record);

					// All three strings drop the first two characters of field 1; datetime stops
					// before the first space, time starts after it, and time and datetime_array
					// also drop the last three characters.
					String datetime = recs[1].substring(2,
							recs[1].indexOf(" "));
					String time = recs[1].substring(
							recs[1].indexOf(" ") + 1, recs[1].length() - 3);

					String datetime_array = recs[1].substring(2,
							recs[1].length() - 3);

					String item = datetime_array + "  " + recs[2];

					// Leaves two rows free for the selected entry's extra time and count lines.
					if (drawY + 2 < visibleRows) {

						if (i < selected) {

							// Button centre sits mid-row and text bottom sits gap above the row
							// end; with listTop 42 and pitch 20, row 0 gives centre 52 and text
							// bottom 60.
							g2.drawImage(buttonInactiveImage, 20, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.LEFT);

							g2.drawImage(restoreIcon, 10, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.HCENTER);

							// At exactly 160 pixels high or in compact mode the line is shortened;
							// compact mode shows only the date part.
							if (getHeight() == 160 || AppConfig.isCompactMode()) {
								if (AppConfig.isCompactMode()) {
									g2.drawString(datetime, 24, listTop
											+ (drawY + 1) * (lineHeight + gap)
											- gap, Graphics.BOTTOM
											| Graphics.LEFT);
								} else {
									g2.drawString(datetime + "  " + recs[2],
											24, listTop + (drawY + 1)
													* (lineHeight + gap) - gap,
											Graphics.BOTTOM | Graphics.LEFT);
								}

							} else {
								g2.drawString(item, 24, listTop
										+ (drawY + 1) * (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							}

						} else if (i == selected) {

							g2.drawImage(buttonActiveImage, 20, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.LEFT);

							g2.drawImage(restoreIcon, 10, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.HCENTER);

							// The selected entry takes rows drawY+1 to drawY+3: summary, a time
							// line and a count line.
							if (getHeight() == 160 || AppConfig.isCompactMode()) {
								g2.drawString(datetime + "  " + recs[2], 24,
										listTop + (drawY + 1)
										* (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
								g2.drawString("时间：" + time, 24, listTop
										+ (drawY + 2) * (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
								g2.drawString("条数：" + recs[2], 24, listTop
										+ (drawY + 3) * (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							} else {
								g2.drawString(item, 24, listTop + (drawY + 1)
										* (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
								g2.drawString("时间：" + datetime_array, 24,
										listTop + (drawY + 2)
										* (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
								g2.drawString("条数：" + recs[2], 24, listTop
										+ (drawY + 3) * (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							}

						} else if (i > selected) {

							// Entries after the expanded one use drawY+3 to move down past its two
							// extra lines.
							g2.drawImage(buttonInactiveImage, 20, listTop
									+ (drawY + 3) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.LEFT);

							g2.drawImage(restoreIcon, 10, listTop
									+ (drawY + 3) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.HCENTER);

							if (getHeight() == 160 || AppConfig.isCompactMode()) {
								g2.drawString(datetime + "  " + recs[2], 24,
										listTop + (drawY + 3)
										* (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							} else {
								g2.drawString(item, 24, listTop + (drawY + 3)
										* (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							}
						}
						drawY++;
					}

				}
			} else {
				int drawY = 0;
				for (int i = scrollOffset; i < records.size(); i++) {
					String record = (String) records.elementAt(i);

					String[] recs = splitRecord(record);
					String datetime = recs[1].substring(2,
							recs[1].indexOf(" "));
					String time = recs[1].substring(
							recs[1].indexOf(" ") + 1, recs[1].length() - 3);

					String datetime_array = recs[1].substring(2,
							recs[1].length() - 3);

					String item = datetime_array + "  " + recs[2];

					// Collapsed mode has no extra lines, so every visible row can hold a record.
					if (drawY < visibleRows) {

						if (i == selected) {
							g2.drawImage(buttonActiveImage, 20, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.LEFT);

							g2.drawImage(restoreIcon, 10, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.HCENTER);

							if (getHeight() == 160 || AppConfig.isCompactMode()) {

								if (AppConfig.isCompactMode()) {
									g2.drawString(datetime, 24, listTop
											+ (drawY + 1) * (lineHeight + gap)
											- gap, Graphics.BOTTOM
											| Graphics.LEFT);
								} else {
									g2.drawString(datetime + "  " + recs[2],
											24, listTop + (drawY + 1)
													* (lineHeight + gap) - gap,
											Graphics.BOTTOM | Graphics.LEFT);
								}

							} else {
								g2.drawString(item, 24, listTop
										+ (drawY + 1) * (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							}

						} else {
							g2.drawImage(buttonInactiveImage, 20, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.LEFT);

							g2.drawImage(restoreIcon, 10, listTop
									+ (drawY + 1) * (lineHeight + gap)
									- (lineHeight + gap) / 2,
									Graphics.VCENTER | Graphics.HCENTER);

							if (getHeight() == 160 || AppConfig.isCompactMode()) {

								if (AppConfig.isCompactMode()) {
									g2.drawString(datetime, 24, listTop
											+ (drawY + 1) * (lineHeight + gap)
											- gap, Graphics.BOTTOM
											| Graphics.LEFT);
								} else {
									g2.drawString(datetime + "  " + recs[2],
											24, listTop + (drawY + 1)
													* (lineHeight + gap) - gap,
											Graphics.BOTTOM | Graphics.LEFT);
								}
							} else {
								g2.drawString(item, 24, listTop
										+ (drawY + 1) * (lineHeight + gap) - gap,
										Graphics.BOTTOM | Graphics.LEFT);
							}
						}
						drawY++;
					}
				}
			}

			// slider scrolling system.
			Graphics g3 = bufferGraphics;
			// The track starts at height / 12 + 2, not at listTop, so the thumb's range comes from
			// the list geometry rather than from the track.
			int trackX = getWidth() - 4;
			int trackY = getHeight() / 12 + 2;
			int trackHeight = getHeight() - 2 * trackY;

			g3.setColor(213, 213, 213);
			g3.fillRect(trackX, trackY, 1, trackHeight);

			g3.setColor(72, 178, 240);
			int thumbHeight = 12;
			g3.fillRect(trackX, scrollThumbY, 2, thumbHeight);

		}

		screen.drawImage(footerImage, getWidth() / 2, getHeight()
				- footerImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

		screen.setColor(0xFFFFFF);
		// The confirm label is hidden when there is nothing to restore; back is always drawn.
		if (records.size() != 0) {
			screen.drawString("确 认", backWidth / 2, getHeight() - 2, Graphics.BOTTOM
					| Graphics.HCENTER);
		}
		screen.drawString("返 回", getWidth() - backWidth / 2, getHeight() - 2,
				Graphics.BOTTOM | Graphics.HCENTER);

		g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Soft keys are checked by raw key code; arrows and fire go through game actions.
	 */
	protected final void keyPressed(int keyCode)
	{
		if (keyCode == AppSettings.rightSoftKeyCode) {
			// Event code 6 is the back action; the pointer handler sends the same code from the
			// bottom-right zone.
			host.handleEvent(6);
		} else if (keyCode == AppSettings.leftSoftKeyCode) {

			if (records.size() != 0) {

				String[] vec = splitRecord((String) records
						.elementAt(selected));

				// Field 2 must be decimal digits, since a NumberFormatException from parseInt is
				// not caught here.
				host.mode = "recover";
				host.recoveredCount = new Integer(Integer
						.parseInt(vec[2]));
				host.targetNumber = vec[4];
				host.backupVersion = vec[1];

				host.showConfirmCancel("选择此项操作后您的手机通讯录将恢复成"
						+ host.backupVersion
						+ "的通讯录，但是在此之后添加的联系人不会丢失，您确认恢复吗？"
						+ AppSettings.getHelpText());

			}

		}

		// Soft keys also reach this lookup; any key without an arrow or fire action returns in
		// default without a repaint.
		int gameAction = getGameAction(keyCode);

		switch (gameAction)
		{
		case Canvas.UP:

			// Any arrow press switches to the expanded view.
			selectMode = true;
			if (selected > 0) {
				// Moves the cursor up while it is inside the window; at row 0 the window scrolls
				// so the new selection becomes its first row.
				if (cursorOffset <= visibleRows - 3 && cursorOffset > 0) {

					cursorOffset--;

					selected--;

				} else if (cursorOffset == 0) {
					selected--;

					scrollOffset = selected;

				} else {
					// A cursor above visibleRows - 3 is outside the range the handlers set, so the
					// press is ignored.
					return;
				}

			} else {
				return;
			}

			break;
		case Canvas.DOWN:

			selectMode = true;
			if (selected < records.size() - 1) {
				// The cursor goes down until it reaches visibleRows - 3; after that the window
				// scrolls instead.
				if (selected < visibleRows - 3 || cursorOffset != visibleRows - 3) {
					if (cursorOffset != visibleRows - 3) {
						cursorOffset++;
					}
				} else if (selected >= visibleRows - 3
						&& cursorOffset == visibleRows - 3) {
					cursorOffset = visibleRows - 3;
					// Keeps the new selection on row visibleRows - 3; e.g. visibleRows 12,
					// selected 9 gives scrollOffset 1, and record 10 lands on row 9.
					scrollOffset = selected - visibleRows + 4;
				}

				selected++;

			} else {
				return;
			}

			break;
		case Canvas.FIRE:

			// Fire toggles between the collapsed and expanded views.
			if (selectMode) {
				selectMode = false;
			} else {
				// If the expanded entry would run past the last row, the window scrolls to put it
				// on row visibleRows - 3; e.g. visibleRows 12, selected 10 gives scrollOffset 1
				// and cursor 9.
				if (selected + 2 >= visibleRows) {

					scrollOffset = selected + 3 - visibleRows;
					cursorOffset = visibleRows - 3;

				}
				selectMode = true;
			}

			break;
		default:
			return;
		}

		repaint();
	}

	protected final void pointerPressed(int x, int y)
	{

		// Parsed up front so both soft-label branches can use it; it stays null when the list is
		// empty, and those branches check that.
		String[] array = null;
		if (records.size() != 0) {
			String record = (String) records.elementAt(selected);
			array = splitRecord(record);
		}

		if (!selectMode) {

			if (x >= getWidth() - backWidth
					&& y >= getHeight() - bottomBarHeight) {

				host.handleEvent(6);
			} else if (x <= backWidth && y >= getHeight() - bottomBarHeight) {

				// Unlike the left soft key, this sends event 14 with field 4 straight away,
				// without setting host.mode or showing the confirmation text.
				if (records.size() != 0) {
					host.recoveredCount = new Integer(Integer
							.parseInt(array[2]));
					host.backupVersion = array[1];
					host.handleEventWithArgs(
							14,
							new Object[] { (array[4]) });

				}

			} else if (y > listTop && y < (listTop + (visibleRows
					* (lineHeight + gap)))) {

				// clickedIndex is a screen row, not a record index. The selection moves by its
				// distance from the current cursor row; a row below the last record is ignored.
				int clickedIndex = (y - listTop)
						/ (lineHeight + gap); // Get clicked row (0-based)
				// Example: selected 4 on cursor row 2 and a tap on row 5 gives selected 7 and
				// cursor 5.
				if (selected - cursorOffset + clickedIndex < records.size()) {
					selected = selected - (cursorOffset - clickedIndex);

					cursorOffset = clickedIndex;

					// Same fit-the-expansion rule as the fire key.
					if (selected + 2 >= visibleRows) {

						scrollOffset = selected + 3 - visibleRows;
						cursorOffset = visibleRows - 3;
					}

					selectMode = true;
				}

				repaint();
				return;

			}

		} else {

			if (x >= getWidth() - backWidth
					&& y >= getHeight() - bottomBarHeight) {

				host.handleEvent(6);
			} else if (x <= backWidth && y >= getHeight() - bottomBarHeight) {

				if (records.size() != 0) {
					host.recoveredCount = new Integer(Integer
							.parseInt(array[2]));
					host.backupVersion = array[1];
					host.handleEventWithArgs(
							14,
							new Object[] { (array[4]) });

				}

			} else if (y > listTop && y < (listTop + (visibleRows
					* (lineHeight + gap)))) {

				// In the expanded view, any tap inside the list collapses it and leaves the
				// selection unchanged.
				selectMode = false;

				repaint();
			}

		}
	}

	/**
	 * Drops the artwork while hidden; showNotify loads it again, and the offscreen buffer is kept.
	 */
	protected final void hideNotify()
	{

		restoreIcon = null;
		headerImage = null;
		footerImage = null;
		buttonActiveImage = null;
		buttonInactiveImage = null;
		bgImage = null;

		System.out.println("hide----------------------------------");
	}

	/**
	 * Each show reloads and rescales the artwork and gets a fresh Graphics for the shared buffer.
	 */
	protected final void showNotify()
	{

		try {
			bgImage = ImageLoader.loadImage("bg.png");
			headerImage = ImageLoader.loadImage("header.png");
			footerImage = ImageLoader.loadImage("footer.png");
			buttonActiveImage = ImageLoader.loadImage("btn-02a.png");
			buttonInactiveImage = ImageLoader.loadImage("btn-02b.png");
			restoreIcon = ImageLoader.loadImage("icon-restore.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Buttons are scaled 30 pixels narrower than the background and as tall as one lineHeight.
		buttonActiveImage = ImageScaler.scaleImage(buttonActiveImage,
				bgImage.getWidth() - 30, AppSettings.font.getHeight() + gap);
		buttonInactiveImage = ImageScaler.scaleImage(buttonInactiveImage,
				bgImage.getWidth() - 30, AppSettings.font.getHeight() + gap);

		// Header and footer are stretched to the background width at their own height; layout
		// reads these heights.
		footerImage = ImageScaler.scaleImage(footerImage, bgImage.getWidth(),
				footerImage.getHeight());

		headerImage = ImageScaler.scaleImage(headerImage, bgImage.getWidth(),
				headerImage.getHeight());

		bufferImage = host.getOffscreenImage();
		bufferGraphics = bufferImage.getGraphics();

		System.out.println("show--------------------------------");

	}

	/**
	 * Fills exactly five slots: each takes the text before the next tab, and once no tab is left
	 * the remainder fills every remaining slot, so "a\tb" gives a, b, b, b, b and fields past the
	 * fifth are dropped.
	 */
	private static String[] splitRecord(String line)
	{
		// Number of tab-separated fields
		int maxCount = 5;
		String[] array = new String[maxCount];

		try {
			for (int i = 0; i < array.length; i++) {
				if (line.indexOf("\t") != -1) {
					array[i] = line.substring(0, line.indexOf("\t"));
					line = line.substring(line.indexOf("\t") + 1);
				} else {
					array[i] = line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as from a null line, yields null instead of a partial array.
			return null;
		}

		return array;
	}

}
