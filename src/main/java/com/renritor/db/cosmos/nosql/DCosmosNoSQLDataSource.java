/*
 * Connects to one Cosmos DB account and acts as the root of the object tree, with databases as
 * children. The constructor first opens the main execution context and then builds a
 * CosmosAsyncClient. It builds that client from the connection's endpoint and the properties that
 * the configured authentication model fills in. Databases are listed lazily through a private
 * cache that blocks on the async client, and database objects read the shared client through
 * getClient. recreateClient closes and replaces the client, and shutdown closes it after the base
 * shutdown.
 */
package com.renritor.db.cosmos.nosql;

import com.azure.core.credential.TokenCredential;
import com.azure.cosmos.CosmosAsyncClient;
import com.azure.cosmos.CosmosClientBuilder;
import com.renritor.model.NoSQLDataSource;
import com.renritor.model.NoSQLDialect;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;

public class DCosmosNoSQLDataSource extends NoSQLDataSource<DCosmosNoSQLExecutionContext> implements DBPRefreshableObject {
    private static final Log log = Log.getLog(DCosmosNoSQLDataSource.class);

    /**
     * volatile so that a client replaced by recreateClient is seen by threads that call getClient
     * afterwards.
     */
    private volatile CosmosAsyncClient client;

    /**
     * Cache of the account's databases; refreshObject clears it.
     */
    private final DDatabaseCache cache = new DDatabaseCache();

    public DCosmosNoSQLDataSource(final @NotNull DBRProgressMonitor monitor, final @NotNull DBPDataSourceContainer container) throws DBException {
        super(container);
        // The main context starts with no selected database, so its default catalog falls back to
        // the first listed database.
        executionContext = new DCosmosNoSQLExecutionContext(this, "Main Cosmos DB for NoSQL Connection", null);
        // The context is opened before the client is built, so client is still null until the next
        // line completes.
        DBExecUtils.tryOpenContext(this.executionContext, ctx -> this.executionContext.connect(monitor));
        client = buildClient(monitor, container.getActualConnectionConfiguration());
    }

    public DCosmosDatabase getCachedDatabase(final DBRProgressMonitor monitor, final String id) throws DBException {
        // Looks a database up by id in the database cache; execution contexts use it to resolve
        // their selected database name.
        return cache.getObject(monitor, this, id);
    }

    /**
     * Load failures are logged and turned into an empty list, so callers see no databases instead
     * of an exception.
     */
    public Collection<DCosmosDatabase> getDatabases(final @NotNull DBRProgressMonitor monitor) {
        try {
            return cache.getAllObjects(monitor, this);
        } catch (DBException e) {
            log.error("Error reading databases", e);
            return Collections.emptyList();
        }
    }

    @Override
    public DCosmosNoSQLExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose, @Nullable DBCExecutionContext initFrom) throws DBException {
        // A new context inherits the selected database only from another Cosmos context; from any
        // other context, or from none, it starts without a selection.
        String selectedDatabase = initFrom instanceof DCosmosNoSQLExecutionContext cosmosContext ? cosmosContext.getSelectedDatabase() : null;
        DCosmosNoSQLExecutionContext context = new DCosmosNoSQLExecutionContext(this, purpose, selectedDatabase);
        // tryOpenContext runs connect, which registers the new context with this data source.
        DBExecUtils.tryOpenContext(context, ctx -> context.connect(monitor));
        return context;
    }

    @Override
    public void shutdown(@NotNull DBRProgressMonitor monitor) {
        super.shutdown(monitor);
        // The shared client is closed only after the base shutdown has run.
        client.close();
    }

    @NotNull
    @Override
    public DBPDataSourceInfo getInfo() {
        return new DCosmosDataSourceInfo();
    }

    @NotNull
    @Override
    public NoSQLDialect getSQLDialect() {
        return new DCosmosSQLDialect();
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {

    }

    @Override
    public Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        return getDatabases(monitor);
    }

    @Override
    public DCosmosDatabase getChild(final DBRProgressMonitor monitor, final String childName) throws DBException {
        return getCachedDatabase(monitor, childName);
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(final DBRProgressMonitor monitor) throws DBException {
        return DCosmosDatabase.class;
    }

    @Override
    public void cacheStructure(final DBRProgressMonitor monitor, final int scope) throws DBException {

    }

    public CosmosAsyncClient getClient() {
        return client;
    }

    @Override
    public DBSObject refreshObject(final @NotNull DBRProgressMonitor monitor) throws DBException {
        cache.clearCache();
        return this;
    }

    /**
     * Closes the current client and builds a new one from the current connection configuration,
     * which runs authentication again; invalidateContext of an execution context calls this.
     */
    public void recreateClient(final @NotNull DBRProgressMonitor monitor) throws DBException {
        client.close();
        client = buildClient(monitor, container.getActualConnectionConfiguration());
    }

    /**
     * Lets the configured auth model load credentials and fill connectProps, then picks the
     * credential from the keys it set. An accessToken, cast to TokenCredential, takes precedence
     * over key, cast to String. For example, if both are present the token is used, and if neither
     * is present a DBCException stops the connection attempt.
     */
    private CosmosAsyncClient buildClient(final @NotNull DBRProgressMonitor monitor, final DBPConnectionConfiguration configuration) throws DBException {
        Properties connectProps = new Properties();

        DBAAuthModel<DBAAuthCredentials> authModel = configuration.getAuthModel();

        DBAAuthCredentials crd = authModel.loadCredentials(container, configuration);
        authModel.initAuthentication(monitor, this, crd, configuration, connectProps);

        // The configuration's server name serves as the account endpoint.
        String endpoint = configuration.getServerName();
        if (connectProps.containsKey("accessToken")) {
            return new CosmosClientBuilder()
                    .endpoint(endpoint)
                    .credential((TokenCredential) connectProps.get("accessToken"))
                    .buildAsyncClient();
        } else if (connectProps.containsKey("key")) {
            return new CosmosClientBuilder()
                    .endpoint(endpoint)
                    .key((String) connectProps.get("key"))
                    .buildAsyncClient();
        } else {
            throw new DBCException("No valid authentication credentials provided for Cosmos DB connection");
        }
    }

    /**
     * Uses the same lazy pattern as the container cache: the full database list is fetched on
     * first use and kept until clearCache.
     */
    private static class DDatabaseCache extends BasicObjectCache<DCosmosNoSQLDataSource, DCosmosDatabase> {
        @NotNull
        @Override
        public Collection<DCosmosDatabase> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull DCosmosNoSQLDataSource dataSource) throws DBException {
            // Skipped when the monitor forces cache use; in that case the current, possibly empty,
            // cached list is returned.
            if (!this.isFullyCached() && !monitor.isForceCacheUsage()) {
                this.loadObjects(monitor, dataSource);
            }

            return this.getCachedObjects();
        }

        private void loadObjects(@NotNull DBRProgressMonitor monitor, @NotNull DCosmosNoSQLDataSource dataSource) {
            // A cancelled monitor skips the request and leaves the cache unfilled.
            if (!this.isFullyCached() && !monitor.isCanceled()) {
                // Blocks until every database entry is collected; each entry becomes a
                // DCosmosDatabase named by its id.
                List<DCosmosDatabase> databases = Objects.requireNonNull(dataSource.getClient().readAllDatabases().collectList().block())
                    .stream().map(db -> new DCosmosDatabase(db.getId(), dataSource)).toList();
                this.setCache(databases);
            }
        }
    }
}
