package gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
* Objekat koji predstavlja dijalog za izbor fajlova.
*/
public final class HCPfileChooser 
{
	
	private int retVal;
	private JFileChooser fc;
	private Component comp;
	
	/**
 * Konstruktor.
 */
	public HCPfileChooser()
	{
		comp=MainFrame.getInstance();
		// "." opens the browser in the process working directory.
		fc=new JFileChooser(".");
		fc.setAcceptAllFileFilterUsed(true);
	}
	
	/**
 * Konstruktor.
 * @param newExtension Ekstenzija datoteka koje je dozvoljeno prepoznati u browser-u.
 */
	public HCPfileChooser(String newExtension)
	{
		comp=MainFrame.getInstance();
		fc=new JFileChooser(".");
		fc.addChoosableFileFilter(new NewFilter(newExtension));
		// With an extension filter, the "all files" choice is turned off, so the active filter is
		// always an extension filter.
		fc.setAcceptAllFileFilterUsed(false);
	}
	
	/**
 * Konstruktor.
 * @param c Komponenta nad kojom se iscrtava browser.
 */
	public HCPfileChooser(Component c)
	{
		comp=c;
		fc=new JFileChooser(".");
		fc.setAcceptAllFileFilterUsed(true);
	}
	
	/**
 * Konstruktor.
 * @param newExtension Ekstenzija datoteka koje je dozvoljeno prepoznati u browser-u.
 * @param c Komponenta nad kojom se iscrtava browser.
 */
	public HCPfileChooser(String newExtension, Component c)
	{
		comp=c;
		fc=new JFileChooser(".");
		fc.addChoosableFileFilter(new NewFilter(newExtension));
		fc.setAcceptAllFileFilterUsed(false);
	}
	
	/**
 * Metoda koja otvara dijalog za otvaranje fajla.
 * @return Selektovani fajl ili null ako izbor nije potvrdjen.
 */
	public final File openFile()
	{
		retVal=fc.showOpenDialog(comp);
		// Cancel or error returns null, so callers must check the result.
		if (retVal==JFileChooser.APPROVE_OPTION)
		{
		    //fajl je izabran
		    return fc.getSelectedFile();
		}
		else
		return null; 
	}
	
	/**
 * Metoda koja otvara dijalog za snimanje fajla.
 * @return Selektovani fajl ili null ako izbor nije potvrdjen.
 */
	public final File saveFile()
	{
		retVal=fc.showSaveDialog(comp);
		if (retVal==JFileChooser.APPROVE_OPTION)
		{
			String fileName=fc.getSelectedFile().getName();
			
			FileFilter ff=fc.getFileFilter();
			// Every filter other than the all-files one was added by this class, so the NewFilter
			// cast below holds.
			if(ff!=fc.getAcceptAllFileFilter())//ukoliko korisnik nije od svih dostupnih ekstenzija selektovao vrednost All
			{
				String ext=((NewFilter)ff).exten; 
				
				// The name is kept only when ".ext" appears and ends the name. For example, with
				// ext "txt", "report" becomes "report.txt" while "report.txt" is kept.
				if(fileName.indexOf('.'+ext)>=0&&fileName.indexOf('.'+ext)==fileName.length()-(ext.length()+1))//fajl vec ima ekstenziju
				{
					return fc.getSelectedFile();
				}
				else//korisnik nije ukucao odgovarajucu ekstenziju u ime fajla
				{
					// The rebuilt file is placed in the directory currently shown in the chooser.
					return new File(fc.getCurrentDirectory(), fileName+'.'+ext);
				}
			}
			else
			return fc.getSelectedFile();
		}
		else
		return null; 
	}
	
	/**
 * Metoda koja omogucuje dodavanje nove vrste fajlova koji se prepoznaju.
 * @param newExtension Dodatak ekstenziji.
 */
	public void addExtension(String newExtension)
	{
		fc.addChoosableFileFilter(new NewFilter(newExtension));
	}
	
	/**
 * Metoda koja omogucuje podesavanje prepoznavanja svih fajlova.
 * @param value <code>true</code> ako se prepoznaju svi fajlovi.
 */
	public void setAcceptAllFileFilterUsed(boolean value) 
	{
		fc.setAcceptAllFileFilterUsed(value);
	}
	
	/**
 * Metoda koja podesava podrazumevan folder za browser.
 * @param dir Direktorijum.
 */
	public void setCurrentDirectory(File dir)
	{
		fc.setCurrentDirectory(dir);
	}
	
	/**
 * Metoda koja podesava selektovanje fajla koji ce se otvoriti pri samom otvaranju browser-a.
 * @param file Fajl.
 */
	public void setSelectedFile(File file)
	{
		fc.setSelectedFile(file);
	}
	
	/*
	 * Pomocna klasa za podesavanje maske i filtera fajlova za odredjenu ekstenziju 
	 * izvedena iz klase abstraktne klase FileFilter
	 */
	class NewFilter extends FileFilter
	{//klasa za pravi odgovarajuci filter fajlova za rad u JFileChooser-u
		String exten;
		/**
	 * Konstruktor(definise za koju ekstenziju fajla vazi filter).
	 * @param newExt Ekstenzija.
	 */
		public NewFilter(String newExt)
		{
			super();
			exten=newExt;
		}
		
		/**
	 * Metoda koja prihvata direktorijume i fajlove sa ekstenzijom ovog filtera.
	 * @param file Fajl.
	 * @return <code>true</code> ako fajl treba da bude prepoznat.
	 */
		public final boolean accept(File file) 
		{    
			// Directories are always accepted so the user can navigate into them.
			if (file.isDirectory())
			{    
			    return true;    
			}
			String name = file.getName(); 
			int dot = name.lastIndexOf('.');    
			// dot>0 skips names that begin with a dot, and dot<length-1 skips names that end with
			// one. Neither kind counts as having an extension.
			if (dot>0 && dot<name.length()-1)//postoji ekstenzija
			{    
				String ext = name.substring(dot+1).toLowerCase();
			    // The extension comparison ignores case, so "DATA.CSV" matches the filter "csv".
			    if (ext.equalsIgnoreCase(exten))//GLAVNA PRICA - poredi da li se ekstenzija fajla poklapa sa ekstenzijom ovog filtera
			        return true;    
				}
			return false;    
		}
		 
		/**
	 * Metoda koja daje opis ekstenzije za koju vrsi prepoznavanje ovaj filter.
	 * @return Opis.
	 */
		public final String getDescription() 
		{    
		    	
		    return "Accepts *."+exten+" files only.";    
		}
	}
	
}
