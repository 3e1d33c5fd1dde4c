/*
 * Draws strings in a 12-by-12 bitmap font and turns numbers into full-width digit strings.
 * getInstance creates the single instance on its first call. That instance reads the glyph bitmaps
 * and a sorted table of character codes from resource files chosen by screen size. drawString
 * finds each character in the table by binary search, copies its 24-byte glyph into a row buffer,
 * then plots the lit bits so that the text ends at the given x.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import com.solriLin.AppConfig;

public final class BitmapFont {	
	private int[] bitMasks = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
	private static BitmapFont instance = null;
	private String fontMapFileName = "mrtech_fontmap2.dat";
	private String gbFileName = "mrtech_gb2.dat";
	private byte[] fontData;
	private int[] charIndex;
	
	/**
	 * Any non-digit character, such as the minus sign of a negative number, is skipped: -12 yields
	 * only full-width 1 and 2.
	 */
	public static String toFullWidthDigits(int num) {
		String str = String.valueOf(num);
		char[] c = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.length; i++) {
			System.out.println(c[i]);
			switch (c[i]) {
			case '0':
				sb.append("０");
				break;
			case '1':
				sb.append("１");
				break;
			case '2':
				sb.append("２");
				break;
			case '3':
				sb.append("３");
				break;
			case '4':
				sb.append("４");
				break;
			case '5':
				sb.append("５");
				break;
			case '6':
				sb.append("６");
				break;
			case '7':
				sb.append("７");
				break;
			case '8':
				sb.append("８");
				break;
			case '9':
				sb.append("９");
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}
	
	public final void drawString(String str, 
							  int x, 
							  int y, 
							  Graphics g,
							  int color) {
		
		char gbChars[] = new char[str.length()];
		// Each character owns a 24-byte slot in line; a character with no glyph leaves its slot
		// all zero and so draws as a blank 12-pixel gap.
		byte line[] = new byte[gbChars.length * 24];
		int k = 0;
		
		for (int i = 0; i < gbChars.length; i++) {
			
			char c = str.charAt(i);
			int idx = -1;
			
			// binary search for the glyph index of c
			if (charIndex.length != 0) {
				// Needs charIndex sorted ascending; idx stays -1 when the range narrows to empty
				// without a match.
				int last = charIndex.length - 1;
				int first = 0;
				int mid = (last + first) / 2;

				while (first <= last) {
					if (c == charIndex[mid]) {
						idx = mid;
						break;
					}
					if (c > charIndex[mid]) {
						first = mid+1;
					}
					if (c < charIndex[mid]) {
						last = mid-1;
					}
					mid = (first+last) / 2;
				}
			}
			
			// A character without a glyph stays blank.
			int pos = idx * 24;
			if (idx != -1) {
				System.arraycopy(fontData, pos, line, i * 24, 24);
			}
		}
		int count = 0;
		int column = 0;
		// x is the right edge: two characters drawn at x=100 start at 76, each 12 pixels wide.
		x = x - 12 * str.length();
		// each glyph has 12 rows of two bytes: 8 pixels, then 4 pixels
		while (count < line.length) {
			// k moves two bytes per row and i counts rows, so one pass of the outer loop draws one
			// character.
			int stop = k + 24;
			for (int i = 0; k < stop; i++, k += 2) {
				int n = line[k];
				for (int l = 0; l < 8; l++) {
					if ( (n & bitMasks[l]) == bitMasks[l]) {
						g.setColor(color);
						g.drawLine(x + l + 12*column, y + i, x + l + 1 + 12*column, y + i);
					}
				}
				n = line[k+1];
				// Only the top four bits of the second byte are read, giving columns 8 to 11.
				for (int l = 0; l < 4; l++) {
					if ( (n & bitMasks[l]) == bitMasks[l]) {
						g.setColor(color);
						g.drawLine(x + l + 8 + 12*column, y + i, x + l + 9 + 12*column, y + i);
					}
				}
			}
			count += 24;
			column++;
		}
	}
	
	private void loadFontData() {	
		InputStream is = null;
		// A size such as 240x320 becomes the folder /res/240_320/; a size without an x is used
		// unchanged.
		String res = AppConfig.screenSize;
		if(AppConfig.screenSize.indexOf("x") == -1)
			res = AppConfig.screenSize;
		else
			res = AppConfig.screenSize.substring(0, AppConfig.screenSize.indexOf("x"))+"_"+AppConfig.screenSize.substring(AppConfig.screenSize.indexOf("x")+1, AppConfig.screenSize.length());
		String path = "/res/" + res + "/" + gbFileName;
		String pathFontMap = "/res/" + res + "/" + fontMapFileName;
		try {
			is = getClass().getResourceAsStream(path);
			// Each buffer is sized from available() and filled by a single read call.
			fontData = new byte[is.available()];
			is.read(fontData);
			is.close();
			is = getClass().getResourceAsStream(pathFontMap);
			byte[] temp = new byte[is.available()];
			is.read(temp);
			is.close();
			charIndex = new int[temp.length / 4];
			int i;
			for (i = 0; i < charIndex.length; i++) {
				int tempPosition = i * 4;			
				// Four bytes per entry, least significant first: bytes 0x41,0,0,0 give 0x41.
				charIndex[i] = (temp[tempPosition] & 0xff) | 
				   (temp[tempPosition + 1] << 8 & 0xff00) |
				   (temp[tempPosition + 2] << 16 & 0xff0000) |
				   (temp[tempPosition + 3] << 24 & 0xff000000);
			}
		} catch (IOException e) {
			// The IOException is printed and not rethrown.
			e.printStackTrace();
		}
	}
	
	public static BitmapFont getInstance() {
		if (instance == null) {
			instance = new BitmapFont();
		}
		return instance;
	}
	
	private BitmapFont() {
		loadFontData();
	}
}
