/*
 * Sends each log call to logcat and, when file logging is on, to a queue that is written to
 * time-stamped text files in a log folder. Queued entries reach disk in flushQueueToFile. That
 * method is run either by a LogFlushTask that reposts itself on the flush handler, or at once when
 * an entry carries a throwable. The open file and its writers are shared static state, created
 * lazily by initLogFile and dropped on any write or flush failure, so the next flush starts a new
 * file.
 */
package app.diagnostics;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class FileLogger {
   /**
    * With the VERBOSE check in shouldSkipLog, decides only whether level methods reach logcat;
    * file logging ignores it.
    */
   public static boolean enabled = false;
   /**
    * Milliseconds between periodic flushes, read on every post, so a change applies from the next
    * one.
    */
   public static int flushIntervalMs = 1000;
   public static String logFilePrefix = "Log";
   public static boolean logToFile = false;
   /**
    * These three fields are set together by initLogFile and cleared together after a write or
    * flush failure.
    */
   public static FileWriter fileWriter = null;
   public static BufferedWriter bufferedWriter = null;
   public static File logFile = null;
   public static String logDirOverride = null;
   public static Handler flushHandler = null;
   public static Queue<LogEntry> pendingEntries = null;


   /**
    * Every level method follows this pattern: queue for the file first when logToFile is set, then
    * return logcat's result, or 0 when shouldSkipLog holds.
    */
   public static int debug(String tag, String msg) {
      if (logToFile) {
         enqueue("DEBUG", tag, msg, null);
      }

      return shouldSkipLog()?0: Log.d(tag, msg);
   }

   public static void setEnabled(boolean enable) {
      enabled = enable;
   }

   public static int info(String tag, String msg) {
      if (logToFile) {
         enqueue("INFO", tag, msg, null);
      }

      return shouldSkipLog()?0: Log.i(tag, msg);
   }

   public static int verbose(String tag, String msg) {
      if (logToFile) {
         enqueue("VERBOSE", tag, msg, null);
      }

      return shouldSkipLog()?0: Log.v(tag, msg);
   }

   public static int warn(String tag, String msg) {
      if (logToFile) {
         enqueue("WARN", tag, msg, null);
      }

      return shouldSkipLog()?0: Log.w(tag, msg);
   }

   public static void scheduleFlush() {
      Handler handler = flushHandler;
      // With no handler set nothing is posted, which is how the periodic chain stops.
      if (handler != null) {
         handler.postDelayed(new LogFlushTask(), (long)flushIntervalMs);
      }

   }

   public static int error(String tag, String msg) {
      if (logToFile) {
         enqueue("ERROR", tag, msg, null);
      }

      return shouldSkipLog()?0: Log.e(tag, msg);
   }

   public static int errorWithThrowable(String tag, String msg, Throwable thrown) {
      // A non-null throwable makes enqueue write the whole queue to disk at once instead of
      // waiting for the next periodic flush.
      if (logToFile) {
         enqueue("ERROR", tag, msg, thrown);
      }

      return shouldSkipLog()?0: Log.e(tag, msg, thrown);
   }

   public static void setLogToFile(boolean bEnable) {
      Log.d("com.torletro.utility.Log", "setEnableLogToFile() bEnable=" + bEnable);
      logToFile = bEnable;
   }

   public static boolean initLogFile() {
      boolean succeeded = true;
      // When all three file fields are already set, nothing is done and true is returned;
      // otherwise old files are pruned if no file is set, then a new one is tried.
      if (logFile == null || fileWriter == null || bufferedWriter == null) {
         if (logFile == null) {
            checkLogFiles();
         }

         succeeded = true;

         // Up to ten attempts, each with a newly time-stamped file name.
         for (int i = 0; logFile == null && i < 10; i++) {
            File f = new File(getLogFileName());
            // An existing name counts as a failed attempt; the next try builds its name from the
            // clock again, and millisecond precision usually makes it differ.
            if(f.exists() && f.isFile()) {
               Log.d("com.torletro.utility.Log", "initLogFile(), try again.");
            }else {
               try {
                  boolean createdOK = f.createNewFile();
                  if (createdOK) {
                     fileWriter = new FileWriter(f);
                     bufferedWriter = new BufferedWriter(fileWriter);
                     logFile = f;
                     succeeded = true;
                     continue;
                  }
                  Log.e("com.torletro.utility.Log", "initLogFile(), createNewFile() failed.");
                  continue;
               } catch (Exception e) {
                  Log.e("com.torletro.utility.Log", "initLogFile() fail, " + e.toString());
               }
            }
            succeeded = false;
         }
      }

      if(!succeeded) {
         Log.e("com.torletro.utility.Log", "initLogFile() failed.");
      }

      return succeeded;
   }

   public static boolean shouldSkipLog() {
      // Level 2 is Log.VERBOSE; logcat is skipped only when enabled is false and the tag "LOG_TAG"
      // is not loggable at VERBOSE.
      return!enabled && !Log.isLoggable("LOG_TAG", 2);
   }

   public static String getLogFileName() {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd#HH:mm:ss:SSS", Locale.getDefault());
      Date curDate = new Date();
      String time = formatter.format(curDate);
      StringBuilder fileName = new StringBuilder();
      fileName.append(getLogDir()).append(File.separator).append(logFilePrefix).append("#").append(time).append(".txt");
      Log.d("com.torletro.utility.Log", "getFileNameByTime(): " + fileName.toString());
      return fileName.toString();
   }

   public static String getLogDir() {
      String dir = logDirOverride;
      if (dir != null) {
         return dir;
      } else {
         File sdcardDir = Environment.getExternalStorageDirectory();
         String FOLDER_NAME = "log";
         return sdcardDir + File.separator + FOLDER_NAME;
      }
   }

   public static String getStackTrace(Throwable thrown) {
      return Log.getStackTraceString(thrown);
   }

   /**
    * Each call posts one more delayed flush, and each flush run reposts itself, so every call
    * starts its own repeating chain.
    */
   public static synchronized void setFlushHandler(Handler handler) {
      flushHandler = handler;
      scheduleFlush();
   }

   public static synchronized void enqueue(String level, String tag, String msg, Throwable thrown) {
      if (pendingEntries == null) {
         pendingEntries = new LinkedList();
      }

      // The time stamp is taken here, so the file shows when each call was logged, not when it was
      // flushed.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.getDefault());
      Date curDate = new Date();
      String logTime = formatter.format(curDate);
      LogEntry entry = new LogEntry(logTime, level, tag, msg, thrown);
      pendingEntries.add(entry);
      if (thrown != null) {
         flushQueueToFile(false);
      }

   }

   public static synchronized void flushQueueToFile(boolean requestFlush) {
      Log.d("com.torletro.utility.Log", "flushQueueToFile() enter");
      if (pendingEntries != null && pendingEntries.size() > 0) {
         // If no file can be opened, the entries stay queued for a later flush.
         boolean fileCreated = initLogFile();
         if (!fileCreated) {
            return;
         }

         LogEntry entry;
         // poll removes each entry as it is written, so the queue ends empty even when a write
         // fails.
         while (pendingEntries.size() > 0) {
            entry = pendingEntries.poll();
            if (entry != null) {
               writeEntry(entry, bufferedWriter);
            }
         }
         if (bufferedWriter != null) {
            try {
               bufferedWriter.flush();
            } catch (Exception e) {
               Log.e("com.torletro.utility.Log", "flushQueueToFile() failed. flush failed, " + e.toString());
               try {
                  bufferedWriter.close();
               } catch (Exception closeError) {
                  Log.e("com.torletro.utility.Log", "flushQueueToFile(), close fail, " + closeError.toString());
               }
               try {
                  if (fileWriter != null) {
                     fileWriter.close();
                  }
               } catch (Exception closeError) {
                  Log.e("com.torletro.utility.Log", "flushQueueToFile(), close fail, " + closeError.toString());
               }
               // Clearing all three fields makes the next initLogFile prune old files and open a
               // new time-stamped file.
               bufferedWriter = null;
               fileWriter = null;
               logFile = null;
            }
         }
      }

      // Periodic LogFlushTask runs pass true to keep the chain going; the throwable-triggered
      // flush from enqueue passes false.
      if (requestFlush) {
         scheduleFlush();
      }

   }

   public static void setLogFilePrefix(String prefix) {
      logFilePrefix = prefix;
   }

   // Keeps at most five files in the log folder, deleting those that sort first.
   public static void checkLogFiles() {
      // With eight files, the first three in LogFileComparator order are deleted; this runs before
      // initLogFile creates a file, so afterward the folder can hold six.
      int MAX_LOG_FILES = 5;
      Log.d("com.torletro.utility.Log", "checkLogFiles()");
      String logDirPath = getLogDir();
      File logDir = new File(logDirPath);
      // mkdir makes only the last folder level; if the folder is still missing, listFiles returns
      // null and numFiles stays 0.
      if (!logDir.exists()) {
         logDir.mkdir();
      }

      File[] listLogFiles = logDir.listFiles();
      int numFiles = 0;
      if (listLogFiles != null) {
         numFiles = listLogFiles.length;
      }

      Log.d("com.torletro.utility.Log", "checkLogFiles(), " + numFiles + " files in folder " + logDirPath);
      if (numFiles > MAX_LOG_FILES) {
         Arrays.sort(listLogFiles, new LogFileComparator());


         for (int i = 0; i < numFiles - MAX_LOG_FILES; ++i) {
            Log.d("com.torletro.utility.Log", "checkLogFiles(), delete " + listLogFiles[i].toString());
            listLogFiles[i].delete();
         }
      }

   }

   /**
    * Builds one line from the non-null fields in the order time, level, tag, message, each
    * followed by a tab, then any stack trace, which holds line breaks of its own.
    */
   public static void writeEntry(LogEntry entry, BufferedWriter writer) {
      StringBuilder data = new StringBuilder();
      if (entry.time != null) {
         data.append(entry.time + "\t");
      }

      if (entry.level != null) {
         data.append(entry.level + "\t");
      }

      if (entry.tag != null) {
         data.append(entry.tag + "\t");
      }

      if (entry.message != null) {
         data.append(entry.message + "\t");
      }

      Throwable thrown = entry.throwable;
      if (thrown != null) {
         data.append(getStackTrace(thrown));
      }

      if (writer != null) {
         try {
            writer.write(data.toString());
            writer.newLine();
         } catch (Exception e) {
            Log.e("com.torletro.utility.Log", "writeDataToFile(), write fail. " + e.toString());

            try {
               // Closes and clears the shared writer fields rather than the argument, so the next
               // flush opens a new file.
               if (bufferedWriter != null) {
                  bufferedWriter.close();
                  bufferedWriter = null;
               }

               if (fileWriter != null) {
                  fileWriter.close();
                  fileWriter = null;
               }

               logFile = null;
            } catch (Exception closeError) {
               Log.e("com.torletro.utility.Log", "writeDataToFile(), close fail, " + closeError.toString());
            }
         }
      }

   }

   static class LogEntry {
      public String time = null;
      public String level = null;
      public String tag = null;
      public String message = null;
      public Throwable throwable = null;

      public LogEntry(String _time, String _level, String _tag, String _message, Throwable _throwable) {
         this.time = _time;
         this.level = _level;
         this.tag = _tag;
         this.message = _message;
         this.throwable = _throwable;
      }
   }
}
