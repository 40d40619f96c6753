/*
 * Builds and reads binary command frames in a fixed 1024-byte buffer. A caller calls reset to
 * rewind pos, sets cmd and len, and appends bytes or little-endian shorts, ints and longs, each
 * write advancing pos. The get methods then read values back at given offsets, and most of them
 * refuse reads that run past pos. The class load creates exactly four shared instances and marks
 * bigInstance as big. Code that uses the same instance shares its buffer and position, so a frame
 * must be built and read before another user resets it.
 */
package cashRegister;

public class Command {

	/**
	 * One exception object is created when the class loads and is thrown by getInt, getShort and
	 * getLong on every out-of-range read, so its stack trace points at class initialisation rather
	 * than at the failing call.
	 */
	private static final ArrayIndexOutOfBoundsException arrExc =  new ArrayIndexOutOfBoundsException("Command arrey index out of range");
	
	/**
	 * Every command reuses this buffer; writing past index 1023 throws the JVM's own
	 * ArrayIndexOutOfBoundsException, not arrExc.
	 */
	private byte[] array = new byte[1024];
	
	private int cmd,len;
	/**
	 * Next write index and the read limit for the checked get methods; it is package-private, so
	 * classes in cashRegister can move it without calling reset.
	 */
	int pos;
	public boolean bigCommand=false;
	
	public static final int PARAM_PROGRAM=110;
	public static final int PARAM_READ=111;
	public static final int PRINT_SETTINGS=112;
	
	/**
	 * Values repeat across the constant groups, e.g. 1 is PARAM_PC_SPEED, DISPLAY_MENU and
	 * TIME_SET, and 21 is both RESET_SALE and HEADER_DELETE_RAW, so a number alone does not say
	 * which constant was meant.
	 */
	public static final int PARAM_PC_SPEED=1;
	public static final int PARAM_BAR_CODE_SPEED=2;
	public static final int PARAM_REST_ADJUSTEMENT=3;

	public static final int OFFSET_PRINTER_BLACK=0;
	public static final int OFFSET_PRINTER_SPEED=3;
	public static final int OFFSET_PRINTER_FOOTPRINT=6;
	public static final int OFFSET_PICTURE=12;
	public static final int OFFSET_ADVERTISEMENT=9;
	public static final int OFFSET_KEYBOARD_SOUND=10;
	public static final int OFFSET_CASHIER=11;
	
	public static final int ERROR=127;
	public static final int OK=128;
	
	public static final int READ_ARTICLE_BARCODE_POS=243;
	
	public static final int ARTICLE_CHANGE_PRICE_LONG=11;
	public static final int ARTICLE_READ_BY_BARCODE = 10;
	public static final int ARTICLE_PROGRAM = 12;
	public static final int ARTICLE_DEL_BY_CODE = 13;
	public static final int ARTICLE_DEL_ALL = 14;
	public static final int ARTICLE_CHANGE_PRICE = 15;
	public static final int ARTICLE_PROGRAMM_OLD_SOLD = 16;
	public static final int ARTICLE_RESET_SOLD_NO_PRINT= 17;
	public static final int ARTICLE_DEL_BY_BARCODE= 18;
	public static final int ARTICLE_READ_FIRST_NEXT_CODE=19;
	
	public static final int SELL_ARTICLE_BY_CODE = 48;
	public static final int SELL_ARTICLE_BY_BARCODE = 49;
	public static final int STORNO_CODE = 50;
	public static final int PAY_ITEM = 51;
	
	public static final int RESET_SALE = 21;
	
	public static final int HEADER_PROGRAM_RAW = 20;
	public static final int HEADER_DELETE_RAW = 21;
	
	public static final int ADVERTISEMENT_PROGRAM_RAW = 22;
	public static final int ADVERTISEMENT_DELETE_RAW = 23;
	
	public static final int HEADER_PRINT = 24;
	public static final int ADVERTISEMENT_PRINT = 25;
	public static final int ROW_PRINT = 26;
	public static final int ARTICLE_READ_SOLD_NO_DEFINITION = 27;
	public static final int ARTICLE_READ_SOLD= 29;
	
	public static final int SHOW_ON_DISPLAY = 33;
	public static final int MEASURES_READ = 61;
	public static final int MEASURES_PROGRAMM = 62;
	
	public static final int JOURNAL_TEST = 73;
	public static final int JOURNAL_RESET = 74;
	public static final int JOURNAL_READ = 75;
	
	public static final int DEPERTMANT_RESET = 35;
	public static final int DEPERTMANT_PROGRAMM = 36;
	public static final int DEPERTMANT_READ = 37;
	
	public static final int CASHIERS_READ = 38;
	public static final int CASHIERS_PROGRAMM = 40;
	public static final int CASHIERS_RESETS = 41;
	public static final int CASHIERS_LOGIN = 42;
	
	public static final int PICTURE_PROGRAMM = 43;
	public static final int PICTURE_VERIFY = 44;
	public static final int PICTURE_PRINT_ALL = 45;
	public static final int PICTURE_RESET = 46;
	public static final int PICTURE_INFO = 47;
	
	public static final int CASHIERS_PRINT = 53;
	public static final int TEST_STATE = 55;
	public static final int BILL_STATE = 56;
	public static final int BILL_ITEM = 57;
	
	public static final int DAILY_STATE = 86;
	public static final int FISCAL_DAILY_REPORT = 88;
	public static final int FISCAL_DAILY_STATE = 89;
	public static final int FISCAL_PERIODIC = 90;
	public static final int FISCAL_ASCII_DAILY = 91;
	public static final int FISCAL_ASCII_RESET = 92;
	public static final int FISCAL_ASCII_VATS = 93;
	
	public static final int UNLOCK_SIM = 95;
	public static final int READ_MODEM_DATA = 96;
	public static final int CONNECTION_TEST = 101;
	public static final int CONNECTION_BAUD_RATE = 102;
	public static final int GPRS_PROGRAMM = 103;
	public static final int GPRS_READ = 104;
	public static final int GPRS_RESET_COMMAND = 64;
	
	public static final int VATS_PROGRAMM = 31;
	public static final int VATS_READ = 32;
	public static final int PROGRAMM_FILES = 0;

	public static final int PRINTER_WORDS = 2;
	public static final int DISPLAY_MESSAGES = 3;
	public static final int DISPLAY_MENU = 1;
	public static final int DISPLAY_MENU_TABLE = 4;
	public static final int DISPLAY_VALIDATE = 5;
	public static final int RESET_PROGRAMM = 222;
	public static final int TEST_DAILY = 224;
	
	public static final int TIME_SET = 1;
	public static final int TIME_GET = 2;
	public static final int FISCAL_GET_FISCAL_DATA = 3;
	public static final int FISCAL_FISCALIZATION = 4;
	public static final int FISCAL_RESET = 5;
	public static final int FISCAL_PROGRAMM_PIB = 7;
	public static final int FISCAL_READ_MEMORY = 8;
	public static final int FISCAL_RAM_READ = 9;
	
	public static final int FLASH_MEMORY_READ = 76;
	public static final int UPDATE_SOFTWARE = 66;
	public static final int START_SOFTWARE = 67;
	public static final int RESET_BUS_TABLE = 68;
	
	/**
	 * The constructor is private, so these four are the only instances; any code that uses the
	 * same one shares its buffer, pos, cmd and len.
	 */
	public static final Command instance = new Command();
	public static final Command testInstance = new Command();
	public static final Command userInstance = new Command();
	public static final Command bigInstance = new Command();
	
	/**
	 * Static initialisers run in textual order, so bigInstance is already assigned when this block
	 * runs.
	 */
	static
		{
		bigInstance.setBigCommand();
		}

	private Command() {
	}

	public void reset()
		{
		// Only pos rewinds; old bytes stay in the buffer, and cmd, len and bigCommand keep their
		// values.
		pos=0;
		}

	public void setBigCommand()
		{
		bigCommand=true;
		}
	
	public void setCmd(int cmd)
		{
		this.cmd = cmd;
		}

	public int getCmd()
		{
		return cmd;
		}

	public byte[] getArray()
		{
		return array;
		}

	/**
	 * pos grows by len whatever start is, so it marks the end of the copied bytes only when start
	 * equals the old pos; e.g. after reset, setToArray(src, 0, 10) fills indexes 0..9 and leaves
	 * pos at 10.
	 */
	public void setToArray(byte[] src, int offset, int len,int start)
		{
		System.arraycopy(src, offset, array, start, len);
		pos+=len;
		}
	
	public void setToArray(byte[] src, int offset, int len)
		{
		setToArray(src, offset, len,0);
		}
	
	public void addByte(int value)
	{
	// Only the low 8 bits are kept, so addByte(0x1FF) stores 0xFF.
	array[pos++]=(byte) value;
	}
	
	public void addToArray(byte[] arr, int offset, int len)
		{
		System.arraycopy(arr, offset, array, pos, len);
		pos+=len;
		}

	public final int getLength()
		{
		// len is whatever setLength last stored; the add methods never update it, so it can differ
		// from getPos.
		return len;
		}
	
	public final int getPos()
		{
		return pos;
		}

	// multi-byte values are stored little-endian
	public void addInt(int value)
		{
		// Least significant byte first: addInt(0x12345678) writes 78 56 34 12 and advances pos by
		// 4.
		for(int i=0;i<4;i++){
			array[pos++]=(byte) value;
			value>>=8;
		}
		}

	public void addShort(int value)
	{
	for(int i=0;i<2;i++){
		array[pos++]=(byte) value;
		value>>=8;
	}
	}
	
	public void setLength(int value)
	{
	len = value;
	}
	
	public void addLong(long value)
		{
		for(int i=0;i<8;i++){
			array[pos++]=(byte) value;
			value>>=8;
		}
		}
	
	public void addLong(long value,int nn)
		{
		// Writes only the low nn bytes; e.g. addLong(v, 5) stores bytes 0..4 of v and advances pos
		// by 5.
		for(int i=0;i<nn;i++){
			array[pos++]=(byte) value;
			value>>=8;
		}
		}
	
	public int getInt(int poss)
		{
		// The read must end at or before pos: with pos = 6, getInt(2) reads bytes 2..5, while
		// getInt(3) throws arrExc.
		if(poss>pos||poss+4>pos)
			throw arrExc;
			
		int k = array[poss++]&0xff;
		k = k | (array[poss++]&0xff) << 8;
		k = k | (array[poss++]&0xff) << 16;
		// The fourth byte fills bits 24..31, so a stored 0xFF there gives a negative int.
		k = k | (array[poss++]&0xff) << 24;
		return k;
		}
	
	public int getByte(int poss)
		{
		// Checks nothing against pos, so it can return bytes beyond the written data; the mask
		// gives a value from 0 to 255.
		return array[poss]&0XFF;
		}
	
	public int getShort(int poss)
		{
		if(poss>=pos||poss+2>pos)
			throw arrExc;
			
		// Both bytes are masked, so the result is always 0..65535 and never sign-extended.
		int k = array[poss++]&0xff;
		k = k | (array[poss++]&0xff) << 8;
		return k;
		}
	
	public long getLong(int poss)
		{
		return getLong(poss, 8);
		}
	
	public  long getLong(int poss, int kk)
		{
		if(poss>=pos||poss+kk>pos)
			throw arrExc;
		
		long t=0;
		for(int i=0;i<kk;i++)
			{
			// Each byte is masked before shifting, so the result is zero-extended: kk = 2 over
			// bytes FF FF gives 65535, and only kk = 8 can yield a negative long.
			long m = array[poss++]&0xff;
			m <<= (i << 3);
			t |= m;
			}
		return t;
		}
	}
