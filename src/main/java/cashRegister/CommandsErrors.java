/*
 * Turns numeric error codes into a checked exception that carries both the code and a text
 * message. All reporting goes through the single shared instanceMain. setError stores the code,
 * picks the message with a switch, and then throws that same object. throwError runs setError,
 * absorbs the throw and hands back the instance for the caller to throw. Because every error is
 * this one object, getNumError and getMessage always show the last code set anywhere, and a later
 * error overwrites a reference that was caught earlier.
 */
package cashRegister;

import gui.MainFrame;

/**
 * Extends Exception, so it is checked: setError declares it, and every caller of setError must
 * catch it or declare it.
 */
public class CommandsErrors extends Exception {

	private static final long serialVersionUID = 1L;
	

/**
 * Numeric codes accepted by setError and returned by getNumError; they are separate from the
 * command numbers in Command, and the values are not contiguous.
 */
public static final int ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE=10;
public static final int ARTICLE_CODE_NOT_VALID=11;
public static final int ARTICLE_PRICE_NOT_VALID=12;
public static final int ARTICLE_DEP_NOT_VALID=13;
public static final int ARTICLE_VAT_NOT_VALID=14;
public static final int ARTICLE_MES_NOT_VALID=15;
public static final int ARTICLE_CODE_BARCODE_NOT_VALID=16;
public static final int ARTICLE_BARCODE_NOT_VALID=17;
public static final int ARTICLE_NOT_EXISTS=18;
public static final int ARTICLE_BASE_FULL=19;
public static final int ARTICLE_DESC_IS_EMPTY=20;

public static final int VALUE_NOT_CORRECT=21;
public static final int VALUE_NOT_DEFINED=22;
public static final int VALUE_IS_SAME=23;
public static final int VALUE_IS_DELETED=24;
public static final int TEST_SUCCEED=25;
public static final int VALUE_IS_DEFINED=26;
public static final int PASSWORD_EXISTS=27;
public static final int VALUE_CAN_NOT_BE_CHANGED=28;

public static final int FISCAL_BILL_STARTED=31;
public static final int FISCAL_DAY_STARTED=32;
public static final int FISCAL_BAD_AMOUNT_VALUE=33;
public static final int FISCAL_RECEIPT_MUST_BE_ENDED=34;
public static final int FISCAL_VAT_NOT_DEFINED=35;
public static final int FISCAL_FINANCE_TOO_SMALL=36;
public static final int FISCAL_FINANCE_TOO_BIG_VALUE=37;
public static final int FISCAL_BILL_NOT_STARTED=38;
public static final int FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED=39;


public static final int PICTURE_ALREADY_DEFINED=42;
public static final int BASE_IS_EMPTY=43;
public static final int NOT_FREE_SPACE=50;
public static final int TABLE_NOT_VALID_NUMBER=51;
public static final int WRONG_STATION_NUMBER=52;
public static final int FIRST_COMMANDS_MISSING=53;
public static final int TABLE_CANT_BE_ACCEPTED=54;
public static final int TABLE_DESCRIPTION_NOT_DEFINED=55;
public static final int PRINTER_ERROR_HEAD_UP_P2DS=65;
public static final int FISCAL_CRITIC_RESETS=66;
public static final int FISCAL_CRITIC_VATS=67;
public static final int FISCAL_CRITIC_DAILY=68;

public static final int JUMPER_IS_NOT_PRESENT=75;
public static final int TIME_CANT_BE_ADJUSTED=76;
public static final int NOT_CORRECT_TIME=77;
public static final int JUMPER_IS_PRESENT=78;


public static final int PASSWORD_ALREADY_EXISTS=79;
public static final int HAVE_TO_LOG=80;
public static final int HAVE_NO_PERMISION=81;
public static final int SUB_COMMAND_NOT_EXISTS=82;

public static final int STORNO_NOT_COMPLETE_EXECUTED=99;
public static final int BUSY=100;
public static final int COMMAND_LEN_NOT_APPROPRIATE=101;
public static final int COMMAND_NOT_EXISTS=102;
public static final int COMMAND_CANT_BE_EXECUTED=103;
public static final int LAST_ARTICLE_IN_BASE=104;


public static final int PRINTER_ERROR_CHECK_PAPER=216;
public static final int PRINTER_ERROR_TERMAL_TOO_HOT=217;
public static final int PRINTER_ERROR_PAPER_OUT=218;
public static final int PRINTER_ERROR_HEAD_UP=219;

public static final int MEMORY_ERROR=220;
public static final int FISCAL_MEMORY_FULL=221;
public static final int FISCAL_MEMORY_ERROR=222;
public static final int FISCAL_MEMORY_FISCALIZED=223;
public static final int FISCAL_MEMORY_PIB_NOT_CORRECT=224;

public static final int DISPLAY_ERROR=225;
public static final int KEYBOARD_ERROR=226;
public static final int MODEM_ERROR=227;
public static final int MODEM_CANT_BE_DETECTED=228;
public static final int FISCAL_RESET_HAS_TO_BE_EXECUTED=235;

public static final int TIME_ERROR=117;
public static final int FISCALISATION=231;
public static final int READ_ERROR=232;
/**
 * Shares 235 with FISCAL_RESET_HAS_TO_BE_EXECUTED, so either name selects that case and message in
 * setError, and getNumError cannot tell them apart.
 */
public static final int NEED_TO_RESET=235;
	

/**
 * The constructor is private, so this is the only instance; each setError call overwrites its code
 * and message for every holder of the reference.
 */
public static final CommandsErrors instanceMain = new CommandsErrors();
/**
 * Null until the first setError call, so getMessage returns null before then.
 */
private String errMessage; 

/**
 * Starts at 100, the value of BUSY, so getNumError reports BUSY before any setError call.
 */
private int n=100;

private CommandsErrors ()
		{
		}

	/**
	 * This sets the code and its message, as setError does, and returns without throwing, so the
	 * caller must throw the result.
	 */
	public static CommandsErrors throwError(int n)
		{
		// setError always ends by throwing this same instance, so the catch only absorbs that
		// throw, and the code and message it set stay in instanceMain.
		try
			{
			instanceMain.setError(n);
			}
		catch (CommandsErrors e)
			{
			}
		return instanceMain;
		}
	
// Fills in the message for the given error code and always throws this shared instance.
public final void setError(int numErr) throws CommandsErrors
		{
		// The code is stored before the switch, so getNumError returns it even when the default
		// branch builds the message.
		n=numErr;
		// Most messages are an ERROR_ tag followed by a hyphen and text; a few are the tag alone,
		// and some contain \n\r before a second line.
		switch (n)
			{
			case FISCAL_BILL_STARTED:
				errMessage = "ERROR_FISCAL_BILL_STARTED-Zapoceto je stampanje fiskalnog racuna.";
				break;
			case FISCAL_DAY_STARTED:
				errMessage = "ERROR_FISCAL_DAY_STARTED-Fiskalni dan je zapocet.";
				break;
			case FISCAL_BAD_AMOUNT_VALUE:
				errMessage = "ERROR_FISCAL_BAD_AMOUNT_VALUE-Losa vrednost";
				break;
			case FISCAL_RECEIPT_MUST_BE_ENDED:
				errMessage = "ERROR_FISCAL_RECEIPT_MUST_BE_ENDED-Fisklalni racun mora biti zavrsen.";
				break;
			case FISCAL_VAT_NOT_DEFINED:
				errMessage = "ERROR_FISCAL_VAT_NOT_DEFINED-Poreska stopa nije definisana";
				break;
			case FISCAL_FINANCE_TOO_SMALL:
				errMessage = "ERROR_FISCAL_FINANCE_TOO_SMALL";
				break;
			case FISCAL_FINANCE_TOO_BIG_VALUE:
				errMessage = "ERROR_FISCAL_FINANCE_TOO_BIG_VALUE";
				break;
			case FISCAL_BILL_NOT_STARTED:
				errMessage = "ERROR_FISCAL_BILL_NOT_STARTED-Fiskalni racun nije zapocet";
				break;
			case FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED:
				errMessage = "ERROR_FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED-Potrebno uraditi dnevni izvestaj";
				break;
			case MODEM_ERROR:
				errMessage = "ERROR_MODEM_ERROR-Greska modema";
				break;

			case PRINTER_ERROR_HEAD_UP:
				// The flags are read on every call, so the message follows their current values:
				// PRINTER true with SECUNDA false selects the journal head-up text, and any other
				// combination selects the general one.
				if(MainFrame.PRINTER&&!MainFrame.SECUNDA)
					errMessage = "ERROR_PRINTER_JOURNAL_HEAD_UP-Podignuta glava stampaca za kontrolnu traku.";
				else			
					errMessage = "ERROR_PRINTER_HEAD_UP-Podignuta glava stampaca.";

				break;
			case BUSY:
				errMessage= "ERROR_BUSY-Zauzet";
				break;
			case VALUE_NOT_CORRECT:
				errMessage="ERROR_VALUE_NOT_CORRECT-Netacna vrednost";
				break;
			case VALUE_NOT_DEFINED:
				errMessage="ERROR_VALUE_NOT_DEFINED-Vrednost nije definisana";
				break;
			case VALUE_IS_SAME:
				errMessage="ERROR_VALUE_IS_SAME-Vrednost je ista";
				break;
			case VALUE_IS_DELETED:
				errMessage="ERROR_VALUE_IS_DELETED-Vrednost je izbrisana";
				break;
			case TEST_SUCCEED:
				errMessage="ERROR_TEST_SUCCESFULL-Greska testiranja veze";
				break;
			case VALUE_IS_DEFINED:
				errMessage="ERROR_VALUE_IS_DEFINED-Vrednost je definisana";
				break;
			case VALUE_CAN_NOT_BE_CHANGED:
				errMessage="ERROR_VALUE_CANNOT_BE_CHANGED-Vrednost se ne moze promeniti";
				break;
			case ARTICLE_CODE_NOT_VALID:
				errMessage="ERROR_ARTICLE_CODE_NOT_VALID-Kod artikla se nalazi izvan opsega!\n\r(Za kase od 1 do 32000, za stampace od 1 do 120000)";
				break;
			case ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE:
				errMessage="ERROR_ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE-Artikal postoji sa drugim barkodom!";
				break;
			case ARTICLE_PRICE_NOT_VALID:
				errMessage="ERROR_ARTICLE_PRICE_NOT_VALID-Vrednost cene artikla nije validna!";
				break;
			case ARTICLE_DEP_NOT_VALID:
				errMessage="ERROR_ARTICLE_DEP_NOT_VALID-Vrednost za odeljenje nije validna\n\r(Za kase od 1 do 15, za stampace uvek koristite 0)";
				break;
			case ARTICLE_VAT_NOT_VALID:
				errMessage="ERROR_ARTICLE_VAT_NOT_VALID-Nepravilno definisana poreska stopa";
				break;
			case ARTICLE_MES_NOT_VALID:
				errMessage="ERROR_ARTICLE_MES_NOT_VALID-Vrednost jedinice mere je neispravna!\n\r(Ispravne vrednost su od 0 do 15)";
				break;
			case ARTICLE_CODE_BARCODE_NOT_VALID:
				errMessage="ERROR_ARTICLE_CODE_BARCODE_NOT_VALID-Vrednost koda/barkoda nije validna";
				break;
			case ARTICLE_BARCODE_NOT_VALID:
				errMessage="ERROR_ARTICLE_BARCODE_NOT_VALID-Vrednost barkoda nije validna";
				break;
			case ARTICLE_NOT_EXISTS:
				errMessage="ERROR_ARTICLE_NOT_EXISTS-Artikal ne postoji!";
				break;
			case ARTICLE_BASE_FULL:
				errMessage="ERROR_ARTICLE_BASE_FULL-Baza artikala je puna!";
				break;
			case ARTICLE_DESC_IS_EMPTY:
				errMessage="ERROR_ARTICLE_DESC_IS_EMPTY-Kolona 'NAZIV' je prazna!";
				break;
			case PRINTER_ERROR_CHECK_PAPER:
				errMessage="ERROR_PRINTER_ERROR_CHECK_PAPER-GRESKA STAMPACA! Proverite papir.";
				break;
			case PRINTER_ERROR_TERMAL_TOO_HOT:
				errMessage="ERROR_PRINTER_ERROR_TERMAL_TOO_HOT-Stampac je pregrejan";
				break;
			case PRINTER_ERROR_PAPER_OUT:
				errMessage="ERROR_PRINTER_ERROR_PAPER_OUT-Fiskalni uredjaj je ostao bez trake";
				break;
			// Uses the same text as the general PRINTER_ERROR_HEAD_UP branch, while n keeps 65, so
			// callers can still tell the two codes apart by number.
			case PRINTER_ERROR_HEAD_UP_P2DS:
				errMessage="ERROR_PRINTER_ERROR_HEAD_UP-Podignuta glava stampaca.";
				break;
			case FISCAL_CRITIC_RESETS:
				errMessage="ERROR_FISCAL_CRITIC_RESETS-Reseti pri kraju";
				break;
			case FISCAL_CRITIC_VATS:
				errMessage="ERROR_FISCAL_CRITIC_VATS-Promena poreskih stopa pri kraju";
				break;
			case FISCAL_CRITIC_DAILY:
				errMessage="ERROR_FISCAL_CRITIC_DAILY-Dnevni izvestaji pri kraju";
				break;
			case MEMORY_ERROR:
				errMessage="ERROR_MEMORY_ERROR-Greska memorije";
				break;
			case FISCAL_MEMORY_FULL:
				errMessage="ERROR_FISCAL_MEMORY_FULL-Fiskalna memorija je puna";
				break;
			case DISPLAY_ERROR:
				errMessage="ERROR_DISPLAY_ERROR-Greska displeja";
				break;
			case KEYBOARD_ERROR:
				errMessage="ERROR_KEYBOARD_ERROR-Greska tastature";
				break;
			case JUMPER_IS_NOT_PRESENT:
				errMessage="ERROR_JUMPER_IS_NOT_PRESENT-Jumper nije prisutan";
				break;
			case TIME_CANT_BE_ADJUSTED:
				errMessage="ERROR_TIME_CANNOT_BE_ADJUSTED-Vreme se ne moze podesiti";
				break;
			case NOT_CORRECT_TIME:
				errMessage="ERROR_NOT_CORRECT_TIME-Netacno vreme.";
				break;
			case JUMPER_IS_PRESENT:
				errMessage="ERROR_JUMPER_IS_PRESENT-Jumper je prisutan";
				break;
			case PASSWORD_EXISTS:
				errMessage="ERROR_PASSWORD_EXISTS-Lozinka postoji!";
				break;
			case PASSWORD_ALREADY_EXISTS:
				errMessage="ERROR_PASSWORD_ALREADY_EXISTS-Lozinka postoji";
				break;
			case HAVE_TO_LOG:
				errMessage="ERROR_HAVE_TO_LOG-Morate se prijaviti";
				break;
			case HAVE_NO_PERMISION:
				errMessage="ERROR_HAVE_NO_PERMISION-Nemate dozvolu";
				break;
			case SUB_COMMAND_NOT_EXISTS:
				errMessage="ERROR_SUB_COMMAND_NOT_EXISTS-Pod komanda ne postoji";
				break;
			case PICTURE_ALREADY_DEFINED:
				errMessage="ERROR_PICTURE_ALREADY_DEFINED-Slika je definisana";
				break;
			case BASE_IS_EMPTY:
				errMessage="ERROR_BASE_IS_EMPTY-Baza je prazna";
				break;
			case LAST_ARTICLE_IN_BASE:
				errMessage="ERROR_LAST_ARTICLE_IN_BASE-Poslednji artikl u bazi";
				break;
			case STORNO_NOT_COMPLETE_EXECUTED:
				errMessage="ERROR_STORNO_NOT_COMPLETE_EXECUTED-Storniranje nije zavrseno";
				break;
			case COMMAND_LEN_NOT_APPROPRIATE:
				errMessage="ERROR_COMMAND_LEN_NOT_APPROPRIATE-Duzina komande nije odgovarajuca.";
				break;
			case COMMAND_CANT_BE_EXECUTED:
				errMessage="ERROR_COMMAND_CANT_BE_EXECUTED-Komanda se ne moze izvrsiti.";
				break;
			case COMMAND_NOT_EXISTS:
				errMessage="ERROR_COMMAND_NOT_EXISTS-Komanda ne postoji";
				break;
			case FISCAL_MEMORY_ERROR:
				errMessage="ERROR_FISCAL_MEMORY_ERROR-Greska fiskalne memorije";
				break;
			case FISCAL_MEMORY_FISCALIZED:
				errMessage="ERROR_FISCAL_MEMORY_FISCALIZED-Fiskalna memorija je fiskalizovana";
				break;
			case FISCAL_MEMORY_PIB_NOT_CORRECT:
				errMessage="ERROR_FISCAL_MEMORY_PIB_NOT_CORRECT-Neispravan PIB";
				break;
			case MODEM_CANT_BE_DETECTED:
				errMessage="ERROR_MODEM_CANT_BE_DETECTED-Modem nije detektovan";
				break;
			case FISCALISATION:
				errMessage="ERROR_FISCALISATION-Greska fiskalizacije";
				break;
			case READ_ERROR:
				errMessage="ERROR_READ_ERROR-Greska citanja";
				break;
			case FISCAL_RESET_HAS_TO_BE_EXECUTED:
				errMessage="ERROR_NEED_TO_RESET-Potrebno je izvrsiti reset";
				break;
			case TIME_ERROR:
				errMessage="ERROR_TIME_ERROR-Greska vremena";
				break;
			default:
				// Any code without a case gets a generic text; e.g. setError(50), which is
				// NOT_FREE_SPACE, yields the message "ERROR: 50".
				errMessage = "ERROR: "+n;
			}
		// Throws the shared instance rather than a new one; Throwable records its stack trace at
		// construction, so the trace still shows where instanceMain was created.
		throw this;
		}

public final int getNumError()
	{
	// Returns the code from the most recent setError anywhere in the program, which may not be the
	// one behind the exception the caller caught if another error has been set since.
	return n;
	}

	@Override
	public String getMessage ()
		{
		return errMessage;
		}
	
}
