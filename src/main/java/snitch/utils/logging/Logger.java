package snitch.utils.logging;

/**
 * A named logger. A message at or above Snitch's logging level prints one line on System.err,
 * "[NAME] LEVEL: message"; one below it prints nothing.
 */
public class Logger
{
    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    public void warning(String message) {
        log(LogLevel.WARNING, message);
    }

    private void log(LogLevel level, String message) {
        if (level.compareTo(SnitchLogger.level) >= 0) {
            System.err.println("[" + name + "] " + level + ": " + message);
        }
    }
}
