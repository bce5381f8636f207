// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.runtime;

/**
 * A monitor that is never canceled and shows nothing.
 */
public class VoidProgressMonitor implements DBRProgressMonitor {
    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isForceCacheUsage() {
        return false;
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void startBlock(DBRBlockingObject object, String taskName) {
    }

    @Override
    public void endBlock() {
    }
}
