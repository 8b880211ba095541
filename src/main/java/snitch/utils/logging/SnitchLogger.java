package snitch.utils.logging;

/**
 * Gives Snitch's loggers, which share one logging level.
 */
public class SnitchLogger
{
    static LogLevel level = LogLevel.INFO;

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static void setLoggingLevel(LogLevel level) {
        SnitchLogger.level = level;
    }
}
