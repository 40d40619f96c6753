package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.MainFrame;

import util.comPort.PortSerial;

//klasa koja omogućuje komande za elementaran rad sa artiklima, normalni objekat 
//predstavlja artikal u prodavnici. On je sam za sebe, dok svojstva cijene i količine
//daje samo u datom momentu.
public class PLU_Wrapper {
	/**
	 * metoda vrši prodaju odredjenog artikla
	 * @param barCode ako je saleByCode true onda je to kod artikla ako ne onda je bar kod
	 * @param kolicina
	 * @param saleByCode
	 * @throws Exception
	 */
	public static void prodaj(long barCode, int kolicina, boolean saleByCode) 
		throws Exception{
		// With MainFrame.PRINTER set, the sale always goes by article code with 0x30 and an int
		// code; otherwise barCode is sent as a long with 0x31.
		if (MainFrame.PRINTER)
			saleByCode = true;
		
		PortSerial ps = PortSerial.getInstance();
		Command cmd = Command.instance;
		
		// Command.instance is shared by all these methods, so it is reset before each frame is
		// built.
		cmd.reset();
		
		if (saleByCode){
			cmd.setCmd(Command.SELL_ARTICLE_BY_CODE);
			cmd.addInt((int)barCode);
		}else{
			cmd.setCmd(Command.SELL_ARTICLE_BY_BARCODE); 
			cmd.addLong(barCode);
		}
		cmd.addInt(kolicina);
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		// An error is recorded only when the reply command is none of 0x30, 0x31 or 0x80 and the
		// status byte is nonzero.
		if (command != Command.SELL_ARTICLE_BY_CODE)
			if (command != Command.SELL_ARTICLE_BY_BARCODE)
				if (command != Command.OK)
					if (bez != 0x00){
						CommandsErrors.instanceMain.setError(bez);

					}
	}
	
	public static void prodajKaoP2DS(long barCode, int kolicina, boolean saleByCode) throws Exception{
		//accepts quantity of amount with 3 decimals
		//actually program thas isn't setled to send amount of quantity, 
		//so it was changed to send just amount , and that is quantity
		int br = checkAmount(kolicina);
		boolean posalji = false;
		PortSerial ps = PortSerial.getInstance();
		Command cmd = Command.instance;
		// The sale is split only when checkAmount counts more than 4 digits, so 12345 goes as
		// 12000 then 345, while 1234 goes in one frame.
		if (br > 4){
			for (int i = 0; i < 2; i++){
				// why that
				// because fiscal printer doesn't take amount, take qantitiy and divides with 1000
				// so because of that, if quantity is 1500 fiscal printer will propose print 
				// quantity 1.500 , and will give price of item divided by 1000,,, for that we have
				// two cmd , one will sent item as whole value(multiplied with 1000
				// and second quantity witch is amount in original value
				// we do that just if user wants(accidentil in most cases) to sent quantity with more 2 decimals
				if (MainFrame.PRINTER)
					saleByCode = true;
				cmd.reset();
				
				if (saleByCode){
					cmd.setCmd(Command.SELL_ARTICLE_BY_CODE);
					cmd.addInt((int)barCode);
				}else{
					cmd.setCmd(Command.SELL_ARTICLE_BY_BARCODE); 
					cmd.addLong(barCode);
				}
				if (!posalji){
					// The first pass sends the whole thousands and the second pass sends the
					// remainder, because the loop runs exactly twice.
					cmd.addInt((kolicina/1000)*1000);
					posalji = true;
				}else{
					cmd.addInt(kolicina%1000);
				}
				
				ps.sendFrame(cmd);
				ps.receiveFrame(cmd);
				int bez = cmd.getArray()[0] & 0xFF;
				int command = cmd.getCmd();
				if (command != Command.SELL_ARTICLE_BY_CODE)
					if (command != Command.SELL_ARTICLE_BY_BARCODE)
						if (command != Command.OK)
							if (bez != 0x00){
								CommandsErrors.instanceMain.setError(bez);

							}
			}
		}else{
			if (MainFrame.PRINTER)
				saleByCode = true;
			cmd.reset();
			
			if (saleByCode){
				cmd.setCmd(Command.SELL_ARTICLE_BY_CODE);
				cmd.addInt((int)barCode);
			}else{
				cmd.setCmd(Command.SELL_ARTICLE_BY_BARCODE); 
				cmd.addLong(barCode);
			}
			cmd.addInt((kolicina));
			
			ps.sendFrame(cmd);
			ps.receiveFrame(cmd);
			int bez = cmd.getArray()[0] & 0xFF;
			int command = cmd.getCmd();
			if (command != Command.SELL_ARTICLE_BY_CODE)
				if (command != Command.SELL_ARTICLE_BY_BARCODE)
					if (command != Command.OK)
						if (bez != 0x00){
							CommandsErrors.instanceMain.setError(bez);

						}
		}
		
	}
	
	/**
	 * Counts the integer digits plus the significant decimal digits of a quantity given in
	 * thousandths. It returns 0 when kolicina%1000 is not positive, which covers zero and negative
	 * quantities. For 1500, the trailing zeros of 500 drop two decimals, giving 1 + (3 - 2) = 2.
	 */
	public static int checkAmount(int kolicina){
		int j, jot;
		int decbr = 0;//decimals 
		int br = 0;// so that you knew ho many cells are through whoul you go
		int cbr = 1;//numbers before decimals including those after decimals
		int pom = kolicina;// for check if we will need to divide
		jot = pom/1000;
		if (kolicina%1000 > 0){
			pom = pom%1000;
			// This loop ends because pom is between 1 and 999 here.
			while(pom%10 == 0){
				pom = pom/10;
				kolicina = kolicina/10;
				decbr++;
			}
			if (jot > 0){
				j = jot;
				while(j/10 > 0){
					j = j/10;
					cbr++;
				}
			}
			br = cbr + (3 - decbr);
			return br;
		}else 
			return br;
	}
	
	
	/**
	 * metoda vrši placanje u odredjenom tipu novca
	 * @param tip (tip novca predstavlja broj 0-59 ako je pozitivno to znaci 
	 * zonu stranog novca, ako je negativno (1-59) to znacida treba podjeliti sa 10 da se dobije broj
	 *  kursnog racuna u kasi)
	 * @param value ako je tip novca negativno ovo predstavlja ustvari količinu novca
	 * ako je tip novca konvertovano pozitivno onda je to iznos u odredjenom stranom novcu
	 * @throws Exception
	 */
	public static void plati(int tip, long value) throws Exception{
		Command cmd = Command.instance;
		
		cmd.reset();
		
		cmd.setCmd(Command.PAY_ITEM);
		// The value goes before the one-byte tip in the frame.
		cmd.addLong(value);
		cmd.addByte(tip);
	
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.PAY_ITEM)
			if (command != Command.OK)
				if (bez != 0x00){
					CommandsErrors.instanceMain.setError(bez);

				}
	}
	
	
	public static void stornoLast() throws Exception {

		Command cmd = Command.instance;
		
		cmd.reset();
		
		cmd.setCmd(Command.STORNO_CODE);
		
		// The layout matches stornoArticle, with the code first and then the quantity.
		cmd.addInt(0);
		cmd.addInt(100);
		
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.STORNO_CODE)
			if (command != Command.OK)
				if (bez != 0x00){
					CommandsErrors.instanceMain.setError(bez);

				}
	}
	
	
	public static void stornoArticle(int code) throws Exception {

		Command cmd = Command.instance;
		
		cmd.reset();
		
		cmd.setCmd(Command.STORNO_CODE);
		
		cmd.addInt(code);
		cmd.addInt(0);
		
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.STORNO_CODE)
			if (command != Command.OK)
				if (bez != 0x00){
					CommandsErrors.instanceMain.setError(bez);

				}
	}
	
	/**
	 * metoda vrši storniranje odredjenog artikla
	 * @param code ako je byCode = true ovo je ustvari kod artikla, ako je false ovo je barkod
	 * @param byCode
	 * @throws Exception
	 */
	public static void stornoArticle(long code, int kolicina, boolean byCode) throws Exception{
		
		if (MainFrame.PRINTER)
			byCode = true;
		
		// The 0x32 frame carries only an int article code, so a barcode is first resolved to its
		// code through PLU.
		if (!byCode){
			PLU pomPLU = new PLU(); 
			pomPLU.readFromCR_BARCode(code);
			code = pomPLU.code;
		}
		

		Command cmd = Command.instance;
		
		cmd.reset();
		
		cmd.setCmd(Command.STORNO_CODE);
		
		cmd.addInt((int)code);
		cmd.addInt(kolicina);
		
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.STORNO_CODE)
			if (command != Command.OK)
				if (bez != 0x00){
					CommandsErrors.instanceMain.setError(bez);

				}
	}
	
	
	public static void stornoBILL() throws Exception{
		Command cmd = Command.instance;
		
		cmd.reset();
		
		cmd.setCmd(Command.STORNO_CODE);
		
		cmd.addInt(0xFFFF);
		cmd.addInt(1000);
		
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		if (command != Command.STORNO_CODE)
			if (command != Command.OK)
				if (bez != 0x00){
					CommandsErrors.instanceMain.setError(bez);

				}
	}
	
	public static long getDiference() throws Exception{
		Command cmd = Command.instance;
		PortSerial ps = PortSerial.getInstance();
		cmd.reset();
	
		cmd.setCmd(Command.BILL_STATE);
		ps.sendFrame(cmd);
		ps.receiveFrame(cmd);
		int bez = cmd.getArray()[0] & 0xFF;
		int command = cmd.getCmd();
		// Unlike the other commands, a 0x80 reply is not exempted here.
		if (command != Command.BILL_STATE)
			if (bez != 0x00){
				CommandsErrors.instanceMain.setError(bez);

			}
		// The amount left to pay, the long at offset 8, is returned even when an error was recorded.
		return cmd.getLong(8);
	}
	
	
	
}
