// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;

public interface SQLQueryGenerator {
    void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria);

    void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, boolean subQuery, StringBuilder query);
}
