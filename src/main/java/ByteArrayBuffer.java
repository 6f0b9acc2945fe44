/**
 * Reads and writes big-endian integers and length-prefixed modified UTF-8 strings over a
 * caller-supplied byte array, using one cursor for both directions. set must run first to attach
 * the array, starting position and limit; every read and write then advances pos by the bytes it
 * touches. limit is consulted only by isEOF, while reads and writes index the array directly.
 */
public class ByteArrayBuffer 
{
    private int pos;
    private int limit;
    private byte[] array;
    
    public void set(byte[] array, int pos, int limit)
    {
        this.array = array;
        this.pos = pos;
        this.limit = limit;
    }
    
    public int getPosition()
    {
        return pos;
    }
    
    /**
     * True only when pos equals limit exactly; a skip or read that passes limit leaves it false.
     */
    public boolean isEOF()
    {
        return limit == pos;
    }
    
    public void skip(int n)
    {
        pos += n;
    }
    
    public boolean readBoolean()
    {
        return readByte() != 0;
    }
    
    public byte readByte()
    {
        return array[pos++];
    }
    
    public int readUnsignedByte()
    {
        return array[pos++] & 0xFF;
    }
    
    /**
     * The cast sign-extends: bytes 0xFF 0xFE give -2 here, while readUnsignedShort gives 65534.
     */
    public short readShort()
    {
        return (short) ((readUnsignedByte() << 8) | (readUnsignedByte() << 0));
    }
    
    public int readUnsignedShort()
    {
        return (readUnsignedByte() << 8) | (readUnsignedByte() << 0);
    }
    
    public int readInt()
    {
        return (readUnsignedByte() << 24)
             | (readUnsignedByte() << 16)
             | (readUnsignedByte() <<  8)
             | (readUnsignedByte() <<  0)
             ;
    }
    
    public long readLong()
    {
        return((long) readUnsignedByte()) << 56
            | ((long) readUnsignedByte()) << 48
            | ((long) readUnsignedByte()) << 40
            | ((long) readUnsignedByte()) << 32
            | ((long) readUnsignedByte()) << 24
            | ((long) readUnsignedByte()) << 16
            | ((long) readUnsignedByte()) << 8
            | ((long) readUnsignedByte()) << 0;
    }
    
    public String readString()
    {
		// The prefix counts encoded bytes, not characters; zero yields an empty string without
		// touching the data.
		final int n = readUnsignedShort();
		if (n == 0)
			return "";
		final int end = pos + n;
		int p = pos;
		int size = 0;
		
		// first pass: count the characters encoded in the modified UTF-8 data
		while (p < end)
		{
			size++;
			// A high nibble of 12 or 13 marks a two-byte sequence and 14 a three-byte one; every
			// other lead byte counts as a single byte.
			switch ((array[p++] & 0xFF) >> 4)
			{
				case 12:
				case 13:
					p++;
					break;
				case 14:
					p += 2;
					break;
			}
		}
		
		final char[] chars = new char[size];
		size = 0;
		
		while (pos < end)
		{
			final int c = array[pos++] & 0xFF;
			switch (c >> 4)
			{
			case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
				chars[size++] = (char)c;
				break;
			
			case 12: case 13:
				final byte c2 = array[pos++];
				// For example bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9, the character é.
				chars[size++] = (char)(((c & 0x1F) << 6) | (c2 & 0x3F));
				break;
			
			case 14:
				final byte d2 = array[pos++];
				final byte d3 = array[pos++];
				chars[size++] = (char)(((c & 0xF) << 12) |
					((d2 & 0x3F) << 6) | ((d3 & 0x3F) << 0));
				break;
			}
		}
		
		return new String(chars);
    }
    
    public void read(byte[] b, int off, int len)
    {
        Platform.arraycopy(array, pos, b, off, len);
        pos += len;
    }
    
    public void writeBoolean(boolean v)
    {
        writeByte(v ? 1 : 0);
    }
    
    public void writeByte(int v)
    {
        array[pos++] = (byte) v;
    }
    
    public void writeShort(int v)
    {
        // Writes the high byte first, matching the order readShort and readUnsignedShort expect.
        array[pos++] = (byte) ((v >>> 8) & 0xFF);
        array[pos++] = (byte) ((v >>> 0) & 0xFF);
    }
    
    public void writeInt(int v)
    {
        array[pos++] = (byte) ((v >>> 24) & 0xFF);
        array[pos++] = (byte) ((v >>> 16) & 0xFF);
        array[pos++] = (byte) ((v >>>  8) & 0xFF);
        array[pos++] = (byte) ((v >>>  0) & 0xFF);
    }
    
    public void writeLong(long v)
    {
        array[pos++] = (byte) ((v >>> 56) & 0xFF);
        array[pos++] = (byte) ((v >>> 48) & 0xFF);
        array[pos++] = (byte) ((v >>> 40) & 0xFF);
        array[pos++] = (byte) ((v >>> 32) & 0xFF);
        array[pos++] = (byte) ((v >>> 24) & 0xFF);
        array[pos++] = (byte) ((v >>> 16) & 0xFF);
        array[pos++] = (byte) ((v >>>  8) & 0xFF);
        array[pos++] = (byte) ((v >>>  0) & 0xFF);
    }
    
    public void writeString(final String s)
    {
    	// A null string is written as length 0, which readString turns back into an empty string
    	// rather than null.
    	if (s == null)
		{
    		writeShort(0);
    		return;
		}
		final int len = s.length();
		int size = 0;
		
		// first pass: compute the length of the modified UTF-8 encoding
		for (int i = 0 ; i < len; i++)
		{
			char c = s.charAt(i);
			// Char 0 takes the two-byte form below, so it is written as 0xC0 0x80 and the output
			// holds no zero byte.
			if ((c >= 0x0001) && (c <= 0x007F))
			{
				size++;
			}
			else if ((c == 0) || ((c >= 0x0080) && (c <= 0x07FF)))
			{
				size += 2;
			}
			else
			{
				size += 3;
			}
		}
		
		// writeShort keeps only the low 16 bits of size, so the prefix records sizes up to 65535.
		writeShort(size);
		
		for (int i = 0 ; i < len; i++)
		{
			char c = s.charAt(i);
			if ((c >= 0x0001) && (c <= 0x007F))
			{
				array[pos++] = (byte)c;
			}
			else if ((c == 0) || ((c >= 0x0080) && (c <= 0x07FF)))
			{
				array[pos++] = (byte)(0xC0 | (0x1F & (c >> 6)));
				array[pos++] = (byte)(0x80 | (0x3F & c));
			}
			else
			{
				// For example U+20AC is written as 0xE2 0x82 0xAC: 0x2 from the top four bits,
				// then 0x02 and 0x2C in six-bit groups.
				array[pos++] = (byte)(0xE0 | (0x0F & (c >> 12)));
				array[pos++] = (byte)(0x80 | (0x3F & (c >> 6)));
				array[pos++] = (byte)(0x80 | (0x3F & c));
			}
		}
    }
    
    public void write(byte[] b, int off, int len)
    {
        Platform.arraycopy(b, off, array, pos, len);
        pos += len;
    }
}
