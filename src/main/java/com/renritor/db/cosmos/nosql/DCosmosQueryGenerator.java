/*
 * Adapts the standard SQL query generator to Cosmos DB: null filters become comparisons with the
 * null literal, and every attribute in filters and ordering is prefixed with the dialect's
 * container alias.
 */
package com.renritor.db.cosmos.nosql;

import java.util.StringJoiner;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.impl.sql.StandardSQLDialectQueryGenerator;

public class DCosmosQueryGenerator extends StandardSQLDialectQueryGenerator {
    private static final Log log = Log.getLog(DCosmosQueryGenerator.class);

    @Override
    public String getConstraintCondition(DBPDataSource dataSource, DBDAttributeConstraint constraint, String conditionTable, boolean inlineCriteria) {

        DBCLogicalOperator operator = constraint.getOperator();
        if (operator == null) {
            return super.getConstraintCondition(dataSource, constraint, conditionTable, inlineCriteria);
        }

        // Null checks are written as comparisons with the null literal
        return switch (operator) {
            // The returned strings contain only the operator and the null literal, with no
            // attribute name.
            case IS_NOT_NULL -> "!= null";
            case IS_NULL -> "= null";
            default -> super.getConstraintCondition(dataSource, constraint, conditionTable, inlineCriteria);
        };
    }

    @Override
    public void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, boolean subQuery, StringBuilder query) {
        // Joins the order constraints with commas and adds DESC only to descending ones, so age
        // descending followed by name gives c.age DESC, c.name; only this list is appended,
        // without an ORDER BY keyword.
        StringJoiner orderJoiner = new StringJoiner(", ");
        for (DBDAttributeConstraint co : filter.getOrderConstraints()) {
            orderJoiner.add(
                    getConstraintAttributeName(dataSource, conditionTable, co, subQuery, false) + (co.isOrderDescending() ? " DESC" : ""));
        }
        query.append(orderJoiner);
    }

    @Override
    public String getConstraintAttributeName(DBPDataSource dataSource, String conditionTable, DBDAttributeConstraint constraint, boolean subQuery, boolean includeContainerName) {
        // conditionTable and includeContainerName are ignored, and the name is prefixed with the
        // alias in every case, so id becomes c.id.
        return DCosmosSQLDialect.DEFAULT_CONTAINER_ALIAS + "." + constraint.getAttributeName();
    }
}
