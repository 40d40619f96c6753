package main;

import com.lipstikLF.LipstikLookAndFeel;

import gui.HCPColors;
import gui.MainFrame;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import objects.MainThread;
import objects.Settings;
import objects.lang.LanguageStrings;

import org.gnome.gtk.Gtk;
import org.gnome.notify.Notify;

import util.ProcessChecker;
import util.XML.XmlExecuter;

/**
 * This is the main class of the application, responsible to init the mainthread
 * */
public class MainRS {

	public static void main(final String[] args) {
		// to init the new font for the frame or for a title frame
		UIManager.put("InternalFrame.titleFont", MainFrame.font);

		// These defaults are set before the look and feel is installed and before any frame
		// exists, so the first windows pick them up.
		UIManager.put("InternalFrame.activeTitleBackground", HCPColors.getColorM1st());
		UIManager.put("InternalFrame.inactiveTitleBackground", HCPColors.getColorM2st());

		// init the table header to paint always with the same font
		UIManager.put("TableHeader.font", MainFrame.font);
		UIManager.put("ComboBox.font", MainFrame.font);

		// this method used to put the decoration on the all frames of the app
		JFrame.setDefaultLookAndFeelDecorated(true);
		// Only frames and dialogs created after this call are decorated.
		JDialog.setDefaultLookAndFeelDecorated(true);

		LookAndFeel lipstikLnF;
		// If this fails, the current look and feel stays and startup continues.
		try {
			lipstikLnF = new LipstikLookAndFeel();
			UIManager.setLookAndFeel(lipstikLnF);
		} catch (Exception e) {
		}

		// the settings are loaded
		try {
			Settings settings = Settings.getInstance();
			File file = new File("properties", "settings.xml");
			// A missing file is created from the current defaults; an existing one is read into
			// the singleton. Any failure keeps the defaults.
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				XmlExecuter.getInstance().write(settings, file.getPath());
			} else {
				XmlExecuter.getInstance().read(settings, file.getPath());
			}
		} catch (Exception e) {
		}

		// Null, empty or the text "null" fall back to the built-in language.
		if (Settings.getInstance().getLanguage() == null ||
				Settings.getInstance().getLanguage().equalsIgnoreCase("null") ||
				Settings.getInstance().getLanguage().length() <= 0)
			Settings.getInstance().setLanguage("\u0421\u0420\u041f\u0421\u041a\u0418");

		// Runs only after the language is settled.
		LanguageStrings.getInstance().readAll();

		// here begins the real user program
		Gtk.init(args);
		Notify.init("ResidentialGateway");

		ProcessChecker.checkIfRunning();

		MainFrame.getInstance().init();

		// here the main thread begins to run
		MainThread.startThread();

	}

}
