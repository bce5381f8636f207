// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;

public class PropertyDescriptor implements DBPPropertyDescriptor {
    private final String id;

    public PropertyDescriptor(String category, String id, String name, String description, Class<?> type,
        boolean required, String defaultValue, String[] validValues, boolean editable) {
        this.id = id;
    }

    @Override
    public String getName() {
        return id;
    }
}
