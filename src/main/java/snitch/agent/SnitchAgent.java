/*
 * Runs as a Java agent before the application's main method. It reads the semicolon-separated
 * key=value argument string into a map and turns each known key into a typed option, with a
 * default when the key is missing. It may then sleep so a debugger can attach, and finally
 * registers a SnitchTransformer built from the specifications root. Options are parsed before the
 * transformer is built, so a bad option throws out of premain before any class is transformed.
 * Keys other than the three known ones are stored in the map but never read.
 */
package snitch.agent;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.HashMap;
import java.util.Map;

import snitch.utils.logging.LogLevel;
import snitch.utils.logging.Logger;
import snitch.utils.logging.SnitchLogger;

public class SnitchAgent
{
    private static final String DEBUG_OPTION_KEY = "debugging";
    private static final String DEBUG_INTERVAL_OPTION_KEY = "debugger.attach.interval";
    private static final String SPECS_ROOT_OPTION_KEY = "specs.root";

    private static final boolean DEFAULT_DEBUG_OPTION = true;
    private static final long DEFAULT_DEBUGGER_INTERVAL = 3000; // ms

    private static final Logger logger = SnitchLogger.getLogger("Agent");

    public static void premain(String args, Instrumentation inst)
    {
        // Set Snitch's Logger to report warnings or more urgent notices
        SnitchLogger.setLoggingLevel(LogLevel.WARNING);
        logger.info("Running snitch-agent premain");

        // Throws IllegalArgumentException, or its subclass NumberFormatException, on malformed
        // arguments; the exception propagates out of premain.
        SnitchAgentOptions options = parseAgentOptions(args);

        // Give a debugger time to attach before any class is transformed
        if (options.isDebugAllowed()) {
            waitForDebugger(options.getDebuggerAttachmentInterval());
        }

        // The root is null when specs.root is absent, and the transformer then starts with an
        // empty ProgramSpecification.
        inst.addTransformer(new SnitchTransformer(options.getSpecificationsRootDir()));
        logger.info("Registered snitch transformer");
    }

    /**
     *  Format:
     *      key=value;key=value...
     *
     *  Keys:
     *      debugging (default true): "true" or "false".
     *      debugger.attach.interval (default 3000): long
     *      specs.root (optional): directory
     */
    private static SnitchAgentOptions parseAgentOptions(String args) {
        SnitchAgentOptionsSetter options = new SnitchAgentOptionsSetter();
        // Example: "debugging=false;specs.root=specs" gives {debugging=false, specs.root=specs},
        // and the interval then takes its 3000 ms default.
        Map<String, String> optionsKeyValues = buildOptionsKeyValueMap(args);

        // Parse specified options
        options.allowDebugging(parseDebuggingOption(optionsKeyValues));
        options.setDebuggerAttachmentInterval(parseDebuggerIntervalOption(optionsKeyValues));
        options.setSpecificationsRootDir(parseSpecificationsRootDirOption(optionsKeyValues));

        return options;
    }

    private static Map<String, String> buildOptionsKeyValueMap(String args) {
        Map<String, String> optionsKeyValues = new HashMap<>();
        // No agent options given: use the defaults
        if (args == null || args.isEmpty()) return optionsKeyValues;
        // String.split drops trailing empty strings, so "debugging=true;" yields one entry, but
        // "a=1;;b=2" yields an empty middle entry that fails the length check below.
        String[] entries = args.split(";");
        for (String entry : entries) {
            // "a=b=c" splits into three parts and "a=" into one (the trailing empty string is
            // dropped), so both are rejected.
            String[] kv = entry.split("=");
            if (kv.length != 2) throw new IllegalArgumentException("Invalid snitch agent argument: " + entry);
            // A repeated key keeps its last value.
            optionsKeyValues.put(kv[0], kv[1]);
        }
        return optionsKeyValues;
    }

    private static boolean parseDebuggingOption(Map<String, String> optionsKeyValues) {
        if (!optionsKeyValues.containsKey(DEBUG_OPTION_KEY)) return DEFAULT_DEBUG_OPTION;

        String value = optionsKeyValues.get(DEBUG_OPTION_KEY);
        // Matching is exact and case-sensitive, so "TRUE" is rejected.
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;

        throw new IllegalArgumentException("Invalid value: " + value + "(" + DEBUG_OPTION_KEY + ")");
    }

    private static long parseDebuggerIntervalOption(Map<String, String> optionsKeyValues) {
        if (!optionsKeyValues.containsKey(DEBUG_INTERVAL_OPTION_KEY)) return DEFAULT_DEBUGGER_INTERVAL;

        // A non-numeric value makes Long.parseLong throw NumberFormatException; zero is accepted.
        long value = Long.parseLong(optionsKeyValues.get(DEBUG_INTERVAL_OPTION_KEY));
        if (value < 0) throw new IllegalArgumentException("Invalid value: " + value + "(" + DEBUG_INTERVAL_OPTION_KEY + ")");
        return value;
    }

    private static File parseSpecificationsRootDirOption(Map<String, String> optionsKeyValues) {
        if (!optionsKeyValues.containsKey(SPECS_ROOT_OPTION_KEY)) return null;

        File f = new File(optionsKeyValues.get(SPECS_ROOT_OPTION_KEY));
        // A relative path resolves against the JVM's working directory; a missing path or a
        // regular file is rejected.
        if (!f.exists() || !f.isDirectory()) throw new IllegalArgumentException("Invalid specifications root directory: " + f.getAbsolutePath());
        return f;
    }

    private static void waitForDebugger(long interval) {
        logger.info("Waiting for debugger (" + interval + " ms)");

        long start = System.currentTimeMillis();

        // An interrupt ends the wait early, and premain carries on.
        try {
            Thread.sleep(interval);
        } catch (InterruptedException ignored) { }
        // Reports the measured time, which can differ from the requested interval.
        logger.info("Waiting time elapsed (" + (System.currentTimeMillis() - start) + " ms)");
    }
}
