/*
 * Checks SysUtil's number and device-text conversions, its result files, BufferByte, TableLayout
 * and the language files by calling each directly and comparing exact values. Two tests work on
 * shared singletons: the Command user instance is reset before use, and Settings is left with its
 * language changed after the text test.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Rectangle;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.quatelin.tablelayout.TableLayout;

import cashRegister.Command;
import objects.Settings;
import objects.lang.LanguageStrings;

/** The rules the jobs rest on: numbers, device text, result files, the buffer, layout and texts. */
class RulesTest {

	@Test
	void numbersAreParsedInUnitsOfTheLastDecimalAndShownBack() {
		// The value is scaled by ten to the number of decimals, so "12.5" at 2 decimals gives
		// 1250, and surrounding spaces are ignored.
		assertEquals(1250, SysUtil.parseLong(" 12.5 ", 2));
		assertEquals(1500, SysUtil.parseLong("1.5", 3));
		assertEquals(-200, SysUtil.parseLong("-2", 2));
		assertEquals("12.50", SysUtil.putVisibleNumberFormat(1250, 2));
		assertEquals("-0.05", SysUtil.putVisibleNumberFormat(-5, 2));
		assertThrows(NumberFormatException.class, () -> SysUtil.parseLong("", 2));
	}

	@Test
	void deviceTextIsOneByteACharacterAndZeroBytesArePadding() {
		Command cmd = Command.userInstance;
		cmd.reset();
		SysUtil.formatForSend("Čačak đžš", cmd);
		// Nine characters give nine bytes, so letters such as Č and đ take one byte each.
		assertEquals(9, cmd.getPos());
		// The three bytes past the text stay zero, and formatForReceive must drop them as padding.
		byte[] b = new byte[12];
		System.arraycopy(cmd.getArray(), 0, b, 0, 9);
		assertEquals("Čačak đžš", SysUtil.formatForReceive(b));
	}

	@Test
	void resultFilesTakeTheNameUpToTheFirstDot() throws Exception {
		// The name is cut at its first dot: "rac.0002.txt" becomes "rac.err", not "rac.0002.err".
		SysUtil.writeOkFile("ART_1.XML");
		SysUtil.writeErrorFile("rac.0002.txt", new Exception("Nepoznata stavka"));
		assertEquals("", Files.readString(Settings.getInstance().FOLDER_OUT.toPath().resolve("ART_1.ok")));
		assertEquals("Nepoznata stavka", Files.readString(Settings.getInstance().FOLDER_OUT.toPath().resolve("rac.err")));
	}

	@Test
	void bufferGrowsAndReadsLittleEndian() {
		BufferByte buf = new BufferByte(2, 1);
		// Offset 1 skips the leading 9, so the buffer holds 34 12 00 00 FF.
		buf.add(new byte[] { 9, 0x34, 0x12, 0, 0, (byte) 0xFF }, 1, 5);
		assertEquals(0x1234, buf.getShort(0));
		assertEquals(0x1234, buf.getInt(0));
		// 0xFF reads back as 255, so single bytes come out unsigned.
		assertEquals(0xFF, buf.getValueAt(4));
		buf.reset();
		buf.add(new byte[] { 1, 0, 0, 0, 0, 0, 0, (byte) 0x80 }, 0, 8);
		// The top byte 0x80 sets the sign bit, so the long is negative.
		assertEquals(0x8000000000000001L, buf.getLong(0));
	}

	@Test
	void tableLayoutFillsRowsByColumnSpan() {
		JPanel p = new JPanel(new TableLayout("cols=8 rgap=10 cgap=10"));
		JButton a = new JButton("a"), b = new JButton("b"), c = new JButton("c");
		p.add(a, "cspan=1");
		p.add(b, "cspan=7");
		p.add(c, "cspan=1");
		// A width of 870 is 8 columns of 100 plus 7 gaps of 10.
		p.setSize(870, 200);
		p.doLayout();
		int h = a.getPreferredSize().height;
		assertEquals(new Rectangle(0, 0, 100, h), a.getBounds());
		// Seven columns give 7*100 + 6*10 = 760.
		assertEquals(new Rectangle(110, 0, 760, h), b.getBounds());
		// The first row is full after 1 + 7 columns, so c wraps below.
		assertEquals(new Rectangle(0, h + 10, 100, h), c.getBounds());
	}

	@Test
	void everyLanguageHasEveryText() throws Exception {
		Properties en = load("english.properties");
		for (String lang : new String[] { "srpski.properties", "srpski_cir.properties" })
			assertEquals(en.keySet(), load(lang).keySet(), lang);
		Settings.getInstance().setLanguage("ENGLISH");
		LanguageStrings.getInstance().readAll();
		assertEquals("Save", LanguageStrings.getInstance().getStringByName("SAVE_PANEL_BUTTON"));
		Settings.getInstance().setLanguage("\u0421\u0420\u041f\u0421\u041a\u0418");
		LanguageStrings.getInstance().readAll();
		assertEquals("Сачувај", LanguageStrings.getInstance().getStringByName("SAVE_PANEL_BUTTON"));
	}

	static Properties load(String name) throws Exception {
		Properties p = new Properties();
		// The files are read as UTF-8 so Cyrillic texts load correctly.
		p.load(new InputStreamReader(LanguageStrings.class.getResourceAsStream(name), StandardCharsets.UTF_8));
		return p;
	}
}
