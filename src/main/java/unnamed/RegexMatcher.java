package unnamed;

import org.apache.regexp.RE;
import org.apache.regexp.REProgram;

/**
 * Runs a program from LineEncoder. A replace flag of 0 substitutes every match.
 */
public final class RegexMatcher extends RE {

	public final void setPattern(REProgram program) {
		setProgram(program);
	}

	public final boolean matches(String text, int start) {
		return match(text, start);
	}

	public final String replace(String text, String substitution, int flags) {
		return subst(text, substitution, flags);
	}
}
