package logging;

/**
 * Debug logger; the pickers create one and log nothing through it.
 */
public class Logger {
}
