/*
 * Turns one vCard-style text block into a String array: the contact name first, then alternating
 * type labels and values for each phone and email line. The text is split into lines with any '\r'
 * before a '\n' dropped, and each line except the first and last is matched against fixed property
 * prefixes. A later name line replaces an earlier one, while phone and email pairs stay in line
 * order. An empty or missing name becomes a fixed placeholder, so the result always has at least
 * one element.
 */
package unnamed;

import java.util.Vector;

public final class VCardParser
{
    public static String[] parse(String text)
    {
        String names = null;

        String[] contactInfoTemp = (String[]) null;

        String numLine = null;
        String prefLine = null;

        int i = -1;
        int icount = 0;

        // One slot per line: there are never more lines than characters plus the forced newline.
        String[] lineArray = new String[text.length() + 1];

        Vector resultVector = new Vector();

        // Lines are cut only at '\n', so without this the last line would be lost.
        if (!text.endsWith("\n")) {
            text = text + "\n";
        }

        int size = text.length();

        for (int i2 = 0; i2 < size; i2++) {
            String tmp = text.substring(i2, i2 + 1);

            if (tmp.compareTo("\n") == 0) {
                int t = i;
                i = i2;
                // i starts at -1, so the first line begins at index 0. A '\r' before the '\n'
                // is dropped with it.
                lineArray[(icount++)] = text.substring(t + 1,
                        (i > t + 1 && text.charAt(i - 1) == '\r') ? i - 1 : i);
            }

        }

        // Skips the first and last lines, where a vCard's BEGIN and END lines sit; with fewer than
        // three lines nothing is examined.
        for (int i2 = 1; i2 < icount - 1; i2++) {
            // The "N:;" test must come before "N:", or the leading ';' would stay in the name. The
            // raw text after each prefix is kept as it is.
            if (lineArray[i2].startsWith("N:;")) {
                names = lineArray[i2].substring(3);
            }
            else if (lineArray[i2].startsWith("N:")) {
                names = lineArray[i2].substring(2);
            }
            else if (lineArray[i2]
                    .startsWith("N;CHARSET=UTF-8:;")) {
                names = lineArray[i2]
                        .substring("N;CHARSET=UTF-8:;".length());
            }
            else if ((lineArray[i2]
                    .startsWith("N;ENCODING=QUOTED-PRINTABLE:"))
                    && (!lineArray[i2]
                    .equals("N;ENCODING=QUOTED-PRINTABLE:"))) {
                names = lineArray[i2]
                        .substring("N;ENCODING=QUOTED-PRINTABLE:"
                                .length());
            }
            else if (lineArray[i2].startsWith("TEL;CELL:")) {
                numLine = lineArray[i2].substring("TEL;CELL:"
                        .length());

                if (numLine != null) {
                    resultVector.addElement("CELL");
                    resultVector.addElement(numLine);
                }
            }
            else if (lineArray[i2].startsWith("TEL:")) {
                numLine = lineArray[i2].substring("TEL:".length());

                if (numLine != null) {
                    resultVector.addElement("HOME");
                    resultVector.addElement(numLine);
                }
            }
            else if (lineArray[i2].startsWith("TEL;WORK:")) {
                numLine = lineArray[i2].substring("TEL;WORK:"
                        .length());

                if (numLine != null) {
                    resultVector.addElement("WORK");
                    resultVector.addElement(numLine);
                }
            }
            else if (lineArray[i2].startsWith("TEL;FAX:")) {
                numLine = lineArray[i2].substring("TEL;FAX:"
                        .length());

                if (numLine != null) {
                    resultVector.addElement("FAX");
                    resultVector.addElement(numLine);
                }
            }
            else if (lineArray[i2].startsWith("TEL;HOME:")) {
                numLine = lineArray[i2].substring("TEL;HOME:"
                        .length());

                if (numLine != null) {
                    resultVector.addElement("HOME");
                    resultVector.addElement(numLine);
                }
            }
            else if (lineArray[i2].startsWith("EMAIL:")) {
                prefLine = lineArray[i2].substring("EMAIL:"
                        .length());

                if (prefLine != null) {
                    resultVector.addElement("EMAIL");
                    resultVector.addElement(prefLine);
                }

            }

        }

        // Example: the lines BEGIN:VCARD, N:;Doe, TEL;CELL:555 and END:VCARD give {"Doe", "CELL",
        // "555"}, while empty text gives only the placeholder.
        if ((names == null) || (names.equals("")))
            resultVector.insertElementAt("无姓名", 0);
        else {
            resultVector.insertElementAt(names, 0);
        }

        contactInfoTemp = new String[resultVector.size()];
        resultVector.copyInto(contactInfoTemp);
        resultVector.removeAllElements();

        return contactInfoTemp;
    }
}
