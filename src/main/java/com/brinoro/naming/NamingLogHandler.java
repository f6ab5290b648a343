/*
 * Writes one XML record for each finished load test to a log file and reads records back within a
 * time window. logStarted() and logStopped() must be called in that order: the start time saved by
 * the first is paired with the stop time taken in the second, formatted by LogLayout and appended
 * through CountingFileWriter. When the counted size reaches the limit, the current file is renamed
 * into a numbered chain of backups and a fresh file is opened. Reading goes from the oldest backup
 * to the current file; LogReader wraps each file in an object-stream element so XStream can parse
 * the appended records as one stream.
 */
package com.brinoro.naming;

import com.brinoro.base.NamingLogEvent;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * NamingLogHandler does all log handling, i.e. writing and 
 * reading events to/from disk.
 */
public class NamingLogHandler
{
  /**
   * The constructor and rollOver() set these states; ERROR stops logStopped() from writing.
   */
  private static final short UNINITIALIZED = 0;
  private static final short INITIALIZED = 1;
  private static final short ERROR = 2;

  /**
   * Rollover threshold of 1024 * 1024 = 1,048,576 as measured by CountingFileWriter; up to 10
   * backups, named fileName.1 (newest) to fileName.10 (oldest).
   */
  private long maxFileSize = 1024 * 1024;
  private int maxBackupIndex = 10;
  private short state = UNINITIALIZED;

  private String fileName;
  private LogLayout layout;
  private CountingFileWriter writer;
  /**
   * Zero means no test has started, or its record has already been written.
   */
  private long startTime;

  /**
   * Opens the file at once, so a bad path or permission is found here; on failure only a warning
   * is printed and the handler stays in ERROR.
   */
  public NamingLogHandler(String fileName) 
  {
    this.fileName = fileName;
    layout = new LogLayout();
    try {
      initFile();
      state = INITIALIZED;
    } catch (IOException ioe) {
      System.err.println("Warning: can't initialize logging; "+ioe.getMessage());
      System.err.println("Warning: logging disabled");
      state = ERROR;
      return;
    }
  }

  public void logStarted() {
    startTime = System.currentTimeMillis();
  }

  public void logStopped() {

    // startTime is reset after every stop, so a second stop without a new start writes nothing.
    if (state != ERROR && startTime > 0) {
      log();
    }
    startTime = 0;
  }

  /**
   * Returns events whose start lies in [from, to), at most max of them, oldest first. Example with
   * maxBackupIndex 10: fileName.10, then fileName.9 down to fileName.1, then fileName; reading
   * stops once a file reports it is done.
   */
  public NamingLogEvent[] getLogEvents(long from, long to, int max) {
    List list = new ArrayList();
    boolean done = false;

    for (int i=maxBackupIndex; i>=1; i--) {
      File file = new File(fileName+"."+i);
      if (file.exists()) {
        done = getLogEvents(file, from, to, max, list);
      }
      if (done) break;
    } // end-for

    // The current file is the newest, so it is read only if no backup has already hit a start past
    // 'to' or the max.
    if (!done) {
      File file = new File(fileName);
      getLogEvents(file, from, to, max, list);
    }
    return (NamingLogEvent[]) list.toArray(new NamingLogEvent[list.size()]);
  }

  // private implementation
  private void log() {
    NamingLogEvent evt = new NamingLogEvent();

    evt.setStart(startTime);
    evt.setStop(System.currentTimeMillis());

    // Example record: start 1000 and stop 2000 give
    // <log><start>1000</start><stop>2000</stop></log>.
    writer.println(layout.format(evt));
    // size-based rollover
    if (writer.getCount() >= maxFileSize) {
      rollOver();
    }
  }

  // close current file, rename, and create a new one
  private void rollOver() {
    // The oldest backup is deleted first so fileName.9 can be renamed to fileName.10 without a
    // clash.
    File file = new File(fileName + '.' + maxBackupIndex);

    if (file.exists()) {
      file.delete();
    }

    // Shift backups: fileName.i to fileName.(i+1)
    for (int i = maxBackupIndex-1; i >= 1; i--) {
      // Runs from the highest index down, so each rename target has already been moved away.
      file = new File(fileName + "." + i);
      if (file.exists()) {
        File target = new File(fileName + '.' + (i + 1));
        file.renameTo(target);
      }
    }

    // Rename fileName to fileName.1  
    File target = new File(fileName + "." + 1);
    // The writer is closed before the current file is renamed to fileName.1, so no data is still
    // buffered for the old name.
    closeFile();

    file = new File(fileName);
    file.renameTo(target); 

    try {
      initFile();
      state = INITIALIZED;
    } catch (IOException ioe) {
      System.err.println("Warning: can't re-initialize logging; "+ioe.getMessage());
      System.err.println("Warning: logging disabled");
      state = ERROR;
      return;
    }
  }

  // initialize the file output stream
  private void initFile() throws java.io.IOException {
    // Missing parent directories are created; the file is opened in append mode, so records
    // survive restarts.
    File file = new File(fileName);
    File dir = file.getParentFile();
    if (dir != null && !dir.exists()) {
      dir.mkdirs();
    }
    writer = new CountingFileWriter(new BufferedWriter(new FileWriter(file, true)));
    // The count is seeded with the existing file length, so appended data counts toward the
    // rollover threshold.
    writer.setCount(file.length());
  }

  // close the file
  private void closeFile() {
    if(writer != null) {
      writer.close();
    }
  }

  /**
   * Any failure is printed and reported as not done, so the caller goes on to the next file;
   * events already added to the list stay there.
   */
  private boolean getLogEvents(File file, long from, long to, int max, List list) {
    if (!file.exists()) return false;
    boolean done = false;
    Reader reader = null;
    try {
      reader = new LogReader(new FileReader(file));
      done = readFromXml(reader, from, to, max, list);
    } catch (Exception ioe) {
      System.err.println("Warning: can't read log file; "+ioe.getMessage());
      return false;
    } finally {
      try { if (reader != null) reader.close(); } 
      catch (IOException ioe) { }
    }
    return done;
  }

  private boolean readFromXml(Reader reader, long from, long to, int max, List list) throws Exception {
    // The list may already hold events from older files, so max limits the total across all files.
    int count = list.size();
    boolean done = false;
    try {
      XStream xstream = new XStream(new DomDriver());
      xstream.alias("log", NamingLogEvent.class);
      // Only NamingLogEvent is allowed for deserialization, under the element name "log" that
      // LogLayout writes.
      xstream.allowTypes(new Class[] {NamingLogEvent.class});
      ObjectInputStream in = xstream.createObjectInputStream(reader);

      for (NamingLogEvent event = (NamingLogEvent)in.readObject(); !done && event != null; 
        event = (NamingLogEvent)in.readObject()) 
      {

        // Records are in time order, so a start after 'to' ends the whole search. A start equal to
        // 'to' is only skipped. Example with from 100, to 200: start 150 is added, 200 is skipped,
        // 250 sets done.
        if ((event.getStart() > to) || (count >= max)) {
          done = true;
          break;
        }
        if (event.getStart() >= from && event.getStart() < to) {
          list.add(event);
          count++;
        }
      } // end-for
    } // end-try
    catch (EOFException eof) {
      // The object stream signals its end with EOFException, which is the normal way a file is
      // finished.
      reader.close();
      return done;
    }
    catch (Throwable e) {
      reader.close();
      throw e;
    }
    reader.close();
    return done;
  }

  // ------------------ InnerClasses --------------------
  /**
   * XML layout.
   */
  class LogLayout
  {
      private final int DEFAULT_SIZE = 256;
      private StringBuffer buf = new StringBuffer(DEFAULT_SIZE);

      public String format(NamingLogEvent event) 
      {
          // The buffer is reused and cleared for each record.
          buf.setLength(0);

          buf.append("<log>");

          buf.append("<start>");
          buf.append(Long.toString(event.getStart()));
          buf.append("</start>");

          buf.append("<stop>");
          buf.append(Long.toString(event.getStop()));
          buf.append("</stop>");

          buf.append("</log>");

          return buf.toString();
      }

  } // end-LogLayout

  /**
   * PrintWriter that counts the characters written.
   */
  class CountingFileWriter extends PrintWriter 
  {
      /**
       * Sum of the lengths of strings passed to write(String), plus the file length seeded by
       * setCount.
       */
      protected long count;

      public CountingFileWriter (Writer writer) {
          // With autoflush on, each println is flushed, so every record reaches the file as it is
          // written.
          super(writer, true); // autoFlush = true
      }

      public void write(String string) {
          super.write(string);
          count += string.length();
      }

      public long getCount() { 
          return count; 
      }

      public void setCount(long count) {
          this.count = count;
      }
  } //end-CountingFileWriter

  /**
   * LogReader wraps the appended log entries in an object-stream
   * element so that XStream can read them as valid objectstream xml.
   */ 
  private static String BEGIN_PART = "<object-stream>";
  /**
   * Emitted after the underlying file ends; BEGIN_PART is emitted before its first character.
   */
  private static String END_PART = "</object-stream>";

  class LogReader extends BufferedReader
  {
    private boolean beginDone = false;
    private int beginIndex = 0;
    private boolean endDone = false;
    private int endIndex = 0;

    public LogReader(Reader reader) {
      super(reader);
    }

    /**
     * Returns the characters of BEGIN_PART one at a time, then the file's characters, then
     * END_PART once the file reports -1. Example: a file holding two log records is seen as
     * <object-stream>, both records, </object-stream>.
     */
    public int read() throws IOException {

      if (!beginDone) {
        int c = BEGIN_PART.charAt(beginIndex++);
        if (beginIndex >= BEGIN_PART.length()) {
          beginDone = true;
        }
        return c;
      }

      int c = super.read();
      if (c == -1 && !endDone) {
        c = END_PART.charAt(endIndex++);
        if (endIndex >= END_PART.length()) {
          endDone = true;
        }
        return c;
      }

      return c;
    }

    /**
     * Builds on read() one character at a time, returning how many were copied; -1 is returned
     * only after END_PART has been completely delivered.
     */
    public int read(char[] text, int offset, int length) throws IOException {
      if (endDone) {
        return -1;
      }
      int numRead = 0;
      int temp;
      for (int i = offset; i < offset+length; i++) {
        temp = read();
        if (temp == -1) {
          break;
        }
        else {
          text[i] = (char)temp;
          numRead++;
        }
      }
      return numRead;
    }
  }

} // end-NamingLogHandler
