package objects.lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import objects.Settings;

/**
 * Tekstovi programa na jeziku iz podesavanja (SRPSKI, СРПСКИ ili ENGLISH), iz UTF-8 fajlova
 * pored ove klase.
 */
public class LanguageStrings {

	private static final LanguageStrings instance = new LanguageStrings();

	private final Properties strings = new Properties();

	public static LanguageStrings getInstance() {
		return instance;
	}

	public void readAll() {
		String lang = Settings.getInstance().getLanguage();
		String file = "srpski_cir.properties";
		if ("SRPSKI".equalsIgnoreCase(lang)) {
			file = "srpski.properties";
		} else if ("ENGLISH".equalsIgnoreCase(lang)) {
			file = "english.properties";
		}
		strings.clear();
		try {
			InputStream in = LanguageStrings.class.getResourceAsStream(file);
			try {
				strings.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Tekst za kljuc; kljuc bez prevoda vraca sam kljuc. */
	public String getStringByName(String key) {
		return strings.getProperty(key, key);
	}
}
