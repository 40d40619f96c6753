/*
 * Talks to a fiscal device over a serial port through one shared instance, using framed,
 * checksummed and acknowledged messages. sendFrame builds a frame from a Command, opening the port
 * with a connection test when no stream exists, and resends until the device answers ACK.
 * receiveFrame scans for a start byte, reads the length, payload and two checksum bytes, and
 * answers ACK or NACK. The port state is static, and each public port method holds syncObj, so
 * sends, receives, opening and closing never interleave. A watcher thread closes the port after
 * about three idle seconds, unless settings keep it open, measured from the TIME stamp that reads,
 * sends and open refresh.
 */
package util.comPort;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import gui.MainFrame;
import gui.ProcessDialog;
import gui.rightPanels.LogPanel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import objects.Settings;

import util.SysUtil;

public class PortSerial {

  /**
   * Singleton Class
   */
  private static PortSerial instance = null;

  /**
   * When false, the idle check also hides the process dialog; when true it leaves the dialog as it
   * is.
   */
  public static boolean useServer = false;

  private static InputStream inStream;

  /**
   * Null whenever the port is closed; sendFrame treats a null output stream as the signal to
   * reopen.
   */
  private static OutputStream outStream;

  protected static SerialPort mPort;

  /**
   * Start byte of long frames, which carry a two-byte length; it is not final because printer mode
   * switches it to 0x03 in the constructor and in sendFrame.
   */
  public static int SOX = 0x01;

  /**
   * Start byte of short frames, which carry a one-byte length.
   */
  public static final int STX = 0x02;

  public static final int ACK = 0x06;

  /**
   * Single-byte replies: the device answers ACK to a good frame and NACK to ask for a resend, and
   * receiveFrame answers the device the same way.
   */
  public static final int NACK = 0x15;

  /**
   * Created on the first getInstance and rethrown as the same object each time, so its stack trace
   * is the one from its creation.
   */
  private static SerialPortException excTO;

  private static SerialPortException excClosed;

  /**
   * Thrown when three received frames in a row fail the checksum.
   */
  public static SerialPortException excCRC = new SerialPortException("Error CRC");

  /**
   * Holds whole frames for sendFrame and for the receive methods; it is only touched under
   * syncObj, so they never overwrite each other's data.
   */
  private static byte[] buffer = new byte[1024];

  /**
   * Port name looked up in open; it must be set before the first send.
   */
  public static String sPort = null;

  /**
   * Speed of the last successful open, reused when sendFrame has to reopen the port.
   */
  public static int speed = 115200;

  /**
   * Time of the last port activity; checkStatus closes the port once it is more than 3000 ms old.
   */
  private static long TIME = System.currentTimeMillis();

  public ThreadWatcher theWatcher = null;

  /**
   * sync point and lock
   */
  public static final Object syncObj = new Object();

  int i = 0;

  private PortSerial() {

    // Creating the watcher also starts it, so the idle checks begin with the singleton.
    theWatcher = new ThreadWatcher();
    if (MainFrame.PRINTER) {
      SOX = 0x03;
    }
  }

  /**
   * Creates the instance lazily, together with the shared timeout and open-error exceptions that
   * the instance methods throw.
   */
  public static final PortSerial getInstance() {

    if (instance == null) {
      instance = new PortSerial();
      excTO = new SerialPortException(
          "SERIAL_PORT_ERROR_TIME_OUT-Proverite da li je fiskalni uredjaj povezan sa racunarom.\n\r"
              + "Proverite da li ste odabrali odgovarajuci COM port.\n\r"
              + "Proverite da li ste odabrali odgovarajuci uredjaj.");
      excClosed = new SerialPortException(
          "SERIAL_PORT_ERROR_OPEN-Proverite da li je fiskalni uredjaj povezan sa racunarom.\n\rProverite da li ste odabrali odgovarajuci "
              + "COM port.\n\rProverite da li ste odabrali odgovarajuci uredjaj.");
    }
    return instance;
  }// getInstance

  /**
   * Polls the stream until a byte arrives or tt ms pass, and returns the byte as 0–255 or -1 on
   * timeout. The 10 ms receive timeout set in open lets each read give up quickly, so the loop
   * keeps checking the deadline. Calls with an int literal, such as those in sendFrame and
   * receiveFrame, pick this overload rather than readByte(long).
   */
  private int readByte(int tt) throws IOException {

    int b;
    TIME = System.currentTimeMillis();
    long time = System.currentTimeMillis();
    do {
      b = inStream.read();
      if (b != -1) {
        break;
      }
    } while (System.currentTimeMillis() - time <= tt);
    // a byte received is activity too, so the idle watcher does not close the port before the reply
    TIME = System.currentTimeMillis();
    return b;
  }// readByte

  /**
   * Static, so it runs without the instance. It nulls every field it closes, so the next sendFrame
   * finds no stream and reopens through test; fields already null are skipped. Errors are printed,
   * not thrown.
   */
  public static void close() {

    synchronized (syncObj) {
      try {
        if (inStream != null) {
          inStream.close();
          inStream = null;
        }
        if (outStream != null) {
          outStream.close();
          outStream = null;
        }
        if (mPort != null) {
          // Drops DTR before closing, undoing the DTR raised in open.
          mPort.setDTR(false);
          mPort.close();
          mPort = null;
        }
        // Timestamped log lines go to standard output only while LogPanel.com is set.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        if (LogPanel.com) {
          System.out.print("\n");
        }
        if (LogPanel.com) {
          System.out.println("[" + dateFormat.format(date) + "] - Close port " + sPort);
        }
      } catch (Exception e) {
        System.out.println("Unable to close port - " + e.getMessage());
      }
    }
  }// close

  /**
   * Opens sPort at the given speed with DTR on, RTS off, 8 data bits, 1 stop bit and no parity,
   * and stores the streams in the static fields.
   */
  private void open(int speed) throws SerialPortException {

    synchronized (syncObj) {
      // An open port is closed first, so that it is reopened with the new settings.
      if (mPort != null) {
        close();
      }
      try {
        CommPortIdentifier commportidentifier = CommPortIdentifier
            .getPortIdentifier(sPort);
        // Waits up to 100 ms for ownership; any failure in these steps, such as an unknown name or
        // a port in use, is thrown as the shared open-error exception.
        mPort = (SerialPort) commportidentifier.open("PPP3", 100);
        mPort.setDTR(true);
        mPort.setRTS(false);
        mPort.disableReceiveFraming();
        mPort.disableReceiveThreshold();
        inStream = mPort.getInputStream();
        outStream = mPort.getOutputStream();
        mPort.setSerialPortParams(speed, 8, 1, SerialPort.PARITY_NONE);
        // Bounds each blocking read to about 10 ms, which lets the polling reads check their own
        // deadlines.
        mPort.enableReceiveTimeout(10);
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        if (LogPanel.com) {
          System.out.print("\n");
        }
        if (LogPanel.com) {
          System.out.println("[" + dateFormat.format(date) + "] - Open port " + sPort);
        }
      } catch (Exception e) {
        throw excClosed;
      }
      // Opening counts as activity, so the watcher does not close the port at once; a 50 ms pause
      // follows before the caller can write.
      TIME = System.currentTimeMillis();
      PortSerial.speed = speed;
      SysUtil.delay(50);
    }
  }// open

  /**
   * Builds a frame in buffer and sends it. A short frame is STX, length, command, data, checksum
   * high, checksum low; a long frame (bigCommand) has SOX and a two-byte little-endian length
   * instead. The length counts the command byte plus the data, and the checksum sums the length
   * byte(s), command and data. Example: command 0x20 with data 01 02 gives length 3 and checksum
   * 3+0x20+1+2 = 0x26, so the frame is 02 03 20 01 02 00 26.
   */
  public void sendFrame(Command com) throws SerialPortException, CommandsErrors {

    if (MainFrame.PRINTER) {
      SOX = 0x03;
    }
    synchronized (syncObj) {
      // With no stream open, test opens the port and sends a connection test, which re-enters this
      // method with the stream set.
      if (outStream == null) {
        test(speed);
      }
      int pos = 0, t = 0, check;
      t = com.getPos() + 1;
      TIME = System.currentTimeMillis();
      if (com.bigCommand) {
        buffer[pos++] = (byte) SOX;
        buffer[pos++] = (byte) t;
        buffer[pos++] = (byte) (t >> 8);
        check = t & 0xff;
        check += ((t >> 8) & 0xff);
      } else {
        // A short frame carries only the low byte of the length, so longer commands need
        // bigCommand.
        check = t;
        buffer[pos++] = STX;
        buffer[pos++] = (byte) check;
      }
      buffer[pos++] = (byte) (com.getCmd());
      check += (com.getCmd() & 0xff);
      for (int i = 0; i < com.getPos(); i++) {
        t = com.getArray()[i] & 0xff;
        buffer[pos++] = (byte) t;
        check += t;
      }
      // The checksum goes out high byte first, the reverse of the long-frame length.
      buffer[pos++] = (byte) (check >> 8);
      buffer[pos++] = (byte) check;
      // NACK or any other unexpected reply resends the whole frame, ACK returns, and no reply
      // within 3000 ms ends the attempts with a timeout. Any exception in an attempt, the timeout
      // included, leaves as a new SerialPortException carrying its message.
      for (int k = 0; k < 10; k++) {
        try {
          DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
          Date date = new Date();
          if (LogPanel.com) {
            System.out
                .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
          }
          LogPanel.byteToHexView(buffer, pos);
          outStream.write(buffer, 0, pos);
          outStream.flush();
          t = readByte(3000);
          dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
          date = new Date();
          if (LogPanel.com) {
            System.out.println("[" + dateFormat.format(date) + "] - Read data " + sPort);
          }
          LogPanel.intToHexView(t, 1);
          if (LogPanel.com) {
            System.out.print("\n");
          }
          if (t == NACK) {
            continue;
          }
          if (t != ACK) {
            if (t == -1) {
              throw excTO;
            }
            continue;
          }
          return;
        } catch (Exception e) {
          throw new SerialPortException(e.getMessage());
        }
      }
      // Reached after ten replies that were not ACK.
      throw new SerialPortException(
          "Data is not sent.-Proverite da li je fiskalni uredjaj povezan sa racunarom.\n\r"
              + "Budite sigurni da ste odabrali odgovarajuci COM port.\n\rProverite da li ste odabrali "
              + "odgovarajuci uredjaj.");
    }
  }// sendFrame

  /**
   * Opens the port at the given speed and sends a CONNECTION_TEST command, so a normal return
   * means the device answered ACK. It resets and reuses the shared Command.testInstance.
   */
  public void test(int speed) throws SerialPortException, CommandsErrors {

    synchronized (syncObj) {
      Command com = Command.testInstance;
      com.reset();
      com.setCmd(Command.CONNECTION_TEST);
      open(speed);
      try {
        // Gives the newly opened port another 100 ms before the test frame; an interrupt only cuts
        // the wait short.
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
      sendFrame(com);
    }
  }// test

  /**
   * Long overload: polls until a byte arrives or waitTime ms pass, yielding between reads. A read
   * error is returned as -1, the same value as a timeout.
   */
  public int readByte(long waitTime) {

    synchronized (syncObj) {
      long time;
      int t;
      TIME = System.currentTimeMillis();
      time = System.currentTimeMillis();
      for (;;) {
        try {
          t = inStream.read();
        } catch (IOException e1) {
          return -1;
        }
        if (t != -1) {
          time = System.currentTimeMillis() - time;
          TIME = System.currentTimeMillis();
          return t;
        }
        if (System.currentTimeMillis() - time > waitTime) {
          TIME = System.currentTimeMillis();
          return -1;
        }
        Thread.yield();
      }
    }
  }// readByte

  /**
   * Reads one frame and acknowledges it. It returns the shared Command.instance for short frames
   * or Command.bigInstance for long ones, so the next call overwrites the result. Up to three
   * frames are read: a checksum mismatch answers NACK and waits for the resend, and after the
   * third mismatch excCRC is thrown.
   */
  public Command receiveFrame() throws SerialPortException {

    synchronized (syncObj) {
      int errors = 0;
      DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      Date date = new Date();
      if (LogPanel.com) {
        System.out.println("[" + dateFormat.format(date) + "] - Read data " + sPort);
      }
      for (int i = 0; i < 3; i++) {
        try {
          int type, t;
          long curTime = System.currentTimeMillis();
          boolean show = false;
          // Scans for a start byte. 0x07 triggers two more reads, up to 1 s and 5 s, and the scan
          // repeats while 0x07 keeps coming; 0x08 and 0x09 are skipped. Any other byte counts as
          // an error across all attempts, and the eleventh throws a timeout, as does 5 s of
          // silence.
          for (;;) {
            type = readByte(5000);
            LogPanel.intToHexView(type, 1);
            while (type == 7) {
              type = readByte(1000);
              LogPanel.intToHexView(type, 1);
              type = readByte(5000);
              LogPanel.intToHexView(type, 1);
            }
            TIME = System.currentTimeMillis();
            if (type == -1) {
              throw excTO;
            }
            if (type == STX) {
              break;
            }
            if (type == PortSerial.SOX) {
              break;
            }
            if (type == 8) {
              if (System.currentTimeMillis() - curTime <= 4000 || show) {
                continue;
              }
              show = true;
              continue;
            }
            if (type == 9) {
              continue;
            }
            if (++errors <= 10) {
              continue;
            }
            throw excTO;
          }
          // Length byte. For long frames it is the low byte and the high byte follows; the length
          // and the checksum both start from these bytes.
          t = readByte(200);
          LogPanel.intToHexView(t, 1);
          if (t == -1) {
            throw excTO;
          }
          int check = t;
          int len = t;
          Command com;
          if (type == SOX) {
            com = Command.bigInstance;
            int k = readByte(200);
            LogPanel.intToHexView(k, 1);
            if (k == -1) {
              throw excTO;
            }
            len |= k << 8;
            check += k;
          } else {
            com = Command.instance;
          }
          // The shared command is cleared before filling, so nothing from the previous frame
          // remains.
          com.reset();
          com.setLength(len);
          // A zero length would leave no command byte, so it is treated as a timeout.
          if (len < 1) {
            throw excTO;
          }
          long time = System.currentTimeMillis();
          int pos = 0;
          // Reads until the command, the data and the two checksum bytes are in, allowing at most
          // 3000 ms without data; reads that return zero or -1 just retry.
          while (true) {
            t = inStream.read(buffer, pos, 1024 - pos);
            LogPanel.byteToHexView(Arrays.copyOfRange(buffer, pos, pos + Math.max(t, 0)), t);
            if (t <= 0) {
              if ((System.currentTimeMillis() - time) > 3000) {
                TIME = System.currentTimeMillis();
                throw excTO;
              }
              Thread.yield();
              continue;
            }
            pos += t;
            if (pos >= len + 2) {
              // buffer[0] is the command, bytes 1 to len-1 become the data, and all len bytes are
              // added to the checksum. Example: after 02 03 the buffer 20 01 02 00 26 gives check
              // 3+0x20+1+2 = 0x26, which matches the high 00 and the low 26, so ACK is sent.
              com.setCmd(buffer[0] & 0xff);
              for (int j = 0; j < len; j++) {
                int mm = buffer[j] & 0xff;
                check += mm;
                if (j != 0) {
                  com.addByte(mm);
                }
              }
              // len is advanced past each checksum byte; the high byte is compared first.
              int mm = buffer[len++] & 0xff;
              if (mm != ((check >>> 8) & 0xff)) {
                outStream.write(NACK);
                dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = new Date();
                if (LogPanel.com) {
                  System.out
                      .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
                }
                LogPanel.intToHexView(NACK, 1);
                if (LogPanel.com) {
                  System.out.print("\n");
                }
                // break leaves only the read loop, so the next of the three attempts begins by
                // scanning for the resent frame.
                break;
              }
              mm = buffer[len++] & 0xff;
              if (mm != (check & 0xff)) {
                outStream.write(NACK);
                dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = new Date();
                if (LogPanel.com) {
                  System.out
                      .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
                }
                LogPanel.intToHexView(NACK, 1);
                if (LogPanel.com) {
                  System.out.print("\n");
                }
                break;
              }
              // Both checksum bytes matched.
              outStream.write(ACK);
              dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
              date = new Date();
              if (LogPanel.com) {
                System.out
                    .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
              }
              LogPanel.intToHexView(ACK, 1);
              if (LogPanel.com) {
                System.out.print("\n");
              }
              return com;
            }
          }
        } catch (IOException e) {
          throw new SerialPortException(e.getMessage());
        }
      }
      // Reached only after three checksum failures; timeouts and scan errors throw earlier.
      throw excCRC;
    }
  }// receiveFrame

  /**
   * Runs the same receive sequence as receiveFrame(), but fills the caller's Command instead of a
   * shared one, and its scan ends only on STX.
   */
  public void receiveFrame(Command com) throws SerialPortException {

    synchronized (syncObj) {
      com.reset();
      int errors = 0;
      DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      Date date = new Date();
      if (LogPanel.com) {
        System.out.println("[" + dateFormat.format(date) + "] - Read data " + sPort);
      }
      for (int i = 0; i < 3; i++) {
        try {
          int type, t, k;
          long curTime = System.currentTimeMillis();
          boolean show = false;
          for (;;) {
            type = readByte(5000);
            LogPanel.intToHexView(type, 1);
            while (type == 0x07) {
              type = readByte(1000);
              LogPanel.intToHexView(type, 1);
              type = readByte(5000);
            }
            if (type == -1) {
              throw excTO;
            }
            if (type == STX) {
              break;
            }
            if (type == 0x08) {
              if (System.currentTimeMillis() - curTime <= 4000 || show) {
                continue;
              }
              show = true;
              continue;
            }
            if (type == 0x09) {
              continue;
            }
            if (++errors <= 10) {
              continue;
            }
            throw excTO;
          }
          t = readByte(200);
          LogPanel.intToHexView(t, 1);
          if (t == -1) {
            throw excTO;
          }
          if (type == PortSerial.SOX) {
            k = readByte(200);
            LogPanel.intToHexView(k, 1);
            if (k == -1) {
              throw excTO;
            }
            t |= k << 8;
          }
          com.setLength(t);
          if (t < 1) {
            throw excTO;
          }
          // The length is kept in check, which then collects the sum of the frame bytes as in the
          // other variant.
          int check = t;
          long time = System.currentTimeMillis();
          int pos = 0;
          while (true) {
            t = inStream.read(buffer, pos, 1024 - pos);
            LogPanel.byteToHexView(Arrays.copyOfRange(buffer, pos, pos + Math.max(t, 0)), t);
            if (t <= 0) {
              if ((System.currentTimeMillis() - time) > 3000) {
                TIME = System.currentTimeMillis();
                throw excTO;
              }
              Thread.yield();
              continue;
            }
            pos += t;
            if (pos >= check + 2) {
              // Activity is stamped once the whole frame has arrived.
              TIME = System.currentTimeMillis();
              com.setCmd(buffer[0] & 0xff);
              // t keeps the length while check becomes the running sum; t then indexes the two
              // checksum bytes after the payload.
              t = check;
              for (int j = 0; j < t; j++) {
                int mm = buffer[j] & 0xff;
                check += mm;
                if (j != 0) {
                  com.addByte(mm);
                }
              }
              int mm = buffer[t++] & 0xff;
              if (mm != (check >>> 8)) {
                outStream.write(NACK);
                dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = new Date();
                if (LogPanel.com) {
                  System.out
                      .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
                }
                LogPanel.intToHexView(NACK, 1);
                if (LogPanel.com) {
                  System.out.print("\n");
                }
                break;
              }
              mm = buffer[t++] & 0xff;
              if (mm != (check & 0xff)) {
                outStream.write(NACK);
                dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = new Date();
                if (LogPanel.com) {
                  System.out
                      .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
                }
                LogPanel.intToHexView(NACK, 1);
                if (LogPanel.com) {
                  System.out.print("\n");
                }
                break;
              }
              outStream.write(ACK);
              dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
              date = new Date();
              if (LogPanel.com) {
                System.out
                    .println("[" + dateFormat.format(date) + "] - Write data " + sPort);
              }
              LogPanel.intToHexView(ACK, 1);
              if (LogPanel.com) {
                System.out.print("\n");
              }
              return;
            }
          }
        } catch (IOException e) {
          throw new SerialPortException(e.getMessage());
        }
      }
      // Reached only after three checksum failures.
      throw excCRC;
    }
  }// receiveFrame

  /**
   * Closes an idle port (unless it should stay open) and hides the process dialog.
   */
  private void checkStatus() {

    // Holding the lock means the port is never closed in the middle of a send or receive. With the
    // 3000 ms idle limit and the 4000 ms watcher period, an idle port closes roughly 3 to 7 s
    // after its last activity.
    synchronized (syncObj) {
      if (mPort != null && System.currentTimeMillis() - TIME > 3000) {
        // Settings can keep the port open; the dialog is still hidden in that case unless
        // useServer is set.
        if (!Settings.getInstance().isSerialOpen()) {
          close();
        }
        if (!useServer) {
          ProcessDialog.getInstance().setVisible(false);
        }
      }
    }
  }// checkStatus

  /**
   * Inner thread tied to the singleton, which calls checkStatus on that instance every 4 s.
   */
  class ThreadWatcher extends Thread {

    private ThreadWatcher() {

      // Starts itself, so constructing it is enough.
      this.start();
    }// constructor

    /**
     * Periodically checks whether the port has been idle.
     */
    public void run() {

      // Loops with no exit; an interrupt only cuts one sleep short.
      while (true) {
        checkStatus();
        try {
          sleep(4000);
        } catch (InterruptedException e) {
        }
      }
    }// run
  }// class ThreadWatcher
}// class PortSerial
