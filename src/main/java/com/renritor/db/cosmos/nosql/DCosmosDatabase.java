/*
 * Represents one Cosmos DB database as a catalog in the object tree, with its containers as
 * children. Containers are loaded lazily through a private cache. On its first full read, the
 * cache asks the data source's async client for every container of this database and blocks until
 * the list arrives. Later reads reuse that list until refreshObject clears it, so the next read
 * fetches again. The database id also serves as its display name and string form.
 */
package com.renritor.db.cosmos.nosql;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;

public class DCosmosDatabase implements DBSCatalog, DBPRefreshableObject {
    private static final Log log = Log.getLog(DCosmosDatabase.class);
    /**
     * Database id as returned by the service; it addresses the database through the client and is
     * also the name shown to users.
     */
    private final String id;
    private final DCosmosNoSQLDataSource dataSource;
    /**
     * Container cache owned by this database object; it is emptied only through refreshObject.
     */
    private final DContainerCache cache = new DContainerCache();

    public DCosmosDatabase(final String id, final DCosmosNoSQLDataSource dataSource) {
        this.id = id;
        this.dataSource = dataSource;
    }

    /**
     * Load failures are logged and turned into an empty list, so getChildren reports no containers
     * instead of throwing.
     */
    public Collection<DCosmosContainer> getContainers(final DBRProgressMonitor monitor)  {
        try {
            return cache.getAllObjects(monitor, this);
        } catch (DBException e) {
            log.error("Error reading containers", e);
            return Collections.emptyList();
        }
    }

    @Override
    public Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        return getContainers(monitor);
    }

    @Override
    public DCosmosContainer getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return cache.getObject(monitor, this, childName);
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException {
        return DCosmosContainer.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {

    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public DCosmosNoSQLDataSource getDataSource() {
        return dataSource;
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @Override
    public String getName() {
        return id;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Drops the cached containers so the next getContainers call reads them from the service
        // again; this object is returned as is because its id does not change.
        cache.clearCache();
        return this;
    }

    /**
     * Loads the container list of one database on demand; only a full load of all containers is
     * implemented.
     */
    private static class DContainerCache extends BasicObjectCache<DCosmosDatabase, DCosmosContainer> {
        @NotNull
        @Override
        public Collection<DCosmosContainer> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull DCosmosDatabase database) throws DBException {
            // A load happens only when the cache is not yet filled and the monitor does not force
            // cache use; with forced cache use, whatever is cached, possibly nothing, is returned.
            if (!this.isFullyCached() && !monitor.isForceCacheUsage()) {
                this.loadObjects(monitor, database);
            }

            return this.getCachedObjects();
        }

        private void loadObjects(@NotNull DBRProgressMonitor monitor, @NotNull DCosmosDatabase database) {
            // Checked again so that a cancelled monitor skips the network call and leaves the
            // cache unfilled for a later attempt.
            if (!this.isFullyCached() && !monitor.isCanceled()) {
                DCosmosNoSQLDataSource dataSource = database.getDataSource();
                // block() waits until the whole reactive stream is collected, and requireNonNull
                // turns a null result into a NullPointerException rather than an empty list; each
                // returned container entry becomes a DCosmosContainer named by its id.
                List<DCosmosContainer> containers = Objects.requireNonNull(dataSource.getClient().getDatabase(database.id).readAllContainers().collectList().block())
                    .stream().map(container -> new DCosmosContainer(container.getId(),database,dataSource)).toList();
                // Stores the list as the cache contents, which later getAllObjects calls return
                // until clearCache runs.
                this.setCache(containers);
            }
        }
    }

    @Override
    public String toString() {
        return id;
    }
}
