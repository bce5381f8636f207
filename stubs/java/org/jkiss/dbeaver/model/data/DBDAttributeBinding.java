// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDAttributeBinding extends DBSTypedObject {
    DBSTypedObject getEntityAttribute();
}
