package util.comPort;

import cashRegister.CommandsErrors;

public class SerialPortException extends Exception {

  private static final long serialVersionUID = 1L;

  String s = null;// error message overriding the one given to the constructor

  /**
   * The instance last returned by throwExcCommandsErrors. Each call makes a new one, so an earlier
   * result keeps its own message and trace.
   */
  private static SerialPortException exc = new SerialPortException(null);

  /**
   * Constructor
   * 
   * @param s String
   */
  public SerialPortException(String s) {

    super(s);
  }// constructor SerialPortException

  /**
   * s, when set, wins over the constructor message unless it is empty or "null".
   */
  public String getMessage() {

    if (s != null && s.length() > 0 && !s.equalsIgnoreCase("null")) {
      return s;
    } else {
      return super.getMessage();
    }
  }// getMessage

  /**
   * @param n int
   * @return SerialPortException
   */
  public static SerialPortException throwExcCommandsErrors(int n) {

    CommandsErrors err = CommandsErrors.throwError(n);
    exc = new SerialPortException(null);
    exc.s = err.getMessage();
    return exc;
  }// throwExcCommandsErrors
}// end class SerialPortException
