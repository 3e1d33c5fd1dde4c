/*
 * Packs four strings into one byte array and rebuilds them from a stream as a fixed-order record.
 * toBytes writes the fields with writeUTF and read takes them back with readUTF in the same order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FourStringRecord {
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";

    public FourStringRecord(String _first, String _second, String _third,
	    String _fourth) {
	first = _first;
	second = _second;
	third = _third;
	fourth = _fourth;
    }

    public FourStringRecord() {
    }

    public final String getFirst() {
	return first;
    }

    public final String getSecond() {
	return second;
    }

    public final String getThird() {
	return third;
    }

    public final String getFourth() {
	return fourth;
    }

    public final byte[] toBytes() throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);

	// Each writeUTF emits a two-byte length and then the modified UTF-8 bytes, and this order must
	// match read.
	dos.writeUTF(first);
	dos.writeUTF(second);
	dos.writeUTF(third);
	dos.writeUTF(fourth);

	baos.close();
	dos.close();

	return baos.toByteArray();
    }

    public static FourStringRecord read(DataInputStream dis) {
	// ret stays null until all four reads succeed, so a stream that ends mid-record or any other
	// failure yields null.
	FourStringRecord ret = null;
	try {
	    String first = dis.readUTF();
	    String second = dis.readUTF();
	    String third = dis.readUTF();
	    String fourth = dis.readUTF();

	    ret = new FourStringRecord();
	    ret.first = first;
	    ret.second = second;
	    ret.third = third;
	    ret.fourth = fourth;

	    return ret;
	} catch (Exception e) {
	}
	return ret;
    }

    
}
