/*
 * Wraps a DataInputStream so that reads never throw. Any failed read or short skip sets a sticky
 * end-of-stream flag, and the read returns a default value: false, 0 or an empty string. Callers
 * can read a whole run of fields and then check isEOF once to learn whether any of them failed.
 */
import java.io.DataInputStream;

public class PlatformResource {
	private DataInputStream din;
	/**
	 * Nothing here clears it, so once set it records that some earlier read or skip failed.
	 */
	private boolean eof;

	protected PlatformResource(DataInputStream din) {
		this.din = din;
	}

	public void close() {
		try {
			din.close();
		} catch (Exception e) {
		}
		// After this, any read throws inside its try and just sets the end-of-stream flag.
		din = null;
	}

	public boolean isEOF() {
		return eof;
	}

	public void skipBytes(int n) {
		try {
			// skipBytes may skip fewer bytes than asked, and that shortfall counts the same as a
			// failed read.
			if (din.skipBytes(n) < n)
				eof = true;
		} catch (Exception e) {
			eof = true;
		}
	}

	public boolean readBoolean() {
		try {
			return din.readBoolean();
		} catch (Exception e) {
			eof = true;
		}
		return false;
	}

	public byte readByte() {
		try {
			return din.readByte();
		} catch (Exception e) {
			eof = true;
		}
		return 0;
	}

	public int readUnsignedByte() {
		try {
			return din.readUnsignedByte();
		} catch (Exception e) {
			eof = true;
		}
		return 0;
	}

	public short readShort() {
		try {
			return din.readShort();
		} catch (Exception e) {
			eof = true;
		}
		return 0;
	}

	public int readUnsignedShort() {
		try {
			return din.readUnsignedShort();
		} catch (Exception e) {
			eof = true;
		}
		return 0;
	}

	public int readInt() {
		try {
			return din.readInt();
		} catch (Exception e) {
			eof = true;
		}
		return 0;
	}

	public long readLong() {
		try {
			return din.readLong();
		} catch (Exception e) {
			eof = true;
		}
		return 0;
	}

	public void readFully(byte[] b, int off, int len) {
		try {
			din.readFully(b, off, len);
		} catch (Exception e) {
			eof = true;
		}
	}

	public void readFully(byte[] b) {
		readFully(b, 0, b.length);
	}

	public String readUTF() {
		try {
			return din.readUTF();
		} catch (Exception e) {
			eof = true;
		}
		return "";
	}

	/**
	 * Only asks the runtime to collect garbage; nothing here waits for memory to be freed.
	 */
	public static void freeMem() {
		System.gc();
	}
}
