// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public class DBValueFormatting {
    /**
     * Non-null values always show as toString here; DBeaver formats numbers and dates by format.
     */
    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        return value == null ? "[NULL]" : value.toString();
    }
}
