// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {
    public DBCFeatureNotSupportedException() {
        super("Feature not supported");
    }

    public DBCFeatureNotSupportedException(String message) {
        super(message);
    }
}
