/**
 * Gives a disabled debugging facade: every switch is false, the mask is zero, and each method
 * either does nothing or returns a fixed value, so calls made through it produce no output. The
 * int constants are distinct single bits, so categories can be combined with bitwise OR into one
 * msk argument.
 */
public final class ADebug extends Debug
{
	public static final  	boolean LOG = false;
	public static final  	boolean ASSERT = false;
	public static final  	boolean DBG_GRAPHICH = false;
	public static final  	boolean DBG  = false;
	public static final  	boolean DBG_CONSOLE = false;
	public static final  	boolean DBG_INTERUPT = false;
	public static final  	boolean DBG_RING = false;
	public static final 	int WAP      = 0x00000010;
	public static final 	int TXT      = 0x00000020;
	public static final 	int GINIT    = 0x00000040;
	public static final 	int GRAPHICS = 0x00000080;
	public static final 	int KEY      = 0x00000100;
	public static final 	int PROFILE  = 0x00000200;
	public static final 	int WINER    = 0x00000400;
	public static final 	int AI0      = 0x00000800;
	public static final 	int AI1      = 0x00001000;
	public static final 	int AI2      = 0x00002000;
	public static final 	int MSG      = 0x00004000;
	public static final 	int DEBUG    = 0x00008000;
	public static final 	int RMS		 = 0x00010000;
	public static final 	int LANG 	 = 0x00020000;
	public static final 	int CHEAT 	 = 0x00040000;
	private final static  int MASK = 0;
	
	/**
	 * Ignores msk and always returns false, so any output guarded by this check is skipped.
	 */
	public static final boolean isEnable(int msk)
	{
		return false;
	}
	
	public static int currentFrame() 
	{
		return 0;
	}
	
	public static final void update()
	{
	}

	public static final void println(int msk, String sout)
	{
	}
	
	public static final void print(int msk, String sout)
	{
	}
	
	public static final void println(String sout)
	{
	}

	public static final void print(String sout)
	{
	}

	private static final void outline(final String sout)
	{
	}
    
    public static final String cTimeHMS() 
    {
    	return "T";
    }
    
    public static final String cTimeMSX() 
    {
    	return "T";
    }
	
	/**
	 * Returns the decimal text of the value; for example 0x10 gives "16".
	 */
	public static final String hexToDec ( int hex)
	{
		return hex + "";
	}
}
