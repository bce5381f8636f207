// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityType {
    TABLE,
    VIEW
}
