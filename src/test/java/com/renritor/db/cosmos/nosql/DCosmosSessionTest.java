/*
 * Runs queries through the shared fixture session and checks how prepareStatement finds the target
 * container. It can come from a leading "-- cosmos:db=... container=..." comment, from a
 * db.container name in the FROM clause, or from a bare container name resolved against the default
 * database selected in @BeforeAll. It also checks which statements are refused and how
 * DCosmosContainerHint parses comments and FROM clauses.
 */
package com.renritor.db.cosmos.nosql;

import static com.renritor.db.cosmos.nosql.CosmosFixture.MONITOR;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.db.cosmos.nosql.model.DCosmosContainerHint;
import com.renritor.db.cosmos.nosql.model.DCosmosItem;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DCosmosSessionTest extends CosmosFixtureTest {

    @BeforeAll
    static void selectTheFixtureDatabase() throws DBException {
        fixture.dataSource.getDefaultContext().setDefaultCatalog(MONITOR, fixture.database(), null);
    }

    /**
     * Each result row holds one document in column 0. The row yields its id, or, when there is
     * none (as with SELECT VALUE), the wrapped "value" property.
     */
    private static List<Object> run(String query) throws DBException {
        List<Object> rows = new ArrayList<>();
        // Try-with-resources closes the statement even when execution or fetching throws.
        try (DBCStatement statement = fixture.session.prepareStatement(DBCStatementType.QUERY, query, false, false, false)) {
            statement.executeStatement();
            DBCResultSet resultSet = statement.openResultSet();
            while (resultSet.nextRow()) {
                var attribute = resultSet.getMeta().getAttributes().get(0);
                DCosmosItem item = (DCosmosItem) DCosmosDocumentValueHandler.INSTANCE.fetchValueObject(fixture.session, resultSet, attribute, 0);
                rows.add(item.getDocumentId() != null ? item.getDocumentId() : item.getDocumentProperty("value"));
            }
        }
        return rows;
    }

    @Test
    void runsSelectTypedInTheEditor() throws DBException {
        String db = fixture.databaseName;
        // Hint from the comment line; price above 10, sorted descending, gives ids 4 then 2 in the
        // fixture data.
        assertEquals(List.of("4", "2"), run("-- cosmos:db=" + db + " container=items\nSELECT * FROM c WHERE c.price > 10 ORDER BY c.price DESC"));
        // Lowercase keywords and the db.container form with an alias are accepted; category 'b'
        // gives ids 3 and 4.
        assertEquals(List.of("3", "4"), run("select c.id from " + db + ".items c where c.category = 'b' order by c.id"));
        // The bare container name resolves through the default database; the count arrives as the
        // Integer 5.
        assertEquals(List.of(5), run("SELECT VALUE COUNT(1) FROM items"));
        // A line break right after SELECT does not stop the FROM clause from being found.
        assertEquals(List.of("5"), run("SELECT\n* FROM " + db + ".items c WHERE c.price < 2"));
    }

    @Test
    void prepareStatementRefusesWhatItCannotRun() {
        String db = fixture.databaseName;
        // With no comment hint, no FROM clause and no container to resolve, preparation fails.
        assertTrue(assertThrows(DBCException.class, () -> run("SELECT 1")).getMessage().startsWith("Container hint is required."));
        // Unknown database and container names are reported by name.
        assertTrue(assertThrows(DBCException.class, () -> run("SELECT * FROM nowhere.items")).getMessage().contains("Database 'nowhere' not found"));
        assertTrue(assertThrows(DBCException.class, () -> run("SELECT * FROM " + db + ".missing")).getMessage().contains("Container 'missing' not found"));
        // Even with a valid hint, statements other than queries are refused; the single word
        // "delete" is enough to be classed as DELETE.
        assertTrue(assertThrows(DBCException.class, () -> run("-- cosmos:db=" + db + " container=items\nupdate c set c.price = 1"))
            .getMessage().contains("Unsupported query type: UPDATE"));
        assertTrue(assertThrows(DBCException.class, () -> run("-- cosmos:db=" + db + " container=items\ndelete"))
            .getMessage().contains("Unsupported query type: DELETE"));
    }

    @Test
    void containerHintComesFromACommentOrTheFromClause() {
        // The prefix and keys match case-insensitively, with spaces allowed around ':' and '=' and
        // after the last value.
        assertEquals(new DCosmosContainerHint("shop", "orders"), DCosmosContainerHint.parseComment("Cosmos : DB=shop container = orders "));
        // Both keys are required, and an extra trailing token also makes the whole comment fail.
        assertNull(DCosmosContainerHint.parseComment("cosmos:db=shop"));
        assertNull(DCosmosContainerHint.parseComment("cosmos:db=shop container=orders extra"));
        // With no default database, "shop.orders.x" takes its first two dotted parts as database
        // and container.
        assertEquals(new DCosmosContainerHint("shop", "orders"), DCosmosContainerHint.extractFromQuery(null, "select * FROM shop.orders.x"));
        // A bare container name needs the default database; without one, or without a FROM clause,
        // the result is null.
        assertEquals(new DCosmosContainerHint("main", "orders"), DCosmosContainerHint.extractFromQuery("main", "SELECT * FROM orders o"));
        assertNull(DCosmosContainerHint.extractFromQuery(null, "SELECT * FROM orders"));
        assertNull(DCosmosContainerHint.extractFromQuery("main", "SELECT 1"));
    }
}
