// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    boolean isCanceled();

    boolean isForceCacheUsage();

    void subTask(String name);

    void startBlock(DBRBlockingObject object, String taskName);

    void endBlock();
}
