package objects;

import gui.MainFrame;
import gui.rightPanels.ControlPanel;
import gui.rightPanels.LogPanel;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

import objects.fiscal.AdvertisementWrapper;
import objects.fiscal.CommandWrapper;
import objects.fiscal.Users;
import objects.fisctt.FisCtt;

import util.SysUtil;

/**
 * Klasa <b>MainThread</b> predstavlja glavnu nit programa
 * koja prati ulazne fajlove i na osnovu njih salje
 * komande ka fiskalnom stampacu.
 */
public class MainThread extends Thread
{
    /**
     * volatile so that a change made from another thread is seen by the loop without delay.
     */
    public static volatile boolean work  = false; // da li glavna nit obradjuje ulazne fajlove.
    public int i = 0;

    /**
     * Runs once when the class loads. Any exception here ends the program with status 0.
     */
    static
    {
        try
        {
            // pravljenje odgovarajucih foldera uz pomoc java.io.File objekata.
            Settings.getInstance().FOLDER_OUT.mkdirs();
            Settings.getInstance().FOLDER_IN.mkdirs();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Metoda zaduzena za ciscenje foldera i pokretanje glavne niti
     */
    public static void startThread()
    {
        // ukoliko je graficki interfejs namesten tako da se prilikom starta programa
        // brisu svi input fajlovi iz input foldera onda se odgovarajuce brisanje radi.
        if(Settings.getInstance().EMPTY_IN)
        {
            try
            {
                // listFiles returns null when the folder is missing; the outer catch then handles
                // it.
                File[] file =  Settings.getInstance().FOLDER_IN.listFiles();
                for(int i = 0; i < file.length; i++)
                {
                    try
                    {
                        // Suffixes are compared without the dot and ignore case. A failure on one
                        // file does not stop the others.
                        String fName = file[i].getName().toLowerCase();
                        if( fName.endsWith("xml") ||
                            fName.endsWith("dat") ||
                            fName.endsWith("txt"))
                            file[i].delete();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }


        // ukoliko je graficki interfejs namesten tako da se prilikom starta programa
        // brisu svi OK i ERROR fajlovi iz output foldera.
        if(Settings.getInstance().EMPTY_OUT)
        {
            try
            {
                File[] file =  Settings.getInstance().FOLDER_OUT.listFiles();
                for(int i = 0; i < file.length; i++)
                {
                    try
                    {
                        String fName = file[i].getName().toLowerCase();
                        if(fName.endsWith("ok")  ||
                           fName.endsWith("err") )
                            file[i].delete();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // pokretanje glavne niti
        new MainThread().start();
    }

    /**
     * Metoda koja zaustavlja nit na odredjeno vreme.
     *
     * @param time vreme na koliko nit staje.
     * @throws Exception ukoliko je doslo do greske prilikom zaustavljanja rada niti.
     */
    private synchronized void waithNotification(int time) throws Exception
    {
        // Must run while holding this object's monitor, hence synchronized. Without it, wait
        // throws IllegalMonitorStateException. It returns after the timeout in milliseconds or on
        // notify.
        wait(time);
    }

    /**
     * Metoda GLAVNE NITI PROGRAMA
     */
    @Override
    public void run()
    {
        while(true)
        {
            // konstantna petlja koja ispituje sta se desava u folderu ulaznih
            // fajlova i nakon toga uradi zadatu funkciju.
            try
            {
                // Each pass handles at most one file and then returns. Higher-priority files are
                // therefore checked again before the next one of lower priority.
                doJob();
            }
            catch(Exception e)
            {
                // Errors are shown and the loop keeps going; nothing stops this thread.
                MainFrame.getInstance().displayError(e);
            }
        }
    }

    /**
     * Metoda ispituje sta se desava u folderu
     * @throws Exception
     */
    private void doJob() throws Exception
    {
        // prvo izvrsi korisnicke komande
        CommandWrapper.execUserCommands();
        File file = null;

// -----------------------FISCALS---------------------------------------------------------------------
        // XML POMOCNI FAJLOVI

        // proverava se da li postoje XML termini za promenu parametara programa
        if((file = getNextXmlFile("settings")) != null)
        {
            try
            {
                if(Settings.getInstance().useThreadTimeout)
                    SysUtil.delay(Settings.getInstance().timeoutThread);

                Settings.getInstance().readFromXML(file); // citaj podatke iz fajla.
                // Called after reading so the new values take effect at once.
                MainFrame.getInstance().reset(); // restartuj program da bi promene odmah bile aktuelne.
                // The OK and ERR files always use this fixed name, whatever the input file was
                // called.
                SysUtil.writeOkFile("settings.xml"); // upisi odgovarajuci OK fajl.
            }
            catch(Exception e)
            {
                SysUtil.writeErrorFile("settings.xml", e); // upisi odgovarajuci ERR fajl.
            }
            finally
            {
                if(Settings.getInstance().useThreadDeleteInput)
                    SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

                file.delete(); // obrisi ulaz
            }

            return;
        }

        // proverava se da li postoje XML termini za programiranje raznih korisnika.
        if((file = getNextXmlFile("users")) != null)
        {
            try
            {
                if(Settings.getInstance().useThreadTimeout)
                    SysUtil.delay(Settings.getInstance().timeoutThread);

                Users.readFromXML(file); // citaj podatke o korisnicima iz fajla
                SysUtil.writeOkFile("users.xml"); // upisi odgovarajuci OK fajl.
            }
            catch(Exception e)
            {
                SysUtil.writeErrorFile("users.xml", e); // upisi odgovarajuci ERR fajl.
            }
            finally
            {
                if(Settings.getInstance().useThreadDeleteInput)
                    SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

                file.delete(); // obrisi ulaz
            }

            return;
        }

        // proverava se da li postoje XML termini za programiranje reklamnih bafera.
        if((file = getNextXmlFile("advertisement")) != null)
        {
            try
            {
                if(Settings.getInstance().useThreadTimeout)
                    SysUtil.delay(Settings.getInstance().timeoutThread);

                if (!MainFrame.PRINTER)
                    throw new Exception("COMMAND IS NOT AVAILABLE!");
                
                AdvertisementWrapper.getInstance().readFromXML(file); // citaj reklamne poruke iz fajla
                AdvertisementWrapper.getInstance().programToCR(); // programiraj reklamne bafere u fiskalni stampac.
                SysUtil.writeOkFile("advertisement.xml"); // upisi odgovarajuci OK fajl.
            }
            catch(Exception e)
            {
                SysUtil.writeErrorFile("advertisement.xml", e); // upisi odgovarajuci ERR fajl.
            }
            finally
            {
                if(Settings.getInstance().useThreadDeleteInput)
                    SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

                file.delete(); // obrisi ulaz
            }

            return;
        }

        // u slucaju da nema nekih XML termina radi se sledece:

        if(!work) // da li je nit zaustavljena.
        {
            waithNotification(100); // zaustavi glavnu nit na odredjeno vreme.
            return;
        }

        if(!Settings.getInstance().FOLDER_IN.exists()) // proverava se da li postoji folder in sa input fajlovima
        {
            // Falls back to a fixed folder, saves it and shows it. It then throws, so the error is
            // shown and the next pass uses the new folder.
            Settings.getInstance().FOLDER_IN = new File("C:/HCP/TO_FP");                    // promeni IN folder
            MainFrame.getInstance().saveSettings();                                         // sacuvaj nove podatke
            ControlPanel.inPath.setText((new File("C:/HCP/TO_FP")).toString());             // ispisi novu vrednost
            throw new Exception("Path IN not exists!");                                     // ispisi odgovarajucu gresku.
        }

        if(!Settings.getInstance().FOLDER_OUT.exists()) // proverava se da li postoji OUT folder
        {
            Settings.getInstance().FOLDER_OUT = new File("C:/HCP/FROM_FP");                 // promeni OUT folder
            MainFrame.getInstance().saveSettings();                                         // sacuvaj nove podatke
            ControlPanel.outPath.setText((new File("C:/HCP/FROM_FP")).toString());          // ispisi novu vrednost
            throw new Exception("Path OUT not exists!");                                    // ispisi odgovarajucu gresku
        }

// --------------------------FISCTT INTEGRACIJA---------------------------------------------------------------
        if(Settings.getInstance().getFileType() == Settings.FILE_TYPE_FISCTT)
        {
            try
            {
                if(FisCtt.fileIn.exists())
                {
                    // izvrsi komandu fiscTT integracije.
                    FisCtt.execute();
                    // ispisi ok na izlaz.
                    FisCtt.printOk();
                }
            }
            catch(Exception e)
            {
                // ispisi odgovarajuci error na izlaz.
                FisCtt.printError(e);
            }

            // pauziraj nit na odredjeno vreme
            waithNotification(100);
            return;
        }

// --------------------------CSV FAJLOVI---------------------------------------------------------------
        if(Settings.getInstance().getFileType() == Settings.FILE_TYPE_CSV)
        {
            // ako postoji fajl sa podacima za reklamne bafere
            file = getNextCsvFile("ADV_");

            if(file != null)
            {
                // parsiraj fajl sa informacijama za reklamne bafere.
                CsvFileWrapper.parseAdvFile(file);
                return;
            }

            // ako postoji fajl sa podacima za korisnicke prava pristupa
            file = getNextCsvFile("USR_");

            if(file != null)
            {
                // parsiraj fajl sa informacijama za korisnicka prava pristupa.
                CsvFileWrapper.parseUsrFile(file);
                return;
            }

            // PRIORITET 1
            // artikli, racuni, komande i tekst iz fajlova.
            file = getNextCsvFile("ART_");

            if(file != null)
            {
                CsvFileWrapper.parseArtFile(file);
                return;
            }

            file = getNextCsvFile("BON_");

            if(file != null)
            {
                CsvFileWrapper.parseBonFile(file);
                // Only the name is passed, after the bon file has been parsed.
                CsvFileWrapper.parsePayFile(file.getName());
                return;
            }

            file = getNextCsvFile("CMD_");

            if(file != null)
            {
                CsvFileWrapper.parseCmdFile(file);
                return;
            }

            file = getNextCsvFile("TXT_");

            if(file != null)
            {
                CsvFileWrapper.parseTxtFile(file);
                return;
            }

            /// PRIORITET 2 - KOMBINOVANI FAJLOVI
            file = getNextCsvFile("ABC_");
            if(file != null)
            {
                CsvFileWrapper.parseAbcFile(file);
                CsvFileWrapper.parsePayFile(file.getName());
                return;
            }
        }


// --------------------------DBF FAJLOVI---------------------------------------------------------------
        if(Settings.getInstance().getFileType() == Settings.FILE_TYPE_DBF)
        {
            // ako postoji fajl sa podacima za reklamne bafere
            file = getNextDbfFile("adv");

            if (file != null)
            {
                // parsiraj fajl sa informacijama za reklamne bafere.
                DbfFileWrapper.parseAdvFile(file);
                return;
            }

            // ako postoji fajl sa podacima za korisnicke prava pristupa
            file = getNextDbfFile("usr");

            if (file != null)
            {
                // parsiraj fajl sa informacijama za korisnicka prava pristupa.
                DbfFileWrapper.parseUsrFile(file);
                return;
            }


            file = getNextDbfFile("dat"); // znaci da si nasao ulazni fajl.

            if(file != null)
            {
                DbfFileWrapper.parseArtFile(file); // parsiraj fajl ...
                return;
            }

            file = getNextDbfFile("rac");

            if(file != null)
            {
                DbfFileWrapper.parseBonFile(file); // parsiraj fajl ...
                return;
            }

            file = getNextDbfFile("kom");

            if(file != null)
            {
                DbfFileWrapper.parseCmdFile(file); // parsiraj fajl ...
                return;
            }

            file = getNextDbfFile("txt");

            if(file != null)
            {
                DbfFileWrapper.parseTxtFile(file); // parsiraj fajl ...
                return;
            }
        }


// --------------------------XML FAJLOVI---------------------------------------

        if(Settings.getInstance().getFileType() == Settings.FILE_TYPE_XML)
        {
            file = getNextXmlFile("ART_");

            if(file != null)
            {
                XmlFileWrapper.parseArtFile(file); // parsiraj fajl
                return;
            }

            file = getNextXmlFile("RAC_");

            if(file != null)
            {
                XmlFileWrapper.parseBonFile(file); // parsiraj fajl
                return;
            }

            file = getNextXmlFile("KOM_");

            if(file != null)
            {
                XmlFileWrapper.parseCmdFile(file); // parsiraj fajl
                return;
            }

            file = getNextXmlFile("TXT_");

            if(file != null)
            {
                XmlFileWrapper.parseTxtFile(file); // parsiraj fajl
                return;
            }
        }

        // Reached only when no file was found, so files waiting in a row are handled without any
        // pause.
        waithNotification(100); // pauza glavne niti na odredjeno vreme.
    }




    /**
     * Metoda koja proverava da li postoji xml fajl
     * odredjenog tipa.
     */
    private File getNextXmlFile(String type)
    {
        return getNextFile(type, ".XML");
    }

    /**
     * Metoda koja proverava da li postoji dbf fajl
     * odredjenog tipa.
     */
    private File getNextDbfFile(String type)
    {
        return getNextFile(type, ".txt");
    }

    /**
     * Metoda koja proverava da li postoji CSV fajl
     * odredjenog tipa.
     */
    private File getNextCsvFile(String type)
    {
        return getNextFile(type, ".DAT");
    }

    /**
     * Vraca broj iz naziva fajla, ili Integer.MAX_VALUE
     * ukoliko broj ne moze da se procita.
     */
    private int getFileNumber(File file)
    {
        int num = Integer.MAX_VALUE;

        try
        {
            String name = file.getName();

            switch (Settings.getInstance().getFileType())
            {
                case Settings.FILE_TYPE_CSV:
                    num = Integer.parseInt(name.substring(4, name.indexOf('.')));
                    break;
                case Settings.FILE_TYPE_DBF:
                    num = Integer.parseInt(name.substring(4, name.indexOf('.')));
                    break;
                case Settings.FILE_TYPE_XML:
                    num = Integer.parseInt(name.substring(4, name.indexOf('.')));
                    break;
                default:
                    break;
            }
            // The number is whatever lies between index 4 and the first '.', for example
            // "ART_12.DAT" gives 12. With a three-letter prefix the fourth character is skipped as
            // well, so "rac0012.txt" gives 12. A name without a '.' or without digits there gives
            // MAX_VALUE, so that file is chosen last.
            num = Integer.parseInt(name.substring(4, name.indexOf('.')));
        }
        catch (Exception ignored)
        {
        }

        return num;
    }

    /**
     * Metoda vraca sledeci fajl odredjenog tipa i ekstenzije iz foldera sa ulazima,
     * tj. fajl sa najmanjim brojem u nazivu.
     *
     * @param type
     * @return
     */
    private File getNextFile(final String type, final String ext)
    {
        File file = null;

        File[] inFiles = Settings.getInstance().FOLDER_IN.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                // Matching ignores case. The name must start with the type, end with the extension
                // and be at least 7 characters long.
                String upType = type.toUpperCase();
                String upExt = ext.toUpperCase();
                String upName = pathname.getName().toUpperCase();

                // provera da li prosledjeni fajl nije zapravo folder.
                if (pathname.isDirectory())
                    return false;

                // provera da li je naziv fajla prekratak
                if (upName.length() < 7)
                    return false;

                // provera da li se naziv fajla zavrsava sa odgovarajucom ekstenzijom
                if (!upName.endsWith(upExt))
                    return false;

                // provera da li naziv fajla pocinje sa odgovarajucim tipom
                if (!upName.startsWith(upType))
                    return false;

                return true;
            }
        });

        // A missing IN folder lists as null; doJob then reaches its folder check.
        if (inFiles == null || inFiles.length <= 0)
            return null;

        // Settings and users files are not ordered by number. The first one listed is taken, and
        // the order of listFiles is not specified.
        if(type.equalsIgnoreCase("settings"))
            return inFiles[0];

        if(type.equalsIgnoreCase("users"))
            return inFiles[0];

        // bira fajl sa najmanjim brojem u nazivu ...
        file = inFiles[0];
        int min = getFileNumber(inFiles[0]);

        // The comparison is strict, so on equal numbers the file listed earlier wins.
        for(int i = 1; i < inFiles.length; i++)
        {
            int newMin = getFileNumber(inFiles[i]);

            if(newMin < min)
            {
                file = inFiles[i];
                min = newMin;
            }
        }

        LogPanel.println("FILE FOUND " + " time=" + new Date().toString() + "; name: " + file.getName() + "; num: " + min);
        LogPanel.println();

        return file;
    }
}
