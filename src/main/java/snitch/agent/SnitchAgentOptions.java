/*
 * Read-only view of the agent's parsed startup options.
 */
package snitch.agent;

import java.io.File;

public interface SnitchAgentOptions
{
    File getSpecificationsRootDir();

    boolean isDebugAllowed();

    long getDebuggerAttachmentInterval();
}
