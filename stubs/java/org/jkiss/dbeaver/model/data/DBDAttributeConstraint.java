// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;

/**
 * A filter condition (operator and value) and an ordering (position from 1, 0 for none) on one attribute.
 */
public class DBDAttributeConstraint {
    private final String attributeName;
    private DBCLogicalOperator operator;
    private Object value;
    private int orderPosition;
    private boolean orderDescending;

    public DBDAttributeConstraint(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public DBCLogicalOperator getOperator() {
        return operator;
    }

    public void setOperator(DBCLogicalOperator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public boolean isOrderDescending() {
        return orderDescending;
    }

    public void setOrderDescending(boolean orderDescending) {
        this.orderDescending = orderDescending;
    }
}
