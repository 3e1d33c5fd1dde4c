/*
 * MIDlet that shows a text box and runs Jakarta Regexp on a fixed two-line string. It compiles a
 * pattern that matches a newline, reports whether a match exists, then replaces every newline and
 * shows the result.
 */
package test;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;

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
		RECompiler compiler = new RECompiler();
		RE r = new RE();
		try {
			r.setProgram(compiler.compile("\n"));
			String s = "xyzzyababba\nyyzabbbab123";
			if(r.match(s, 0)){
				textBox.setString("match ok.");
			} else {
				textBox.setString("match failed.");
			}
			// REPLACE_ALL swaps each newline for the literal text, giving
			// xyzzyababba=0D=0Ayyzabbbab123, which replaces the match message on screen.
			s = r.subst("xyzzyababba\nyyzabbbab123", "=0D=0A", RE.REPLACE_ALL);
			textBox.setString(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
