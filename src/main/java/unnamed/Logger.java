/*
 * Static logging facade that writes messages to logcat and, separately, appends them to a text
 * file in the app's external cache directory. Two static flags gate output, loggingEnabled for
 * logcat and fileLoggingEnabled for the file, and both start off. Most methods log under the fixed
 * default tag and turn a caller's tag into a "tag - " prefix of the message.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class Logger {

  private static String tag = "Personaly";

  private static String logFileName = "PersonaLog.txt";
  private static boolean fileLoggingEnabled;
  private static boolean loggingEnabled;

  public static void setLoggingEnabled(boolean enable) {
    Log.i("PersonaSdkLog", "enableLogging: " + enable);
    loggingEnabled = enable;
  }

  public static void setFileLoggingEnabled(boolean enable) {
    fileLoggingEnabled = enable;
  }

  public static void logInfo(String message) {
    logInfoWithTag(tag, message);
  }

  public static void logInfoWithTag(String tag, String message) {
    if (loggingEnabled) Log.i(Logger.tag, tag + " - " + message);
    if (fileLoggingEnabled) writeToFile(Logger.tag, tag + " - " + message, false);
  }

  public static void logError(String error) {

    if (loggingEnabled) Log.e(tag, error);

    if (fileLoggingEnabled) writeToFile(Logger.tag, error, false);
  }

  public static void logException(Throwable e) {
    // Logs to logcat whatever the flags are set to, and never to the file; a null e throws here.
    Log.e(tag, e.getMessage(), e);
  }

  public static void logExceptionWithMessage(String message, Throwable e) {
    // Requires loggingEnabled, so with it off nothing reaches the file even when file logging is
    // on.
    if (loggingEnabled) logErrorWithException(tag, message, e);
  }

  public static void logErrorWithException(String tag, String error, Throwable exception) {
    if (loggingEnabled) Log.e(tag, error, exception);
    if (fileLoggingEnabled) writeToFile(Logger.tag, tag + " - " + error, false);
  }

  public static void logErrorWithTag(String tag, String error) {
    if (loggingEnabled) Log.e(Logger.tag, tag + " - " + error);
    if (fileLoggingEnabled) writeToFile(Logger.tag, tag + " - " + error, false);
  }

  public static void logWarning(String warning) {
    if (loggingEnabled) Log.w(tag, warning);

    if (fileLoggingEnabled) writeToFile(Logger.tag, warning, false);
  }

  public static void logDebug(String debug) {
    if (loggingEnabled) logLongDebug(tag, debug);
  }

  public static void logDebugWithTag(String tag, String debug) {
    if (loggingEnabled) logLongDebug(Logger.tag, tag + " - " + debug);
  }

  // Splits the message by lines and into chunks of at most 4000 characters
  public static void logLongDebug(String tag, String message) {

    int maxLogSize = 4000;
    int length = message.length();

    // Each pass handles one line: end is the next newline or the text end, the inner loop emits
    // chunks up to end, and start++ steps past the newline. Example: 9000 characters with no
    // newline give chunks 0-4000, 4000-8000 and 8000-9000, and "a\n\nb" logs "a", an empty chunk,
    // then "b".
    for (int start = 0; start < length; ) {
      int end = message.indexOf('\n', start);
      end = end == -1 ? length : end;
      do {
        int chunkEnd = Math.min(end, start + maxLogSize);
        String chunk = tag + " - " + message.substring(start, chunkEnd);
        // Not gated by loggingEnabled, so callers such as logTestMode print to logcat even with
        // logging off.
        Log.d(Logger.tag, chunk);
        if (fileLoggingEnabled) writeToFile(Logger.tag, chunk, false);
        start = chunkEnd;

      } while (start < end);

      start++;
    }
  }

  public static void logTestMode(boolean testMode, String testMessage) {
    if (testMode) {
      logLongDebug("TEST MODE", testMessage);
    }
  }

  public static void writeToFile(String tag, String logMessage, boolean clearPrev) {
    try {
      // The line already ends in a newline and newLine() below adds another, so entries are
      // separated by a blank line.
      String line =
          "[" + AdUtils.getCurrentTime() + "] " + tag + ": " + logMessage + "\n";

      File dir = new File(getLogDirectory());
      File logFile = new File(dir + File.separator + logFileName);

      if (!dir.exists()) {
        dir.mkdirs();
      }

      if (logFile.exists() && clearPrev) {
        logFile.delete();
      }

      if (!logFile.exists()) {
        try {
          logFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
      buf.append(line);
      buf.newLine();
      buf.close();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private static String getLogDirectory() {
    // getExternalCacheDir() returns null when that storage is unavailable; the resulting
    // NullPointerException is caught in writeToFile and nothing is written.
    return Sdk.getContext().getExternalCacheDir().toString();
  }
}
