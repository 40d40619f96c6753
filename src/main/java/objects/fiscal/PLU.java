/*
 * Transfers article (PLU) records between static staging lists and a fiscal device over a serial
 * port. Callers fill the static vectors, then call the matching batch method. That method packs
 * records into a shared Command object, sends it with PortSerial and reads the reply. It reports
 * the reply's first byte through CommandsErrors when the reply's command differs from the request
 * and that byte is nonzero. Read methods parse replies into PLU objects collected in vec, which
 * the save methods render as XML text, and MainFrame.PRINTER switches to a shorter layout without
 * bar code and department. Some batches move entries into other vectors, so deleteAllByCode must
 * run before deleteAllByBarcode, and changeAllPrices or changeAllPricesBon before
 * changeAllPricesBarcode.
 */
package objects.fiscal;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.MainFrame;

import java.util.HashMap;
import java.util.Vector;

import objects.Settings;

import util.BufferByte;
import util.SysUtil;
import util.XML.XmlFileWriter;
import util.comPort.PortSerial;

public class PLU {
	private static final String empStr = "";
	public String desc = empStr;
	/**
	 * In the staging lists this field carries more than a bar code: in vecBon it holds an article
	 * code (up to 32000) or a bar code, with 0 and negatives marking storno actions, and in vecPay
	 * it holds the type 0 payment amount.
	 */
	public long barCode;
	public int code;
	public int cena;
	public byte poreskaStopa;
	public byte jedinicaMere;
	public byte odeljenje;
	/**
	 * Both are read from 6-byte device fields; in vecBon kolicina is the quantity to sell (zero or
	 * negative means storno), and in vecPay kolicina and prodato are the amounts for payment types
	 * 1 and 2.
	 */
	public long prodato;
	public long kolicina;
	/**
	 * Process-wide staging queues filled by callers and drained by the static batch methods;
	 * vecPriceBarcode and vecDelBarcode also receive entries moved there from vecPrice, vecBon and
	 * vecDelCode.
	 */
	public static Vector vecNew = new Vector();
	public static Vector vecDelCode = new Vector();
	public static Vector vecDelBarcode = new Vector();
	public static Vector vecPrice = new Vector();
	public static Vector vecPriceBarcode = new Vector();
	public static Vector vecBon = new Vector();
	public static Vector vecPay = new Vector();
	/**
	 * Output of readAllFromCR, readArticleFromCR and readAllSold, and input of the save methods;
	 * each read empties it first.
	 */
	public static Vector vec = new Vector();
	public Vector vecJSON = new Vector();
	public static HashMap hash = new HashMap();
	/**
	 * Request cursor for readArticleFromCR, overwritten with the code of the article it reads.
	 */
	public static int kod;
	public static final int EMPTY_CODE = -1;
	public static final long EMPTY_BAR_CODE = -1;

	/**
	 * Code and bar code start at -1, marking the record as not yet assigned.
	 */
	public PLU() {
		barCode = EMPTY_BAR_CODE;
		code = EMPTY_CODE;
	}

	/**
	 * Programs this one article through the small shared Command.instance frame, with the same
	 * field layout each record has inside programmAll but without a length prefix.
	 */
	public final void programmToCR() throws Exception {

		Command.instance.reset();
		Command.instance.setCmd(Command.ARTICLE_PROGRAM);

		Command instance = Command.instance;

		int t = desc.length();
		if (t > 34) {
			t = 34;

		}

		instance.addInt(code);
		if (!MainFrame.PRINTER)
			instance.addLong(barCode);
		SysUtil.formatForSend(desc, instance);
		if (!MainFrame.PRINTER)
			instance.addByte(odeljenje);

		// Packs unit of measure into the high nibble and tax rate into the low nibble, each cut to
		// 4 bits; unit 2 and tax rate 5 give 0x25.
		t = jedinicaMere;

		t &= 0x0F;
		t <<= 4;
		t |= poreskaStopa & 0x0F;

		instance.addByte(t);
		instance.addInt(cena);

		PortSerial port = PortSerial.getInstance();

		// The reply is read back into Command.instance, replacing the request contents.
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);

		int e = Command.instance.getArray()[0] & 0xFF;

		// An error is raised only when the reply's command code differs from the request and its
		// first data byte is nonzero; every other exchange in this class uses the same rule.
		if (Command.ARTICLE_PROGRAM != Command.instance.getCmd()) {
			if (e != 0) {
				CommandsErrors.instanceMain.setError(e);
			}
		}
	}

	/**
	 * Deletes the article named by this object's barCode field, one frame per call.
	 */
	public final void deleteFROMCR_barCode() throws Exception {

		Command.instance.reset();
		Command.instance.setCmd(Command.ARTICLE_DEL_BY_BARCODE);

		Command instance = Command.instance;

		instance.addLong(barCode);

		PortSerial port = PortSerial.getInstance();

		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);

		int e = Command.instance.getArray()[0] & 0xFF;

		if (Command.ARTICLE_DEL_BY_BARCODE != Command.instance.getCmd()) {
			if (e != 0) {
				CommandsErrors.instanceMain.setError(e);
			}
		}
	}

	/**
	 * Looks up an article by the bar code argument (not the field) and loads the reply into this
	 * object's fields.
	 */
	public final void readFromCR_BARCode(long barcode) throws Exception {

		Command.instance.reset();
		Command.instance.setCmd(Command.ARTICLE_READ_BY_BARCODE);

		Command instance = Command.instance;

		instance.addLong(barcode);

		PortSerial port = PortSerial.getInstance();

		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		int e = Command.instance.getArray()[0] & 0xFF;

		if (Command.ARTICLE_READ_BY_BARCODE != Command.instance.getCmd()) {
			if (e != 0) {
				CommandsErrors.instanceMain.setError(e);
			}
		}
		// dodeli parses Command.instance, so it must follow receiveFrame into that same object.
		dodeli();
	}

	/**
	 * Decodes the 64-byte read reply: unsigned 16-bit code at 0, bar code at 4, 34 description
	 * bytes at 12, sold and quantity as 6-byte values at 46 and 52, department at 58, packed
	 * unit/tax byte at 59, price at 60.
	 */
	private final void dodeli() {
		Command cmd = Command.instance;

		byte[] descBytes = new byte[34];

		// Zeroed before the OR steps below because the fields may still hold an earlier read.
		poreskaStopa = 0;
		jedinicaMere = 0;
		odeljenje = 0;

		code = cmd.getShort(0) & 0xFFFF;
		barCode = cmd.getLong(4, 8);
		System.arraycopy(cmd.getArray(), 12, descBytes, 0, descBytes.length);
		desc = SysUtil.formatForReceive(descBytes);

		// Masked to 48 bits and kept unsigned here, while readAllSold sign-extends the same
		// fields.
		prodato = cmd.getLong(46, 6) & 0xFFFFFFFFFFFFL;
		kolicina = cmd.getLong(52, 6) & 0xFFFFFFFFFFFFL;

		odeljenje |= (byte) cmd.getByte(58);

		jedinicaMere |= ((byte) cmd.getByte(59) & 0xf0) >> 4;
		poreskaStopa |= (byte) cmd.getByte(59) & 0x0f;

		cena = cmd.getInt(60);
	}

	/**
	 * Sends this object's code with the cena argument through Command.bigInstance; the cena field
	 * itself is left unchanged.
	 */
	public void changePriceByCode(int cena) throws Exception {

		Command instance = Command.bigInstance;

		instance.reset();
		instance.setCmd(Command.ARTICLE_CHANGE_PRICE_LONG);
		instance.addInt(code);
		instance.addInt(cena);

		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		Command reply = port.receiveFrame();
		int e = reply.getArray()[0] & 0xFF;
		if (Command.ARTICLE_CHANGE_PRICE_LONG != reply.getCmd()) {
			if (e != 0) {
				CommandsErrors.instanceMain.setError(e);
			}
		}
	}

	/**
	 * Sends vecPrice as code/price pairs, up to 60 per frame; entries with code 0 or below are
	 * moved to vecPriceBarcode for changeAllPricesBarcode instead.
	 */
	public static void changeAllPrices() throws Exception {
		if (vecPrice.size() <= 0)
			return;

		Command instance = Command.bigInstance;
		PLU plu;
		// i and t advance together over vecPrice; with 130 coded entries the frames carry 60, 60
		// and 10 pairs.
		for (int i = 0, t = 0, pos, count = vecPrice.size(); i < count;) {
			instance.reset();
			instance.setCmd(Command.ARTICLE_CHANGE_PRICE_LONG);
			pos = 0;
			while ((i < count) && (t >= 0) && (t < vecPrice.size())) {
				plu = (PLU) vecPrice.elementAt(t);
				if (plu.code <= 0) {
					vecPriceBarcode.add(plu);
					i++;
					t++;
					continue;
				}
				instance.addInt(plu.code);
				instance.addInt(plu.cena);
				i++;
				t++;
				if (++pos == 60) {
					break;
				}
			}
			// The inner loop ends with pos 0 only after consuming the rest of the list, so nothing
			// is left to send.
			if (pos == 0) {
				break;
			}
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			Command reply = port.receiveFrame();
			int e = reply.getArray()[0] & 0xFF;
			if (Command.ARTICLE_CHANGE_PRICE_LONG != reply.getCmd()) {
				if (e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
		}
	}

	/**
	 * For each moved entry whose bar code, price and quantity are all positive, reads the article
	 * from the device to learn its code, then changes the price by that code; does nothing in
	 * PRINTER mode.
	 */
	public static void changeAllPricesBarcode() throws Exception {
		if (MainFrame.PRINTER)
			return;

		if (vecPriceBarcode.size() <= 0)
			return;
		PLU plu;
		for (int j = 0; j < vecPriceBarcode.size(); j++) {
			plu = (PLU) vecPriceBarcode.elementAt(j);
			// Entries with zero or negative quantity are skipped, including ones moved here by
			// changeAllPrices whose kolicina was never set.
			if ((plu.barCode > 0) && (plu.cena > 0) && (plu.kolicina > 0)) {

				PLU pomPLU = new PLU();
				pomPLU.readFromCR_BARCode(plu.barCode);
				pomPLU.changePriceByCode(plu.cena);
			}
		}
	}

	/**
	 * Before selling vecBon, sets each entry's price in batches of 60 pairs, taking the code from
	 * barCode. A code already in State's sold-article list is skipped, including one added earlier
	 * in this pass, so each code is sent at most once per bill.
	 */
	private static void changeAllPricesBon() throws Exception {
		if (vecBon.size() <= 0)
			return;
		try {
			// A failed bill-state refresh is ignored, and the duplicate check then uses whatever
			// artikli already holds.
			State.getInstance().readBillState();
		} catch (Exception e) {
		}
		Command instance = Command.bigInstance;
		PLU plu;
		for (int i = 0, t = 0, pos, count = vecBon.size(); i < count;) {
			instance.reset();
			instance.setCmd(Command.ARTICLE_CHANGE_PRICE_LONG);
			pos = 0;
			while ((i < count) && (t >= 0) && (t < vecBon.size())) {
				boolean ex = false;
				plu = (PLU) vecBon.elementAt(t);
				// Storno markers and storno quantities have no positive price and quantity and
				// need no price change.
				if ((plu.cena <= 0) || (plu.kolicina <= 0)) {
					i++;
					t++;
					continue;
				}
				if (!MainFrame.PRINTER) {
					// Values above 32000 count as real bar codes and are left for
					// changeAllPricesBarcode.
					if (plu.barCode > 32000) {
						vecPriceBarcode.add(plu);
						i++;
						t++;
						continue;
					}
				}
				State.SoldArticle art;
				for (int j = 0; j < State.getInstance().artikli.size(); j++) {
					art = (State.SoldArticle) State.getInstance().artikli.elementAt(j);
					if (plu.barCode == art.code) {
						ex = true;
						break;
					}
				}
				if (ex) {
					i++;
					t++;
					continue;
				}
				art = new State.SoldArticle();
				// Narrowed to int; outside PRINTER mode the value here is at most 32000.
				art.code = (int) plu.barCode;
				art.amount = (int) plu.kolicina;
				State.getInstance().artikli.add(art);

				instance.addInt((int) plu.barCode);
				instance.addInt(plu.cena);
				i++;
				t++;
				if (++pos == 60) {
					break;
				}
			}
			if (pos == 0) {
				break;
			}
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			Command reply = port.receiveFrame();
			int e = reply.getArray()[0] & 0xFF;
			if (Command.ARTICLE_CHANGE_PRICE_LONG != reply.getCmd()) {
				if (e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
		}
	}

	/**
	 * Programs every vecNew article: a single entry goes through programmToCR, otherwise records
	 * are packed into bigInstance frames kept under 512 bytes, each prefixed by its length byte.
	 */
	public final static void programmAll() throws Exception {
		int descSize = 0;
		int i = 0;
		if (vecNew.size() == 1) {
			PLU plu = (PLU) vecNew.elementAt(0);
			plu.programmToCR();
			return;
		}

		Command instance = Command.bigInstance;

		PortSerial port = PortSerial.getInstance();

		while (i < vecNew.size()) {
			instance.reset();
			instance.setCmd(Command.ARTICLE_PROGRAM);
			// Filling stops when fewer than 30 bytes remain or a record's full description length
			// would reach 512; that record then opens the next frame.
			while ((instance.getPos() + 30 < 512) && i < vecNew.size()) {
				PLU plu = (PLU) vecNew.elementAt(i);
				descSize = plu.desc.length();
				if (instance.getPos() + 30 + descSize < 512) {
					if (descSize > 34) {
						descSize = 34;
					}
					if (!MainFrame.PRINTER)
						instance.addByte(18 + descSize);
					else
						instance.addByte(9 + descSize);
					instance.addInt(plu.code);
					if (!MainFrame.PRINTER)
						instance.addLong(plu.barCode);
					SysUtil.formatForSend(plu.desc, instance);
					if (!MainFrame.PRINTER)
						instance.addByte(plu.odeljenje);
					// descSize is reused here to build the packed unit/tax byte.
					descSize = plu.jedinicaMere;
					descSize &= 0x0F;
					descSize <<= 4;
					descSize |= plu.poreskaStopa & 0x0F;
					instance.addByte(descSize);
					instance.addInt(plu.cena);
				} else {
					break;
				}
				i++;
			}
			// An empty vecNew never enters the outer loop, so nothing is sent.
			port.sendFrame(instance);
			Command reply = port.receiveFrame();
			int e = reply.getArray()[0] & 0xFF;
			if (Command.ARTICLE_PROGRAM != reply.getCmd()) {
				if (e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
		}
	}

	/**
	 * Deletes each vecDelBarcode entry with its own frame; entries moved here by deleteAllByCode
	 * are handled only if that ran first.
	 */
	public static void deleteAllByBarcode() throws Exception {
		if (vecDelBarcode.size() <= 0)
			return;
		PLU plu;
		for (int j = 0; j < vecDelBarcode.size(); j++) {
			plu = (PLU) vecDelBarcode.elementAt(j);
			plu.deleteFROMCR_barCode();
		}
	}

	/**
	 * Deletes vecDelCode by code, up to 120 four-byte codes per frame, moving entries with code 0
	 * or below to vecDelBarcode.
	 */
	public final static void deleteAllByCode() throws Exception {
		if (vecDelCode.size() <= 0)
			return;

		Command instance = Command.bigInstance;

		PLU plu;
		for (int i = 0, t = 0, pos, count = vecDelCode.size(); i < count;) {
			instance.reset();
			instance.setCmd(Command.ARTICLE_DEL_BY_CODE);
			pos = 0;
			while ((i < count) && (t >= 0) && (t < vecDelCode.size())) {
				plu = (PLU) vecDelCode.elementAt(t);
				if (plu.code <= 0) {
					vecDelBarcode.add(plu);
					i++;
					t++;
					continue;
				}
				instance.addInt(plu.code);
				i++;
				t++;
				if (++pos == 120) {
					break;
				}
			}
			if (pos == 0) {
				break;
			}
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			Command reply = port.receiveFrame();
			int e = reply.getArray()[0] & 0xFF;
			if ((Command.ARTICLE_DEL_BY_CODE != reply.getCmd())) {
				// A missing article is not treated as an error, so deleting codes that are already
				// gone succeeds.
				if (e != 0 && e != CommandsErrors.ARTICLE_NOT_EXISTS) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
		}
	}

	/**
	 * Sets prices, then sells or cancels each vecBon entry in list order: positive barCode sells
	 * kolicina units, or cancels them when kolicina is 0 or less; a negative barCode cancels the
	 * whole bill; 0 cancels the last item.
	 */
	public static void sellAll() throws Exception {
		if (vecBon.size() <= 0)
			return;

		try {
			changeAllPricesBon();
			changeAllPricesBarcode();
		} finally {
			// Cleared even when a price pass fails, so moved entries never carry into the next
			// sale.
			vecPriceBarcode.removeAllElements();
		}

		PLU plu;
		for (int j = 0; j < vecBon.size(); j++) {
			plu = (PLU) vecBon.elementAt(j);
			if (plu.barCode > 0) {
				// The last argument tells the wrapper whether the value is an article code (up to
				// 32000) rather than a bar code; BIG_AMOUNT picks the other sell call.
				if (plu.kolicina > 0)
					if (MainFrame.BIG_AMOUNT)
						PLU_Wrapper.prodajKaoP2DS(plu.barCode, (int) plu.kolicina, plu.barCode <= 32000);
					else
						PLU_Wrapper.prodaj(plu.barCode, (int) plu.kolicina, plu.barCode <= 32000);
				else {
					// Storno quantity is sent as a positive number: kolicina -3 cancels 3 units.
					PLU_Wrapper.stornoArticle(plu.barCode, Math.abs((int) plu.kolicina), plu.barCode <= 32000);
				}
			}
			if (plu.barCode < 0) {
				PLU_Wrapper.stornoBILL();
			}

			if (plu.barCode == 0) {
				PLU_Wrapper.stornoLast();
			}
		}
	}

	/**
	 * Each vecPay entry carries type 0 in barCode, type 1 in kolicina and type 2 in prodato, each
	 * paid in that order when positive. A negative value pays the remaining difference with that
	 * type and returns at once, skipping auto-closure.
	 */
	public static void payAll() throws Exception {
		for (int j = 0; j < vecPay.size(); j++) {
			PLU plu = (PLU) vecPay.elementAt(j);
			if (plu.barCode > 0) {
				PLU_Wrapper.plati(0, plu.barCode);
			}
			// With PRIMA set, waits 1.5 s after each payment step, including steps that sent
			// nothing.
			if (MainFrame.PRIMA)
				Thread.sleep(1500);
			if (plu.kolicina > 0) {
				PLU_Wrapper.plati(1, plu.kolicina);
			}
			if (MainFrame.PRIMA)
				Thread.sleep(1500);
			if (plu.prodato > 0) {
				PLU_Wrapper.plati(2, plu.prodato);
			}
			if (MainFrame.PRIMA)
				Thread.sleep(1500);

			if (plu.barCode < 0) {
				PLU_Wrapper.plati(0, PLU_Wrapper.getDiference());
				return;
			} else if (plu.kolicina < 0) {
				PLU_Wrapper.plati(1, PLU_Wrapper.getDiference());
				return;
			} else if (plu.prodato < 0) {
				PLU_Wrapper.plati(2, PLU_Wrapper.getDiference());
				return;
			}
		}
		// Auto-closure settles any remainder as type 0, and its failure is ignored.
		if (Settings.getInstance().useAutoClosure) {
			try {
				PLU_Wrapper.plati(0, PLU_Wrapper.getDiference());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Like payAll but with types 0 and 1 only and no PRIMA delays, starting from the second entry,
	 * so vecPay's first element is never paid.
	 */
	public static void payAllAbc() throws Exception {
		for (int j = 1; j < vecPay.size(); j++) {
			PLU plu = (PLU) vecPay.elementAt(j);
			if (plu.barCode > 0) {
				PLU_Wrapper.plati(0, plu.barCode);
				System.out.println("GOTOVINA " + plu.barCode);
			}

			if (plu.kolicina > 0) {
				PLU_Wrapper.plati(1, plu.kolicina);
				System.out.println("KARTICA " + plu.kolicina);
			}

			if (plu.barCode < 0) {
				PLU_Wrapper.plati(0, PLU_Wrapper.getDiference());
				return;
			} else if (plu.kolicina < 0) {
				PLU_Wrapper.plati(1, PLU_Wrapper.getDiference());
				return;
			}
		}
		if (Settings.getInstance().useAutoClosure) {
			try {
				PLU_Wrapper.plati(0, PLU_Wrapper.getDiference());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the whole article table into vec. Each reply holds several records, each a length byte
	 * followed by that many bytes.
	 */
	public final static void readAllFromCR() throws Exception {
		int minSize = 18;
		int size;
		int descSize = 34;
		int descStart = 12;
		int length;
		BufferByte arr = new BufferByte(768, 256);

		if (MainFrame.PRINTER) {
			minSize = 10;
			descStart = 4;
		}
		int i = 0;
		Command command;
		Command instance = Command.bigInstance;
		vec.removeAllElements();
		while (true) {
			// i is set below to the last code read, so this increment starts the next request just
			// after it.
			i++;
			instance.reset();
			instance.setCmd(Command.ARTICLE_READ_FIRST_NEXT_CODE);
			instance.addInt(i);
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			command = port.receiveFrame();
			int e = command.getArray()[0] & 0xFF;
			int cmd = command.getCmd();
			// ARTICLE_NOT_EXISTS ends the scan; a reply with command OK is taken as data.
			if ((Command.ARTICLE_READ_FIRST_NEXT_CODE != cmd) && (Command.OK != cmd)) {
				if (e == CommandsErrors.ARTICLE_NOT_EXISTS)
					break;
				if (e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
			length = command.getLength();
			PLU plu;
			int pos = 0;
			int jedinicaMere;
			int poreskaStopa;
			int codeArt;
			// Parsing of a reply stops once fewer than minSize bytes remain (18, or 10 in PRINTER
			// mode).
			while (pos + minSize <= length) {

				arr.reset();
				size = command.getByte(pos++);
				arr.add(command.getArray(), pos, size);
				pos += size;

				// nulta sifra oznacava kraj liste
				if (arr.getInt(0) == 0)
					return;
				plu = new PLU();
				codeArt = arr.getInt(0);
				// Only the low 20 bits carry the code.
				i = codeArt = codeArt & 0x000FFFFF;
				plu.code = codeArt & 0x000FFFFF;
				if (MainFrame.PRINTER) {
					plu.barCode = -1;
				} else {
					plu.barCode = arr.getLong(4);
				}
				// PRINTER layout is code(4), description, packed byte, price(4), so the
				// description is size - 9 bytes; size 29 gives 20.
				if (MainFrame.PRINTER) {
					plu.cena = arr.getInt(size - 4);
					poreskaStopa = 0;
					jedinicaMere = 0;
					int packed = arr.getValueAt(size - 5);
					jedinicaMere |= (packed & 0xf0) >> 4;
					poreskaStopa |= packed & 0x0f;

					byte[] descBytes = new byte[size - 9];
					System.arraycopy(arr.getBuffer(), 4, descBytes, 0, descBytes.length);
					plu.desc = SysUtil.formatForReceive(descBytes);

					plu.poreskaStopa = (byte) poreskaStopa;
					plu.jedinicaMere = (byte) jedinicaMere;
					vec.add(plu);
				} else {
					// offset counts the description bytes missing from the full 34; size 40 gives
					// offset 12, so 22 bytes are copied from 12.
					int offset = minSize + descSize - size;
					byte[] descBytes = new byte[descSize];
					System.arraycopy(arr.getBuffer(), descStart, descBytes, 0, descBytes.length - offset);
					plu.desc = SysUtil.formatForReceive(descBytes);

					poreskaStopa = 0;
					jedinicaMere = 0;
					int odeljenje = 0;

					// 58, 59 and 60 are the department, packed byte and price offsets in dodeli's
					// 64-byte layout; minus 12 drops the two 6-byte counters this record lacks,
					// and minus offset drops the missing description bytes. For size 40 the packed
					// byte is at 35 and the price at 36.
					jedinicaMere |= ((byte) arr.getValueAt(59 - 12 - offset) & 0xf0) >> 4;
					poreskaStopa |= (byte) arr.getValueAt(59 - 12 - offset) & 0x0f;

					odeljenje |= (byte) arr.getValueAt(58 - 12 - offset);

					plu.poreskaStopa = (byte) poreskaStopa;
					plu.jedinicaMere = (byte) jedinicaMere;

					plu.odeljenje = (byte) odeljenje;
					plu.cena = arr.getInt(60 - 12 - offset);
					vec.add(plu);

				}
			}
		}
	}

	/**
	 * Reads one article: requests code kod, stores the code read back into kod, adds the record to
	 * vec and returns.
	 */
	public final static void readArticleFromCR() throws Exception {
		int minSize = 18;
		int size;
		int descSize = 34;
		int descStart = 12;
		BufferByte arr = new BufferByte(768, 256);

		if (MainFrame.PRINTER) {
			minSize = 10;
			descStart = 4;
		}

		int u = 1;
		Command command;
		Command instance = Command.bigInstance;
		vec.removeAllElements();
		while (true) {
			System.out.println(u);

			instance.reset();
			instance.setCmd(Command.ARTICLE_READ_FIRST_NEXT_CODE);
			instance.addInt(kod);
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			command = port.receiveFrame();
			int e = command.getArray()[0] & 0xFF;
			int cmd = command.getCmd();
			if ((Command.ARTICLE_READ_FIRST_NEXT_CODE != cmd) && (Command.OK != cmd)) {
				if (e == CommandsErrors.ARTICLE_NOT_EXISTS)
					break;
				if (e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
			command.getLength();
			PLU plu;
			int pos = 0;
			int jedinicaMere;
			int poreskaStopa;
			int codeArt;

			// cita se samo prvi zapis iz odgovora
			while (pos < 1) {

				arr.reset();
				size = command.getByte(pos++);
				arr.add(command.getArray(), pos, size);
				pos += size;

				// nulta sifra oznacava kraj liste
				if (arr.getInt(0) == 0)
					return;
				plu = new PLU();
				codeArt = arr.getInt(0);
				kod = codeArt = codeArt & 0x000FFFFF;
				plu.code = codeArt & 0x000FFFFF;
				if (MainFrame.PRINTER) {
					plu.barCode = -1;
				} else {
					plu.barCode = arr.getLong(4);
				}
				if (MainFrame.PRINTER) {
					plu.cena = arr.getInt(size - 4);
					poreskaStopa = 0;
					jedinicaMere = 0;
					int packed = arr.getValueAt(size - 5);
					jedinicaMere |= (packed & 0xf0) >> 4;
					poreskaStopa |= packed & 0x0f;

					byte[] descBytes = new byte[size - 9];
					System.arraycopy(arr.getBuffer(), 4, descBytes, 0, descBytes.length);
					plu.desc = SysUtil.formatForReceive(descBytes);

					plu.poreskaStopa = (byte) poreskaStopa;
					plu.jedinicaMere = (byte) jedinicaMere;
					vec.add(plu);
				} else {
					int offset = minSize + descSize - size;
					byte[] descBytes = new byte[descSize];
					System.arraycopy(arr.getBuffer(), descStart, descBytes, 0, descBytes.length - offset);
					plu.desc = SysUtil.formatForReceive(descBytes);

					poreskaStopa = 0;
					jedinicaMere = 0;
					int odeljenje = 0;

					jedinicaMere |= ((byte) arr.getValueAt(59 - 12 - offset) & 0xf0) >> 4;
					poreskaStopa |= (byte) arr.getValueAt(59 - 12 - offset) & 0x0f;

					odeljenje |= (byte) arr.getValueAt(58 - 12 - offset);

					plu.poreskaStopa = (byte) poreskaStopa;
					plu.jedinicaMere = (byte) jedinicaMere;

					plu.odeljenje = (byte) odeljenje;
					plu.cena = arr.getInt(60 - 12 - offset);
					vec.add(plu);

				}
			}
			// u is still 1 here, so at most one request is ever sent.
			if (u == 1)
				return;
			u++;
		}
	}

	/**
	 * Renders vec as XML and returns the joined results of the writer calls; an empty vec yields
	 * only the declaration and an empty ARTICAL element.
	 */
	public final static String saveArticlesToFile(XmlFileWriter writer) throws Exception {
		String s = empStr;
		PLU art;
		int size = vec.size();
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		s += writer.writeLn("<ARTICAL>");
		for (int i = 0; i < size; i++) {
			art = (PLU) vec.get(i);
			writer.indent();
			s += writer.write("<DATA PLU='" + String.valueOf(art.code) + "'");
			s += writer.write(" DESC='" + XmlFileWriter.compileString(art.desc).trim() + "'");
			s += writer.write(" VAT='" + String.valueOf(art.poreskaStopa) + "'");
			s += writer.write(" BCR='" + art.barCode + "'");
			s += writer.write(" PRC='" + String.valueOf(art.cena) + "'");
			s += writer.write(" DEP='" + String.valueOf(art.odeljenje) + "'");
			s += writer.write(" MES='" + String.valueOf(art.jedinicaMere) + "'");
			s += writer.writeLn("/>");
			writer.unintent();
		}
		s += writer.writeLn("</ARTICAL>");
		return s;
	}

	/**
	 * Same output as saveArticlesToFile, but only for vec's first article, as left by
	 * readArticleFromCR.
	 */
	public final static String saveArticleToFile(XmlFileWriter writer) throws Exception {
		String s = empStr;
		PLU art;
		int size = vec.size();
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		s += writer.writeLn("<ARTICAL>");
		for (int i = 0; i < size; i++) {
			art = (PLU) vec.get(i);
			writer.indent();
			s += writer.write("<DATA PLU='" + String.valueOf(art.code) + "'");
			s += writer.write(" DESC='" + XmlFileWriter.compileString(art.desc).trim() + "'");
			s += writer.write(" VAT='" + String.valueOf(art.poreskaStopa) + "'");
			s += writer.write(" BCR='" + art.barCode + "'");
			s += writer.write(" PRC='" + String.valueOf(art.cena) + "'");
			s += writer.write(" DEP='" + String.valueOf(art.odeljenje) + "'");
			s += writer.write(" MES='" + String.valueOf(art.jedinicaMere) + "'");
			s += writer.writeLn("/>");
			writer.unintent();
			// Ends after the first element.
			if (i == 0)
				break;
		}
		s += writer.writeLn("</ARTICAL>");
		return s;
	}

	/**
	 * Reads sold amounts and quantities for all articles into vec, starting at code 1 and stopping
	 * on a missing-article reply or after code 32000.
	 */
	public static void readAllSold() throws Exception {
		if (MainFrame.PRINTER)
			throw new Exception("Command is not suported for this device!-Komanda nije podrzana od strane uredjaja                                                                  ");
		final int descSize = 34;
		Command instance = Command.bigInstance;
		PortSerial port = PortSerial.getInstance();
		BufferByte arr = new BufferByte();
		int code = 1;
		long value = 0;

		vec.clear();

		while (true) {

			instance.reset();
			instance.setCmd(Command.ARTICLE_READ_SOLD);
			instance.addInt(code);
			port.sendFrame(instance);
			// From here on instance is the received reply object, which the next pass resets and
			// reuses as the request.
			instance = port.receiveFrame();
			int e = instance.getArray()[0] & 0xFF;

			int cmd = instance.getCmd();
			if (Command.ARTICLE_READ_SOLD != cmd) {
				if (e == CommandsErrors.ARTICLE_NOT_EXISTS)
					break;
				if (e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}

			int length = instance.getLength();
			// Replies hold fixed 64-byte records; any remainder under 64 bytes is ignored.
			length /= 64;

			PLU plu;
			for (int j = 0; j < length; j++) {
				arr.reset();
				arr.add(instance.getArray(), j * 64, 64);

				// nulta sifra oznacava kraj liste
				if (arr.getInt(0) == 0)
				{
					// A zero code ends this reply only; the outer loop still sends the next
					// request.
					break;
				}
				plu = new PLU();
				{
					// code follows the last record read, so the next request continues after it.
					code = arr.getShort(0) & 0xFFFF;
					plu.code = code & 0xFFFF;
					plu.barCode = arr.getLong(4);

					byte[] descBytes = new byte[descSize];
					System.arraycopy(arr.getBuffer(), 12, descBytes, 0, descBytes.length);
					plu.desc = SysUtil.formatForReceive(descBytes);

					byte poreskaStopa = 0;
					byte jedinicaMere = 0;
					byte odeljenje = 0;

					jedinicaMere |= ((byte) arr.getValueAt(59) & 0xf0) >> 4;
					poreskaStopa |= (byte) arr.getValueAt(59) & 0x0f;

					odeljenje |= (byte) arr.getValueAt(58);

					plu.poreskaStopa = (byte) poreskaStopa;
					plu.jedinicaMere = (byte) jedinicaMere;

					plu.odeljenje = odeljenje;
					plu.cena = arr.getInt(60);

					// 48-bitne vrednosti sa znakom
					value = arr.getLong(46) & 0xFFFFFFFFFFFFL;

					// Bit 47 set means negative: 0xFFFFFFFFFFFF becomes -1 once the upper 16 bits
					// are filled.
					if ((value & 0x800000000000L) > 0) {
						value |= 0xffff000000000000L;
					}
					plu.prodato = value;
					value = arr.getLong(52) & 0xFFFFFFFFFFFFL;
					if ((value & 0x800000000000L) > 0) {
						value |= 0xffff000000000000L;
					}
					plu.kolicina = value;
					vec.add(plu);
				}
			}
			// Compared before the increment, so the loop stops instead of requesting 32001.
			if (code++ == 32000) {
				break;
			}

		}
	}

	/**
	 * Like saveArticlesToFile, plus AMN from kolicina and FIN from prodato, with the description
	 * not trimmed.
	 */
	public final static String saveSoldArticlesToFile(XmlFileWriter writer) throws Exception {
		String s = empStr;
		PLU art;
		int size = vec.size();
		s += writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		s += writer.writeLn("<ARTICAL>");
		for (int i = 0; i < size; i++) {
			art = (PLU) vec.get(i);
			writer.indent();
			s += writer.write("<DATA PLU='" + String.valueOf(art.code) + "'");
			s += writer.write(" DESC='" + XmlFileWriter.compileString(art.desc) + "'");
			s += writer.write(" VAT='" + String.valueOf(art.poreskaStopa) + "'");
			s += writer.write(" BCR='" + art.barCode + "'");
			s += writer.write(" PRC='" + String.valueOf(art.cena) + "'");
			s += writer.write(" DEP='" + String.valueOf(art.odeljenje) + "'");
			s += writer.write(" MES='" + String.valueOf(art.jedinicaMere) + "'");
			s += writer.write(" AMN='" + String.valueOf(art.kolicina) + "'");
			s += writer.write(" FIN='" + String.valueOf(art.prodato) + "'");
			s += writer.writeLn("/>");
			writer.unintent();
		}
		s += writer.writeLn("</ARTICAL>");
		return s;
	}

}
