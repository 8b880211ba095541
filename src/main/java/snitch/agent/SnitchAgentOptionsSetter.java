/*
 * Mutable holder for the agent options. The agent fills it through the three setters, then passes
 * it on only as the read-only SnitchAgentOptions view.
 */
package snitch.agent;

import java.io.File;

public class SnitchAgentOptionsSetter implements SnitchAgentOptions
{
    private File specsRootDir = null;
    private boolean debugging = false;
    /**
     * Stays 0 until set; parseAgentOptions always sets it, with 3000 ms as the default.
     */
    private long debuggerAttachmentInterval;

    public void setSpecificationsRootDir(File dir) {
        this.specsRootDir = dir;
    }

    @Override
    public File getSpecificationsRootDir() {
        return this.specsRootDir;
    }

    public void allowDebugging(boolean allowDebugging) {
        debugging = allowDebugging;
    }

    @Override
    public boolean isDebugAllowed() {
        return debugging;
    }

    public void setDebuggerAttachmentInterval(long interval) {
        this.debuggerAttachmentInterval = interval;
    }

    @Override
    public long getDebuggerAttachmentInterval() {
        return this.debuggerAttachmentInterval;
    }
}
