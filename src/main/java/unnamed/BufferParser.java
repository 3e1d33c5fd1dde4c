/*
 * Parses a char buffer once, when constructed. A header starting with '|' can copy a
 * length-prefixed block into extra or add 2 to flags. A walk over the records then adds 1 to flags
 * at the first '#'.
 */
package unnamed;

public final class BufferParser {
	char[] data;
    char[] extra;
    int flags;
    int version = -1;

    public BufferParser(int version, char[] data) {
    	this(data, data.length);
    	this.version = version;
    }

    private BufferParser(char[] data, int length) {
    	this.parse(data, length);
    }

    private void parse(char[] data, int length) {
    	this.data = data;
    	this.flags = 0;
    	this.extra = null;

    	if (data != null && length != 0) {
    		if (length >= 3 && data[0] == '|' &&  data[(short)data[2]] == 'E') {
    			if (length >= 6) {
    				char c = data[3];
    				if (c == 'A') {
    					this.extra = new char[data[4]];
    					System.arraycopy(data, 6, this.extra, 0, this.extra.length);
    				} else if (c == '^') {
    					this.flags |= 2;
    				}
    			}
    		}

    		// Steps three chars per record. An 'A' skips data[i+1] more, so a value of 4 moves i
    		// by 7; a '[' skips twice its value.
    		for (int i = 0; i < length; i += 3) {
    			switch (data[i]) {
    			case '#':
    				this.flags |= 1;
    				return;
    			default:
    				break;
    			case 'A':
    				i += data[i + 1];
    				break;
    			case '[':
    				i += data[i + 1] << 1;
    			}
    		}
    	}
    }
}
