package objects;

import gui.MainFrame;
import gui.rightPanels.ControlPanel;
import gui.rightPanels.LogPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;

import objects.fiscal.AdvertisementWrapper;
import objects.fiscal.CommandWrapper;
import objects.fiscal.PLU;
import objects.fiscal.Users;

import util.SysUtil;

/**
 * Klasa <b>DbfFileWrapper</b> ima zadatak da parsira ulazne txt fajlove koji
 * imaju DBF format i da nakon njihovog uspesnog parsiranja generise odgovarajuce
 * komande fiskalnom stampacu.
 */
public class DbfFileWrapper
{

  /**
   * Shared by every parse method. Each one reassigns it before reading and closes it in finally,
   * so calls must not overlap.
   */
  private static BufferedReader in;


  /**
   * Metoda za parsiranje fajlova sa stampanjem slobodnog teksta,
   * tj. fajlova sa ekstenzijom txt.
   *
   * @param file novi ulazni txt fajl.
   * @throws Exception ukoliko je doslo do greske prilikom otvaranja ili zatvaranja fajla.
   */
  public static void parseTxtFile(File file) throws Exception
  {
        if (Settings.getInstance().useThreadTimeout)
            SysUtil.delay(Settings.getInstance().timeoutThread);

        in = new BufferedReader(new FileReader(file));

        String buffer = "";
        String row = null;
        String fileName = file.getName();

        try
        {
            // Files of one byte or less are rejected with an error file.
            if (file.length() <= 1) // velicina je nedovoljna
                throw new Exception("File is too small!");
            
            LogPanel.println("FILE CONTENT START:");
            while ((row = in.readLine()) != null)
            {
                LogPanel.println(row);

                // Every line, including the last, ends up followed by '\n', whatever line ending
                // the file used.
                buffer += row;
                buffer += '\n';
            }
            LogPanel.println("FILE CONTENT END:");

            CommandWrapper.print(buffer, 0);

            // ispis OK fajla.
            SysUtil.writeOkFile(fileName);
        }
        catch(Exception e)
        {
            // ispis error fajla sa opisom greske.
            SysUtil.writeErrorFile(fileName, e);
        }
        finally
        {
            in.close();

            if (Settings.getInstance().useThreadDeleteInput)
                SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

            // The input is deleted after success or failure. Otherwise the main loop would pick up
            // the same file again on the next pass.
            file.delete(); // brisanje ulaznog fajla.
        }
  }

    /**
     * Metoda za ucitavanje reklamnih buffera u fiskalni stampac iz fajla iz foldera IN.
     *
     * @param file novi fajl.
     * @throws Exception ukoliko je doslo do greske prilikom ucitavanja fajla.
     */
    public static void parseAdvFile(File file) throws Exception
    {
        if(file != null)
        {
            try
            {
                if (Settings.getInstance().useThreadTimeout)
                    SysUtil.delay(Settings.getInstance().timeoutThread);

                if (!MainFrame.PRINTER)
                    throw new Exception("COMMAND IS NOT AVAILABLE!");
                
                AdvertisementWrapper.getInstance().readFromTXT(file);
                // programiranje reklamnih buffera u fiskalni stampac.
                AdvertisementWrapper.getInstance().programToCR();
                SysUtil.writeOkFile(file.getName());
            }
            catch(Exception e)
            {
                SysUtil.writeErrorFile(file.getName(), e);
            }
            finally
            {
                if(Settings.getInstance().useThreadDeleteInput)
                    SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

                file.delete(); //brisanje ulaznog fajla.
            }
        }
    }

    /**
     * Metoda za ucitavanje podataka korisnika u fiskalni stampac iz fajla iz foldera IN.
     *
     * @param file novi fajl.
     * @throws Exception ukoliko je doslo do greske prilikom ucitavanja fajla.
     */
    public static void parseUsrFile(File file) throws Exception
    {
        if(file != null)
        {
            try
            {
                if(Settings.getInstance().useThreadTimeout)
                    SysUtil.delay(Settings.getInstance().timeoutThread);

                if (!MainFrame.PRINTER)
                    throw new Exception("COMMAND IS NOT AVAILABLE!");
                
                Users.readFromTXT(file);
            }
            catch(Exception e)
            {
                SysUtil.writeErrorFile(file.getName(), e);
            }
            finally
            {
                if(Settings.getInstance().useThreadDeleteInput)
                    SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

                file.delete(); // brisanje ulaznog fajla.
            }
        }
    }

  /**
   * Metoda koja generise odgovarajuce komande fiskalnom stampacu u
   * zavisnosti od sadrzaja ulaznog txt fajla.
   *
   * @param file novi ulazni txt fajl.
   * @throws Exception ukoliko je doslo do greske prilikom otvaranja ili zatvaranja fajla.
   */
  public static void parseCmdFile(File file) throws Exception
  {
        if(Settings.getInstance().useThreadTimeout)
            SysUtil.delay(Settings.getInstance().timeoutThread);

        in = new BufferedReader(new FileReader(file));

        String row = null;
        String fileName = file.getName();

        try
        {
            // Unlike the other parsers, this one accepts a one-byte file; only an empty file is
            // rejected.
            if(file.length() <= 0) // velicina je nedovoljna.
            {
                throw new Exception("File is too small!");
            }

            LogPanel.println("FILE CONTENT START:");
            while ((row = in.readLine()) != null)
            {
                LogPanel.println(row);
                // Rows only set flags in CommandWrapper. Nothing reaches the printer until
                // execAll, and only if every row parsed.
                parseCmdString(row);
            }
            LogPanel.println("FILE CONTENT END:");

            // izvrsavanje svih zadatih komandi
            CommandWrapper.execAll();
            // ispis OK fajla.
            SysUtil.writeOkFile(fileName);
        }
        catch(Exception e)
        {
            CommandWrapper.clearAll();
            // ispis error fajla sa opisom greske.
            SysUtil.writeErrorFile(fileName, e);
        }
        finally
        {
            in.close();

            if(Settings.getInstance().useThreadDeleteInput)
                SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

            file.delete(); // brisanje ulaznog fajla
        }
  }


  private static void parseCmdString(String row) throws Exception
  {
      if(row.length() < 3)
          return;

      // The first three characters are the command number, so "050" is 50 and "100" is 100. A
      // non-numeric prefix throws, which stops the file and writes an error file.
      int command = Integer.parseInt(row.substring(0,3));
      String code;
      int end = 23;

      switch(command)
      {
          case 50: // slobodan tekst na displeju
              // Columns 3-23 give the first display line (20 characters) and everything after
              // column 23 gives the second. For example, "050HELLO" gives "HELLO" and a second
              // line of 20 spaces.
              if(row.length() < 24) end = row.length();
              CommandWrapper.display_1 = row.substring(3, end);
              if(row.length() > 23 ) CommandWrapper.display_2 = row.substring(23, row.length());
              else CommandWrapper.display_2 = "                    ";
              CommandWrapper.display = true;
              break;
          case 51: // stampa dnevnog izvestaja
              CommandWrapper.daily = true;
              break;
          case 52: // stampa statusa
              CommandWrapper.state = true;
              break;
          case 53: // stampa periodicnog izvestaja
              SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
              // Two six-digit ddMMyy fields: columns 3-9 hold the start and 9-15 the end. Each
              // time is read from the formatter's calendar, which the parse just before it set.
              sdf.parse(row.substring(3,9));
              CommandWrapper.from = sdf.getCalendar().getTimeInMillis();
              sdf.parse(row.substring(9,15));
              CommandWrapper.to = sdf.getCalendar().getTimeInMillis();
              CommandWrapper.periodical = true;
              break;
          case 54: // stampa stanja kasa
                  CommandWrapper.register_state = true;
              break;
          case 55: // otvaranje fioke
              // Fails the whole file, so no command from it runs, not even the ones read before
              // this row.
              if(!ControlPanel.printer.isSelected())
                  throw new Exception("Command is not supported on cash register!");

              CommandWrapper.open_drawer = true;
              break;
          case 56: // logovanje konobara
              // The code sits in columns 3-12 and may be padded with spaces. A shorter row throws
              // and aborts the file.
              code = row.substring(3,12);
              code = code.trim();
              CommandWrapper.log_in_code = Integer.parseInt(code);
              CommandWrapper.log_in = true;
              break;
          case 57: // stampa kasira
              CommandWrapper.cashier_print = true;
              break;
          case 58: // stampa reklamnih poruka
              // Only the single digit in column 3 is read.
              int type = Integer.parseInt(row.substring(3,4));
              CommandWrapper.adver = true;
              CommandWrapper.adver_type = type;
              break;
          case 59: // stampa stanja racuna
              CommandWrapper.bill_state = true;
              break;
          case 100: // brisanje svih podataka
              CommandWrapper.deleteAll = true;
              break;
          // An unknown number aborts the whole file. Rows shorter than three characters were
          // skipped before reaching this point.
          default:
              throw new Exception("Unknown command.");
      }
  }

  /**
   * Metoda koja parsira string koji predstavlja jednu stavku
   * racuna.
   *
   * @param row red ulaznog txt fajla.
   * @throws Exception ukoliko je doslo do greske prilikom parsiranja reda.
   */
  private static void parsePayString(String row) throws Exception
  {
    if(row.length() < 40)
      return;

    PLU plu = new PLU();
    plu.barCode = 0;

    // Column 40 holds the row type. Only 'S' rows become sold items in vecBon; the other known
    // types go to vecPay.
    switch(row.charAt(40))
    {
        case 'C':
            plu.prodato = SysUtil.parseLong(row.substring(30, 40), 2);
            break;
        case 'K': // KOLICINA
            plu.kolicina = SysUtil.parseLong(row.substring(30, 40), 2);
            break;
        case 'G': // GOTOVINA
            plu.barCode = SysUtil.parseLong(row.substring(30, 40), 2);
            break;
        case 'S': // DA-LI JE STAVKA
            parseBonString(row);
            return;
        default:
            throw new Exception("Nepoznata stavka");
    }
    PLU.vecPay.add(plu);
  }

    /**
     * Metoda koja prolazi kroz bon i prodaje artikle
     * @param file
     * @throws Exception
     */
    public static void parseBonFile(File file) throws Exception
    {
        if(Settings.getInstance().useThreadTimeout)
          SysUtil.delay(Settings.getInstance().timeoutThread);

        in = new BufferedReader(new FileReader(file));

        String row = null;
        String fileName = file.getName();

        try
        {
            if(file.length() <= 1) // velicina je nedovoljna
                throw new Exception("File is too small!");
            
            LogPanel.println("FILE CONTENT START:");
            while ((row = in.readLine()) != null)
            {
                LogPanel.println(row);
                parsePayString(row);
            }
            LogPanel.println("FILE CONTENT END:");

            // Items are sold before payments are entered.
            PLU.sellAll();
            PLU.payAll();
            // ispis OK fajla.
            SysUtil.writeOkFile(fileName);
        }
        catch(Exception e)
        {
            // ispis error fajla sa opisom greske.
            SysUtil.writeErrorFile(fileName, e);
        }
        finally
        {
            // Both lists are static and shared, so they are cleared even on failure. Otherwise
            // items from a rejected file would be sold with the next one.
            PLU.vecPay.removeAllElements();
            PLU.vecBon.removeAllElements();

            in.close();

            if(Settings.getInstance().useThreadDeleteInput)
                SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

            file.delete(); // brisanje ulaznog fajla
        }
    }

    /**
     * Metoda koja parsira POJEDINACNE stavke fajla
     * @param row
     */
    private static void parseBonString(String row)
    {
        PLU plu = new PLU();

        // Fixed columns: 0-20 barcode, 20-30 quantity, 30-40 price. The quantity is read with 3 as
        // the second argument, the price with 2.
        plu.barCode   = Long.parseLong(row.substring(0, 20).trim());
        plu.kolicina  = SysUtil.parseLong(row.substring(20, 30), 3);
        plu.cena      = (int) SysUtil.parseLong(row.substring(30, 40), 2);

        PLU.vecBon.add(plu);
    }

    /**
     * Metoda koja ima zadatak da parsira ulazne ART txt fajlove i da nakon
     * njihovog uspesnog parsiranja generise odgovarajucu komandu za pravljenje
     * novog artikla, promenu cene ili brisanje artikla.
     *
     * @param file novi ulazni txt fajl.
     * @throws Exception ukoliko je doslo do greske prilikom otvaranja ili zatvaranja fajla.
     */
    public static void parseArtFile(File file) throws Exception
    {
        if(Settings.getInstance().useThreadTimeout)
            SysUtil.delay(Settings.getInstance().timeoutThread);

        in = new BufferedReader(new FileReader(file));

        String row = null;
        String fileName = file.getName();

        try
        {
            if(file.length() <= 1) // velicina fajla je nedovoljna.
                throw new Exception("File is too small!");

            LogPanel.println("FILE CONTENT START:");
            while((row = in.readLine()) != null)
            {
                LogPanel.println(row);
                parseArtString(row);
            }
            LogPanel.println("FILE CONTENT END:");

            // izvrsavanje operacija nad artiklima.
            PLU.deleteAllByCode();
            PLU.deleteAllByBarcode();
            PLU.programmAll();
            PLU.changeAllPrices();
            PLU.changeAllPricesBarcode();
            // ispis OK fajla
            SysUtil.writeOkFile(fileName);

        }
        catch(Exception e)
        {
            // ispis error fajla sa opisom greske
            SysUtil.writeErrorFile(fileName, e);
        }
        finally
        {
            // Cleared in every case so that a failed file leaves nothing queued for the next ART
            // file.
            PLU.vecDelCode.removeAllElements();
            PLU.vecDelBarcode.removeAllElements();
            PLU.vecNew.removeAllElements();
            PLU.vecPrice.removeAllElements();
            PLU.vecPriceBarcode.removeAllElements();

            in.close();

            if(Settings.getInstance().useThreadDeleteInput)
                SysUtil.delay(Settings.getInstance().timeoutDeleteInput);

            file.delete(); // brise ulazni fajl
        }
    }

    /**
     * Metoda koja parsira jedan red ART txt fajla.
     * @param row
     * @throws NumberFormatException
     * @throws Exception
     */
    private static void parseArtString(String row) throws Exception
    {
        if(row.length() < 70)
            return;

        PLU plu = new PLU();

        // Fixed columns: 0-20 barcode, 20-22 tax rate, 22-32 price, 32-66 description. A
        // non-numeric barcode or tax rate throws and aborts the file.
        plu.barCode = Long.parseLong(row.substring(0, 20).trim());
        // Barcodes below 32000, and every barcode in printer mode, are stored as an article code
        // with barCode set to -1. For example, "123" becomes code 123. With PRINTER false, 5000000
        // stays a barcode.
        if(plu.barCode < 32000 || MainFrame.PRINTER)
        {
            plu.code    = (int) plu.barCode;
            plu.barCode = -1;
        }
        plu.poreskaStopa = Byte.parseByte(row.substring(20, 22).trim());
        plu.cena         = (int) SysUtil.parseLong(row.substring(22, 32), 2);
        plu.desc         = row.substring(32, 66).trim();

        // The operation is the digit in column 72: subtracting 48 (the code of '0') turns '0', '1'
        // and '2' into 0, 1 and 2. Any other character throws and the whole file goes to the error
        // file.
        switch(row.charAt(72) - 48)
        {
            case 0: //NEW
                PLU.vecNew.add(plu);
                break;
            case 1: //PRICE
                PLU.vecPrice.add(plu);
                break;
            case 2: //DELETE
                PLU.vecDelCode.add(plu);
                break;
            default:
                throw new Exception("Nepoznata operacija");
        }
    }

}
