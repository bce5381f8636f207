// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBCResultSetMetaData {
    List<? extends DBSTypedObject> getAttributes();
}
