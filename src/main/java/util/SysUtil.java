package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;

import objects.Settings;

import cashRegister.Command;

/**
 * Pomocne metode: pauza, kodiranje teksta za fiskalni uredjaj, brojevi i OK/ERR fajlovi.
 */
public class SysUtil {

	/** Fiskalni uredjaj radi sa jednim bajtom po znaku; ova kodna strana cuva srpska slova. */
	public static final Charset DEVICE_CHARSET = Charset.forName("windows-1250");

	public static void delay(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Dodaje tekst u komandu, jedan bajt po znaku. */
	public static void formatForSend(String str, Command cmd) {
		byte[] b = str.getBytes(DEVICE_CHARSET);
		cmd.addToArray(b, 0, b.length);
	}

	/** Tekst iz bajtova uredjaja; nulti bajtovi su popuna i nisu deo teksta. */
	public static String formatForReceive(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			if (x != 0) {
				sb.append(new String(new byte[] { x }, DEVICE_CHARSET));
			}
		}
		return sb.toString();
	}

	/** Decimalni broj kao long u jedinicama poslednje decimale: "12.5" sa 2 daje 1250. */
	public static long parseLong(String str, int decimals) {
		return new BigDecimal(str.trim().replace(',', '.')).movePointRight(decimals).longValue();
	}

	/** Obrnuto od parseLong: 1250 sa 2 daje "12.50". */
	public static String putVisibleNumberFormat(long value, int decimals) {
		return BigDecimal.valueOf(value, decimals).toPlainString();
	}

	public static void writeOkFile(String inputName) throws Exception {
		writeResultFile(inputName, "ok", "");
	}

	public static void writeErrorFile(String inputName, Exception e) throws Exception {
		writeResultFile(inputName, "err", e == null ? "" : e.getMessage() != null ? e.getMessage() : e.toString());
	}

	private static void writeResultFile(String inputName, String ext, String text) throws Exception {
		int dot = inputName.indexOf('.');
		String name = dot < 0 ? inputName : inputName.substring(0, dot);
		File file = new File(Settings.getInstance().FOLDER_OUT, name + "." + ext);
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
