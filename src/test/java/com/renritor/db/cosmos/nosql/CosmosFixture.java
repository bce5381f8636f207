/*
 * Test fixture that, through the Azure Cosmos async SDK, creates a database with a random name,
 * two containers and five items. It then opens a data source and a session on that database the
 * way the host does. Each SDK call blocks, so all data exists before the data source opens. close
 * shuts the data source, then deletes the database and closes the client. Helpers read rows
 * through the host's value handlers, build filter and ordering constraints, and extract document
 * ids.
 */
package com.renritor.db.cosmos.nosql;

import com.azure.cosmos.CosmosAsyncClient;
import com.azure.cosmos.CosmosClientBuilder;
import com.azure.cosmos.models.CompositePath;
import com.azure.cosmos.models.CompositePathSortOrder;
import com.azure.cosmos.models.CosmosContainerProperties;
import com.azure.cosmos.models.IndexingPolicy;
import com.azure.cosmos.models.ThroughputProperties;
import com.renritor.db.cosmos.nosql.auth.CosmosAuthKeyCredentials;
import com.renritor.db.cosmos.nosql.auth.CosmosAuthModel;
import com.renritor.db.cosmos.nosql.model.DCosmosItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/**
 * A database of its own on the Cosmos DB stand-in, made through the SDK, and a data source opened
 * on it as the host opens one. Container "items" (partition key /category, 500 RU/s, TTL 1h, an
 * index for ordering by category, then price descending) holds
 * five items; "auto" has autoscale throughput up to 4000.
 */
final class CosmosFixture implements AutoCloseable {
    /**
     * The endpoint can be overridden with the cosmos.endpoint system property.
     */
    static final String ENDPOINT = System.getProperty("cosmos.endpoint", "https://localhost:8082");
    /**
     * The same key is used by the SDK client and, through open, by the data source.
     */
    static final String KEY = "c3RhbmQtaW4ta2V5";
    static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();

    /**
     * Field initializers run before the constructor body, so the client exists before the database
     * is created.
     */
    final CosmosAsyncClient client = new CosmosClientBuilder().endpoint(ENDPOINT).key(KEY).buildAsyncClient();
    /**
     * "t" followed by the first eight characters of a random UUID, such as "t1a2b3c4d", so each
     * fixture gets its own database.
     */
    final String databaseName = "t" + UUID.randomUUID().toString().substring(0, 8);
    final DCosmosNoSQLDataSource dataSource;
    final DCosmosSession session;

    CosmosFixture() throws DBException {
        // block() waits for the database to exist before containers are created in it.
        client.createDatabase(databaseName).block();
        var database = client.getDatabase(databaseName);
        // The composite index, category ascending then price descending, lets the tests order by
        // both fields together.
        var items = new CosmosContainerProperties("items", "/category").setDefaultTimeToLiveInSeconds(3600)
            .setIndexingPolicy(new IndexingPolicy().setCompositeIndexes(List.of(List.of(new CompositePath().setPath("/category"),
                new CompositePath().setPath("/price").setOrder(CompositePathSortOrder.DESCENDING)))));
        // "items" gets a fixed 500 RU/s, which the throughput test checks.
        database.createContainer(items, ThroughputProperties.createManualThroughput(500)).block();
        // "auto" has partition key /id and autoscale up to 4000, read back as
        // getAutoscaleMaxThroughput.
        database.createContainer(new CosmosContainerProperties("auto", "/id"), ThroughputProperties.createAutoscaledThroughput(4000)).block();
        var container = database.getContainer("items");
        // A HashMap is used because Map.of rejects null values, and item 1 needs stock stored as
        // an explicit null for the IS_NULL test.
        Map<String, Object> apple = new HashMap<>(Map.of("id", "1", "category", "a", "name", "apple", "price", 5));
        apple.put("stock", null);
        container.createItem(apple).block();
        // Items are ids 1 to 5, with categories a, a, b, b, c and prices 5, 12, 7, 20, 1. Item 2
        // has no stock field, and item 4 has stock 0.
        container.createItem(Map.of("id", "2", "category", "a", "name", "it", "price", 12)).block();
        container.createItem(Map.of("id", "3", "category", "b", "name", "cherry", "price", 7, "stock", 3)).block();
        container.createItem(Map.of("id", "4", "category", "b", "name", "date", "price", 20, "stock", 0)).block();
        container.createItem(Map.of("id", "5", "category", "c", "name", "elder", "price", 1, "stock", 8)).block();
        // Opened only after the data exists, then a user session is taken on its default context.
        dataSource = open(KEY);
        session = (DCosmosSession) dataSource.getDefaultContext().openSession(MONITOR, DBCExecutionPurpose.USER, "test");
    }

    /**
     * Static and key-driven, so a test could open a second data source with a different key; the
     * steps match the example program.
     */
    static DCosmosNoSQLDataSource open(String key) throws DBException {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setServerName(ENDPOINT);
        CosmosAuthModel authModel = new CosmosAuthModel();
        configuration.setAuthModel(authModel);
        DBPDataSourceContainer container = () -> configuration;
        CosmosAuthKeyCredentials credentials = authModel.createCredentials();
        credentials.setKey(key);
        authModel.saveCredentials(container, configuration, credentials);
        return new DCosmosDataSourceProvider().openDataSource(MONITOR, container);
    }

    /**
     * Looks the database up by name on every call, with no caching here.
     */
    DCosmosDatabase database() throws DBException {
        return dataSource.getChild(MONITOR, databaseName);
    }

    DCosmosContainer container(String name) throws DBException {
        return database().getChild(MONITOR, name);
    }

    /**
     * The rows that readData gives, each resolved as the host resolves it.
     */
    List<DCosmosItem> read(DBDDataFilter filter, long firstRow, long maxRows, int fetchSize) throws DBException {
        // The receiver runs once per row and resolves attribute 0 through the value handler
        // provider, as the host does, collecting each DCosmosItem in read order.
        List<DCosmosItem> rows = new ArrayList<>();
        DCosmosContainer items = container("items");
        var provider = new DCosmosValueHandlerProvider();
        items.readData(null, session, (s, resultSet) -> {
            var attribute = resultSet.getMeta().getAttributes().get(0);
            rows.add((DCosmosItem) provider.getValueHandler(dataSource, null, attribute).fetchValueObject(s, resultSet, attribute, 0));
        }, filter, firstRow, maxRows, 0, fetchSize);
        return rows;
    }

    static List<Object> ids(List<DCosmosItem> rows) {
        // Returns an unmodifiable list of ids, in the same order as the rows.
        return rows.stream().map(DCosmosItem::getDocumentId).toList();
    }

    /**
     * A filter condition on one attribute, such as ("price", GREATER, 4).
     */
    static DBDAttributeConstraint condition(String attribute, DBCLogicalOperator operator, Object value) {
        DBDAttributeConstraint constraint = new DBDAttributeConstraint(attribute);
        constraint.setOperator(operator);
        constraint.setValue(value);
        return constraint;
    }

    /**
     * An ordering constraint; position 1 sorts first, position 2 second, and so on.
     */
    static DBDAttributeConstraint order(String attribute, int position, boolean descending) {
        DBDAttributeConstraint constraint = new DBDAttributeConstraint(attribute);
        constraint.setOrderPosition(position);
        constraint.setOrderDescending(descending);
        return constraint;
    }

    @Override
    public void close() {
        // The data source is shut down before the database is deleted, and the client is closed
        // last.
        dataSource.shutdown(MONITOR);
        client.getDatabase(databaseName).delete().block();
        client.close();
    }
}
