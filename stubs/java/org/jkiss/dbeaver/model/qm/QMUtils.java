// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.qm;

public class QMUtils {
    private static final QMExecutionHandler DEFAULT_HANDLER = new QMExecutionHandler();

    public static QMExecutionHandler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }
}
