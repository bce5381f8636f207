// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.data;

import java.util.Comparator;
import java.util.List;

public class DBDDataFilter {
    private final List<DBDAttributeConstraint> constraints;

    public DBDDataFilter(List<DBDAttributeConstraint> constraints) {
        this.constraints = constraints;
    }

    public List<DBDAttributeConstraint> getConstraints() {
        return constraints;
    }

    /**
     * Only a set operator counts here; the platform's filter also counts a free-text WHERE clause.
     */
    public boolean hasConditions() {
        return constraints.stream().anyMatch(c -> c.getOperator() != null);
    }

    public boolean hasOrdering() {
        return constraints.stream().anyMatch(c -> c.getOrderPosition() > 0);
    }

    public List<DBDAttributeConstraint> getOrderConstraints() {
        return constraints.stream()
            .filter(c -> c.getOrderPosition() > 0)
            .sorted(Comparator.comparingInt(DBDAttributeConstraint::getOrderPosition))
            .toList();
    }
}
