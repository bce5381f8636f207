// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.impl.sql;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.sql.SQLQueryGenerator;

public abstract class StandardSQLDialectQueryGenerator implements SQLQueryGenerator {

    /**
     * Conditions joined with AND, each as "name condition", e.g. "c.age > 3 AND c.name = 'x'".
     */
    @Override
    public void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria) {
        StringJoiner conditions = new StringJoiner(" AND ");
        for (DBDAttributeConstraint constraint : filter.getConstraints()) {
            if (constraint.getOperator() != null) {
                conditions.add(getConstraintAttributeName(dataSource, conditionTable, constraint, false, false) + " "
                    + getConstraintCondition(dataSource, constraint, conditionTable, inlineCriteria));
            }
        }
        query.append(conditions);
    }

    /**
     * The operator followed by its value: "IS NULL", "= 'it''s'", "> 3", "IN (1, 'a')".
     */
    public String getConstraintCondition(DBPDataSource dataSource, DBDAttributeConstraint constraint, String conditionTable, boolean inlineCriteria) {
        // Values are always inlined as literals here, even when inlineCriteria is false, where
        // DBeaver's generator writes a ? parameter instead.
        DBCLogicalOperator operator = constraint.getOperator();
        Object value = constraint.getValue();
        return switch (operator) {
            case IS_NULL, IS_NOT_NULL -> operator.getExpression();
            case IN -> {
                StringJoiner list = new StringJoiner(", ", "(", ")");
                List<?> values = value instanceof Object[] array ? Arrays.asList(array) : List.copyOf((Collection<?>) value);
                values.forEach(item -> list.add(literal(item)));
                yield "IN " + list;
            }
            default -> operator.getExpression() + " " + literal(value);
        };
    }

    /**
     * This stub returns the bare attribute name and ignores conditionTable, whereas DBeaver's
     * generator quotes the name and prefixes the table alias.
     */
    public String getConstraintAttributeName(DBPDataSource dataSource, String conditionTable, DBDAttributeConstraint constraint, boolean subQuery, boolean includeContainerName) {
        return constraint.getAttributeName();
    }

    private static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
