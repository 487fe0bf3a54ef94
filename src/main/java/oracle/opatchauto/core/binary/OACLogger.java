/*
 * Static logging helpers that share one java.util.logging logger named after the package. info and
 * printStackTrace go through that logger's handlers, while console writes straight to standard
 * output and adds no newline.
 */
package oracle.opatchauto.core.binary;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The package's logger: log messages through java.util.logging, and messages for the user on
 * standard output.
 */
public class OACLogger
{

  /**
   * The logger is named oracle.opatchauto.core.binary, so logging configuration for that package
   * or its parents sets its level and handlers.
   */
  private static final Logger LOGGER = Logger.getLogger(OACLogger.class
      .getPackage().getName());

  /**
   * Logs an informational message.
   * 
   * @param message
   *          the message
   */
  public static void info(String message)
  {
    LOGGER.info(message);
  }

  /**
   * Prints a message for the user on standard output, as it is: the caller puts in the line
   * breaks it wants.
   * 
   * @param message
   *          the message
   */
  public static void console(String message)
  {
    System.out.print(message);
  }

  /**
   * Logs an exception with its stack trace.
   * 
   * @param e
   *          the exception
   */
  public static void printStackTrace(Exception e)
  {
    // The exception's toString is used as the message, and the exception itself is passed so that
    // handlers print its stack trace.
    LOGGER.log(Level.SEVERE, e.toString(), e);
  }

}
