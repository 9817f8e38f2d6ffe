package app.diagnostics;

import java.io.File;
import java.util.Comparator;

/**
 * Orders log files oldest first (by modification time, then by name, whose time stamp sorts the same way), so that
 * FileLogger.checkLogFiles deletes the oldest ones.
 */
public class LogFileComparator implements Comparator<File> {
   @Override
   public int compare(File a, File b) {
      long diff = a.lastModified() - b.lastModified();
      if (diff != 0L) {
         return diff < 0L ? -1 : 1;
      }
      return a.getName().compareTo(b.getName());
   }
}
