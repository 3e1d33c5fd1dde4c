/*
 * Writes a debug message to standard output under a "Debug:" heading line, gated by
 * AppConfig.debugLevel.
 */
package unnamed;

import com.solriLin.AppConfig;

public final class ConsoleLog {

    public static void log(final String string) {
        // Prints only when debugLevel is exactly 1.
        if (AppConfig.debugLevel == 1) {
            System.out.println(new StringBuffer().append("Debug:\n").append(string).toString());
        }
    }
    
}
