// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {
    String getDialectId();

    String getDialectName();

    String[] getSingleLineComments();

    SQLQueryGenerator getQueryGenerator();
}
