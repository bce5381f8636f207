/*
 * Checks the Cosmos data source against the account prepared by CosmosFixture. It covers the
 * provider's connection URL and property list, opening with a key, and the error raised when no
 * key is given. It checks browsing of databases and containers, whose child lists are cached until
 * refreshObject reloads them. It also checks execution contexts: the default database choice,
 * isolated contexts that copy it, and invalidation that swaps the client but keeps the choice.
 * Each data source a test opens itself is shut down, which leaves it with no contexts.
 */
package com.renritor.db.cosmos.nosql;

import static com.renritor.db.cosmos.nosql.CosmosFixture.MONITOR;
import static org.junit.jupiter.api.Assertions.*;

import com.azure.cosmos.CosmosAsyncClient;

import java.util.Set;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.junit.jupiter.api.Test;

class DCosmosNoSQLDataSourceTest extends CosmosFixtureTest {

    @Test
    void connectsWithEndpointAndKeyAndRefusesAMissingKey() throws DBException {
        // Only the server name is set; the URL needs nothing else and is that endpoint prefixed
        // with "AccountEndpoint=".
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setServerName(CosmosFixture.ENDPOINT);
        DCosmosDataSourceProvider provider = new DCosmosDataSourceProvider();
        assertEquals("AccountEndpoint=" + CosmosFixture.ENDPOINT, provider.getConnectionURL(null, configuration));
        // The provider reports exactly two connection properties, endpoint first and then key.
        assertArrayEquals(new Object[] {DCosmosProperties.Connection.ENDPOINT, DCosmosProperties.Connection.KEY},
            provider.getConnectionProperties(MONITOR, null, null, configuration));

        // A data source opened with the key must pass checkContextAlive, and is then shut down
        // again.
        DCosmosNoSQLDataSource dataSource = CosmosFixture.open(CosmosFixture.KEY);
        dataSource.getDefaultContext().checkContextAlive(MONITOR);
        dataSource.shutdown(MONITOR);

        // Opening without a key fails with this exact message instead of connecting.
        DBException error = assertThrows(DBException.class, () -> CosmosFixture.open(null));
        assertEquals("No valid authentication credentials provided for Cosmos DB connection", error.getMessage());
    }

    @Test
    void browsesDatabasesAndContainersAndRefreshDropsTheCachedLists() throws DBException {
        DCosmosNoSQLDataSource dataSource = fixture.dataSource;
        // Only membership is checked, not the full database list.
        assertTrue(dataSource.getChildren(MONITOR).stream().map(DBSObject::getName).toList().contains(fixture.databaseName));
        DCosmosDatabase database = fixture.database();
        // The fixture database holds exactly the containers "items" and "auto".
        assertEquals(Set.of("items", "auto"),
            database.getChildren(MONITOR).stream().map(DBSObject::getName).collect(Collectors.toSet()));
        // The child reports the same database instance as its parent.
        assertSame(database, database.getChild(MONITOR, "items").getParentObject());
        // Unknown names give null rather than an exception, for both containers and databases.
        assertNull(database.getChild(MONITOR, "missing"));
        assertNull(dataSource.getChild(MONITOR, "missing"));

        fixture.client.getDatabase(fixture.databaseName).createContainer("later", "/id").block();
        // Suffixing the fixture's name keeps the extra database name distinct from the fixture
        // database.
        String laterDatabase = fixture.databaseName + "later";
        fixture.client.createDatabase(laterDatabase).block();
        try {
            assertNull(database.getChild(MONITOR, "later"));
            assertNull(dataSource.getChild(MONITOR, laterDatabase));
            database.refreshObject(MONITOR);
            dataSource.refreshObject(MONITOR);
            assertNotNull(database.getChild(MONITOR, "later"));
            assertNotNull(dataSource.getChild(MONITOR, laterDatabase));
        } finally {
            // The extra database is deleted even when an assertion above fails.
            fixture.client.getDatabase(laterDatabase).delete().block();
        }
    }

    @Test
    void executionContextsShareTheSelectedDatabaseAndReconnect() throws DBException {
        // A separate data source is used, so changing its default database leaves the shared
        // fixture's context alone.
        DCosmosNoSQLDataSource dataSource = CosmosFixture.open(CosmosFixture.KEY);
        try {
            DCosmosNoSQLExecutionContext context = dataSource.getDefaultContext();
            // With nothing selected yet, the default catalog is the first database listed, but the
            // cached default name stays null until one is set explicitly.
            String first = dataSource.getDatabases(MONITOR).iterator().next().getName();
            assertEquals(first, context.getDefaultCatalog().getName());
            assertNull(context.getCachedDefault().catalogName());

            context.setDefaultCatalog(MONITOR, dataSource.getChild(MONITOR, fixture.databaseName), null);
            assertEquals(fixture.databaseName, context.getDefaultCatalog().getName());
            assertEquals(fixture.databaseName, context.getCachedDefault().catalogName());
            // An isolated context opened from another one starts with the same selected database.
            DCosmosNoSQLExecutionContext isolated = dataSource.openIsolatedContext(MONITOR, "isolated", context);
            assertEquals(fixture.databaseName, isolated.getDefaultCatalog().getName());
            // Without a context to copy from, no database is selected.
            assertNull(dataSource.openIsolatedContext(MONITOR, "plain", null).getSelectedDatabase());
            // Three contexts are open: the default one, "isolated" and "plain". Closing one
            // removes it from the list.
            assertEquals(3, dataSource.getAllContexts().size());
            isolated.close();
            assertFalse(dataSource.getAllContexts().contains(isolated));

            CosmosAsyncClient before = dataSource.getClient();
            // Invalidation replaces the client shared by the data source. The context stays
            // registered and keeps its selected database.
            context.invalidateContext(MONITOR, DBCInvalidatePhase.INVALIDATE);
            assertNotSame(before, dataSource.getClient());
            assertTrue(dataSource.getAllContexts().contains(context));
            context.checkContextAlive(MONITOR);
            assertEquals(fixture.databaseName, context.getDefaultCatalog().getName());
        } finally {
            dataSource.shutdown(MONITOR);
        }
        // Shutdown drops every context, including "plain", which was never closed.
        assertTrue(dataSource.getAllContexts().isEmpty());
    }
}
