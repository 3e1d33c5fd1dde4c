package test;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import unnamed.LineEncoder;
import unnamed.RegexMatcher;

public class test_regex extends MIDlet {
	private TextBox textBox;
	public test_regex() {
		textBox = new TextBox("aa", "Hello World!", 50000, 0);
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(textBox);
		LineEncoder line = new LineEncoder();
		RegexMatcher r = new RegexMatcher();
		try {
			r.setPattern(line.compile("\n"));
			String s = "xyzzyababba\nyyzabbbab123";
			if(r.matches(s, 0)){
				textBox.setString("match ok.");
			} else {
				textBox.setString("match failed.");
			}
			s = r.replace("xyzzyababba\nyyzabbbab123", "=0D=0A", 0);
			textBox.setString(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
