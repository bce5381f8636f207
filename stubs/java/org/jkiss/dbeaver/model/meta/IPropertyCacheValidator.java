// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.meta;

public interface IPropertyCacheValidator<OBJECT> {
    boolean isPropertyCached(OBJECT object, Object propertyId);
}
