package unnamed;

import org.apache.regexp.RECompiler;

/**
 * Compiles a regular expression into the program that RegexMatcher runs.
 */
public final class LineEncoder extends RECompiler {
}
