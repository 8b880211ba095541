package snitch.utils.logging;

/**
 * Logging levels, from the least to the most urgent.
 */
public enum LogLevel
{
    INFO,
    WARNING
}
