/*
 * Uncaught-exception handler that writes the stack trace of any uncaught exception to a
 * timestamped ".stacktrace" file in a directory it creates if missing, then passes the exception
 * on to the handler that was the JVM default when it was constructed.
 */
package app.iap;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public static final String TAG = "H";

    public String directory;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(String directory)
    {
        File path = new File(directory);

        if(!path.isDirectory())
            path.mkdirs();

        this.directory = directory;
        // Captured at construction so the crash can still be passed on to the earlier default
        // handler after the trace is saved.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    }

    public final void writeFile(String data, String filename)
    {
        BufferedWriter writer = null;
        try
        {
            // The inner finally closes the writer even if write or flush throws; the outer catch
            // then only logs, so a failed write never hides the original crash.
            try
            {
                writer = new BufferedWriter(new FileWriter(directory + "/" + filename));
                writer.write(data);
                writer.flush();
            }
            finally
            {
                if(writer != null)
                    writer.close();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // The pattern is day, month, year, hour, minute and second digits with no separators. Two
        // crashes in the same second get the same name, and FileWriter then overwrites the earlier
        // file.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        Date date = new Date();

        String dateStr = sdf.format(date);
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        String stackTrace = writer.toString();

        printWriter.close();

        String fileName = dateStr + ".stacktrace";

        if(this.directory != null)
            writeFile(stackTrace, fileName);

        // Chaining keeps the normal crash behaviour once the file has been written.
        defaultHandler.uncaughtException(thread, ex);
    }
}
