// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

/**
 * Fewer operators than DBeaver's enum, which also has LIKE.
 */
public enum DBCLogicalOperator {
    EQUALS("="),
    NOT_EQUALS("<>"),
    GREATER(">"),
    GREATER_EQUALS(">="),
    LESS("<"),
    LESS_EQUALS("<="),
    IN("IN"),
    IS_NULL("IS NULL"),
    IS_NOT_NULL("IS NOT NULL");

    private final String expression;

    DBCLogicalOperator(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
