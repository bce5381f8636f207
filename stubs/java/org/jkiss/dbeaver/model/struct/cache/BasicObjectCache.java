// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A list of objects loaded once; null until set, dropped by clearCache.
 */
public abstract class BasicObjectCache<OWNER, OBJECT extends DBSObject> {
    private List<OBJECT> objects;

    public abstract Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    /**
     * The object of that name, loading the list first; null when there is none.
     */
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        for (OBJECT object : getAllObjects(monitor, owner)) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    public synchronized boolean isFullyCached() {
        return objects != null;
    }

    public synchronized List<OBJECT> getCachedObjects() {
        return objects == null ? List.of() : objects;
    }

    public synchronized void setCache(List<OBJECT> objects) {
        this.objects = new ArrayList<>(objects);
    }

    public synchronized void clearCache() {
        objects = null;
    }
}
