/*
 * Presents one Cosmos container as a table-like entity that can be browsed, counted and filtered.
 * readData and countData both get their SQL text from buildQuery, which adds the filter's
 * conditions and ordering to a fixed base query. readData runs the text through
 * DCosmosSelectStatement and streams the rows to the data receiver. countData calls the SDK client
 * directly and blocks for a single number. Container metadata and throughput are loaded from the
 * service on first access and kept in atomic references, and the two nested validators read those
 * references to report whether a value is already cached.
 */
package com.renritor.db.cosmos.nosql;

import com.azure.cosmos.models.CosmosContainerResponse;
import com.azure.cosmos.models.CosmosQueryRequestOptions;
import com.azure.cosmos.models.ThroughputResponse;
import com.renritor.db.cosmos.nosql.exec.DCosmosSelectStatement;
import com.renritor.model.document.DBAbstractDocumentContainer;

import java.util.concurrent.atomic.AtomicReference;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.meta.IPropertyCacheValidator;
import org.jkiss.dbeaver.model.meta.LazyProperty;
import org.jkiss.dbeaver.model.meta.PropertyGroup;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Identity rests on the container id alone: getName and toString return it, and the owning
 * database is the parent object.
 */
public class DCosmosContainer extends DBAbstractDocumentContainer<DCosmosNoSQLDataSource> {

    private static final Log log = Log.getLog(DCosmosContainer.class);

    private final String id;
    private final DCosmosDatabase database;

    /**
     * A null value here means nothing has been loaded yet, or the last load produced nothing; the
     * validators treat null as not cached.
     */
    private final AtomicReference<DCosmosContainerProperties> propertiesRef = new AtomicReference<>();
    private final AtomicReference<DCosmosThroughputProperties> throughputRef = new AtomicReference<>();

    public DCosmosContainer(String id, DCosmosDatabase database, DCosmosNoSQLDataSource dataSource) {
        super(dataSource);
        this.id = id;
        this.database = database;
    }

    @Override
    public String[] getSupportedFeatures() {
        // These feature keys announce that browsing, counting and filtering are supported.
        return new String[]{
            "data.select",
            "data.count",
            "data.filter"
        };
    }

    @Override
    public DBCStatistics readData(
        DBCExecutionSource source,
        DBCSession session,
        DBDDataReceiver dataReceiver,
        DBDDataFilter dataFilter,
        long firstRow,
        long maxRows,
        long flags,
        int fetchSize
    ) throws DBCException {
        final DBCStatistics statistics = new DBCStatistics();
        final long startTime = System.currentTimeMillis();
        // With one condition and an ordering, this becomes "SELECT * FROM c WHERE <cond> ORDER BY
        // <col>". The same text is recorded in the returned statistics.
        final String query = buildQuery("SELECT * FROM c", dataFilter);

        try (DCosmosSelectStatement statement = new DCosmosSelectStatement((DCosmosSession)session, dataSource, this, query)) {
            // Limit and fetch size must be set before executeStatement so that the run uses them.
            statement.setLimit(firstRow, maxRows);
            statement.setResultsFetchSize(fetchSize);
            statement.executeStatement();

            DBCResultSet resultSet = statement.openResultSet();
            // When no result set is opened, no rows are fetched, but the statistics are still
            // returned with the query text and elapsed time.
            if (resultSet != null) {
                try (resultSet) {
                    // The fetch workflow is started with the same offset and limit before any rows
                    // are pulled.
                    DBDDataReceiver.startFetchWorkflow(dataReceiver, session, resultSet, firstRow, maxRows);
                    DBDDataReceiver.fetchRowsWithStatistics(dataReceiver, session, resultSet, statistics);
                }
            }
        } catch (DBException e) {
            // Any DBException from building, executing or fetching, including DBCException, is
            // wrapped here with the session's execution context.
            throw new DBCException("Error reading table data", e, session.getExecutionContext());
        }

        statistics.setQueryText(query);
        // The elapsed time covers query building, execution and row fetching together.
        statistics.addExecuteTime(System.currentTimeMillis() - startTime);

        return statistics;
    }

    @Override
    public long countData(DBCExecutionSource source, DBCSession session, DBDDataFilter dataFilter, long flags) throws DBCException {
        // The VALUE keyword makes each result a bare number, so items can be read as Long. A
        // filter's ordering is appended here as well.
        final String query = buildQuery("SELECT VALUE COUNT(1) FROM c", dataFilter);
        // Unlike readData, this skips the statement and the session, and addresses the container
        // by database name and id; take(1) with blockFirst waits only for the first emitted value.
        return dataSource.getClient()
            .getDatabase(database.getName())
            .getContainer(id)
            .queryItems(query, new CosmosQueryRequestOptions(), Long.class)
            .take(1L)
            .blockFirst();
    }

    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Override
    public DBSObject getParentObject() {
        return database;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @PropertyGroup(category = "Properties", order = 1)
    @LazyProperty(cacheValidator = PropertiesValidator.class)
    public DCosmosContainerProperties getProperties(DBRProgressMonitor monitor) throws DBCException {
        // Once a non-null value is stored it is returned without a service call. If loadProperties
        // returns null, the reference stays null and the next call loads again. Under contention
        // the update function can run more than once, so a load may repeat. Service errors are not
        // caught and reach the caller.
        return propertiesRef.updateAndGet(oldValue ->
            oldValue != null ? oldValue : loadProperties()
        );
    }

    @PropertyGroup(category = "Throughput", order = 2)
    @LazyProperty(cacheValidator = ThroughputValidator.class)
    public DCosmosThroughputProperties getThroughput(DBRProgressMonitor monitor) throws DBCException {
        // A failed load stores the non-null UNKNOWN value, which stays cached and is never
        // retried, while an empty response (null) is retried on the next call.
        return throughputRef.updateAndGet(oldValue -> {
            if (oldValue != null) {
                return oldValue;
            }
            try {
                return loadThroughput();
            } catch (Exception e) {
                return DCosmosThroughputProperties.UNKNOWN;
            }
        });
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public String getName() {
        return id;
    }

    /**
     * A null filter or an empty filter returns the base query unchanged. Any failure while
     * appending is rethrown as a DBCException that names the container id.
     */
    private String buildQuery(String baseQuery, DBDDataFilter dataFilter) throws DBCException {
        try {
            final StringBuilder queryBuilder = new StringBuilder(baseQuery);
            if (dataFilter != null && dataFilter.hasConditions()) {
                queryBuilder.append(" WHERE ");
                SQLUtils.appendConditionString(dataFilter, dataSource, null, queryBuilder, true);
            }
            // Ordering is appended after conditions because WHERE must come before ORDER BY.
            if (dataFilter != null && dataFilter.hasOrdering()) {
                queryBuilder.append(" ORDER BY ");
                SQLUtils.appendOrderString(dataFilter, dataSource, null, false, queryBuilder);
            }
            return queryBuilder.toString();
        } catch (Exception ex) {
            throw new DBCException("Error building query for container '" + id + "'", ex);
        }
    }

    /**
     * Blocks until the read completes. An empty response maps to null, and a failed read is thrown
     * out of blockOptional.
     */
    private DCosmosContainerProperties loadProperties() {
        return database.getDataSource()
            .getClient()
            .getDatabase(database.getName())
            .getContainer(id)
            .read()
            .blockOptional()
            .map(CosmosContainerResponse::getProperties)
            .map(DCosmosContainerProperties::fromProperties)
            .orElse(null);
    }

    /**
     * Same blocking read path as loadProperties, but for the throughput settings. Errors thrown
     * here are caught by getThroughput.
     */
    private DCosmosThroughputProperties loadThroughput() {
        return database.getDataSource()
            .getClient()
            .getDatabase(database.getName())
            .getContainer(id)
            .readThroughput()
            .blockOptional()
            .map(ThroughputResponse::getProperties)
            .map(DCosmosThroughputProperties::fromProperties)
            .orElse(null);
    }

    /**
     * Lets the lazy-property mechanism ask whether getProperties already holds a value, without
     * triggering a service call.
     */
    public static class PropertiesValidator implements IPropertyCacheValidator<DCosmosContainer> {

        public PropertiesValidator() {
            System.out.println("PropertiesValidator created");
        }

        @Override
        public boolean isPropertyCached(DCosmosContainer object, Object propertyId) {
            return object.propertiesRef.get() != null;
        }
    }

    /**
     * Reports throughput as cached once throughputRef is non-null, and an earlier failure's
     * UNKNOWN value counts as cached too.
     */
    public static class ThroughputValidator implements IPropertyCacheValidator<DCosmosContainer> {

        @Override
        public boolean isPropertyCached(DCosmosContainer object, Object propertyId) {
            return object.throughputRef.get() != null;
        }
    }

}
