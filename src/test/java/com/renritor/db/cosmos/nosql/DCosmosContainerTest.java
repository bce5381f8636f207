/*
 * Integration tests of DCosmosContainer against the fixture's database, shared by all tests in
 * this class. They cover validator-cached reads of properties and throughput, and reading and
 * counting with filters, ordering, firstRow and limits. They also cover the Cosmos SQL built from
 * a filter, paging across small fetch sizes, an error after the last page, and fetch size limits.
 * Expected ids follow from the five fixture items, traced in the comments below.
 */
package com.renritor.db.cosmos.nosql;

import static com.renritor.db.cosmos.nosql.CosmosFixture.MONITOR;
import static com.renritor.db.cosmos.nosql.CosmosFixture.condition;
import static com.renritor.db.cosmos.nosql.CosmosFixture.ids;
import static com.renritor.db.cosmos.nosql.CosmosFixture.order;
import static org.jkiss.dbeaver.model.exec.DBCLogicalOperator.*;
import static org.junit.jupiter.api.Assertions.*;

import com.azure.cosmos.models.ModelBridgeInternal;
import com.renritor.db.cosmos.nosql.exec.DCosmosSelectStatement;
import com.renritor.db.cosmos.nosql.model.DCosmosResultIterable;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;
import reactor.core.scheduler.Schedulers;

class DCosmosContainerTest extends CosmosFixtureTest {

    /**
     * Wraps the given constraints into a host filter.
     */
    private static DBDDataFilter filter(DBDAttributeConstraint... constraints) {
        return new DBDDataFilter(List.of(constraints));
    }

    @Test
    void readsPropertiesAndThroughputOnceThroughTheirValidators() throws DBException {
        DCosmosContainer items = fixture.container("items");
        var propertiesValidator = new DCosmosContainer.PropertiesValidator();
        var throughputValidator = new DCosmosContainer.ThroughputValidator();
        // Before the first read, neither value is cached.
        assertFalse(propertiesValidator.isPropertyCached(items, "properties"));
        assertFalse(throughputValidator.isPropertyCached(items, "throughput"));

        DCosmosContainerProperties properties = items.getProperties(MONITOR);
        assertEquals("items", properties.getId());
        assertEquals("[/category]", properties.getPartitionKeyPaths());
        assertEquals("3600s (1h)", properties.getDefaultTTL());
        assertTrue(properties.getTimestamp().endsWith("Z"));
        // The second call returns the same instance, and the validator now reports the value as
        // cached.
        assertSame(properties, items.getProperties(MONITOR));
        assertTrue(propertiesValidator.isPropertyCached(items, "properties"));

        assertEquals(500, items.getThroughput(MONITOR).getThroughput());
        assertTrue(throughputValidator.isPropertyCached(items, "throughput"));
        assertEquals(4000, fixture.container("auto").getThroughput(MONITOR).getAutoscaleMaxThroughput());
        // A container created locally that does not exist on the server gets UNKNOWN throughput,
        // and that result is cached as well.
        DCosmosContainer missing = new DCosmosContainer("missing", fixture.database(), fixture.dataSource);
        assertSame(DCosmosThroughputProperties.UNKNOWN, missing.getThroughput(MONITOR));
        assertTrue(throughputValidator.isPropertyCached(missing, "throughput"));
    }

    @Test
    void readsRowsWithFilterOrderingFirstRowAndLimit() throws DBException, IOException {
        // price > 4 keeps items 1(5), 2(12), 3(7) and 4(20); descending by price gives 4, 2, 3, 1.
        // firstRow 1 skips 4, and maxRows 2 leaves 2 and 3, fetched one per page.
        var rows = fixture.read(filter(condition("price", GREATER, 4), order("price", 1, true)), 1, 2, 1);
        assertEquals(List.of("2", "3"), ids(rows));
        var handler = DCosmosDocumentValueHandler.INSTANCE;
        // The display string is the document's map form, so fields appear as name=cherry.
        assertTrue(handler.getValueDisplayString(null, rows.get(1), DBDDisplayFormat.UI).contains("name=cherry"));
        StringWriter json = new StringWriter();
        rows.get(1).serializeDocument(MONITOR, json);
        // The serialized JSON puts a space after each colon.
        assertTrue(json.toString().contains("\"name\": \"cherry\""));
    }

    @Test
    void countsRowsWithTheSameFilter() throws DBException {
        DCosmosContainer items = fixture.container("items");
        // A null filter counts all five items; category "b" matches items 3 and 4.
        assertEquals(5, items.countData(null, fixture.session, null, 0));
        assertEquals(2, items.countData(null, fixture.session, filter(condition("category", EQUALS, "b")), 0));
    }

    @Test
    void filterConditionsAndOrderingBecomeCosmosSql() throws DBException {
        DCosmosContainer items = fixture.container("items");
        DBDDataFilter filter = filter(condition("stock", IS_NOT_NULL, null), condition("category", IN, List.of("b", "c")),
            order("category", 1, false), order("price", 2, true));
        // The receiver ignores rows; the returned statistics carry the generated query text and
        // the number of rows fetched.
        DBCStatistics statistics = items.readData(null, fixture.session, (s, r) -> { }, filter, 0, 0, 0, 0);
        // IS_NOT_NULL becomes != null, IN becomes a parenthesized list of quoted strings, and
        // orderings follow their positions, all on the alias c.
        assertEquals("SELECT * FROM c WHERE c.stock != null AND c.category IN ('b', 'c') ORDER BY c.category, c.price DESC", statistics.getQueryText());
        // Stock not null rules out item 1 (explicit null) and item 2 (no field); category b or c
        // leaves 3, 4 and 5.
        assertEquals(3, statistics.getRowsFetched());
        // Category ascending puts b before c; within b, price descending gives 4 (20) before 3
        // (7); then comes 5.
        assertEquals(List.of("4", "3", "5"), ids(fixture.read(filter, 0, 0, 0)));

        // IS_NULL matches only item 1, whose stock is stored as null, and not item 2, which lacks
        // the field.
        assertEquals(List.of("1"), ids(fixture.read(filter(condition("stock", IS_NULL, null)), 0, 0, 0)));
        assertEquals(List.of("2"), ids(fixture.read(filter(condition("name", EQUALS, "it")), 0, 0, 0)));
        // Only item 5 has price 1 or less.
        assertEquals(1, items.countData(null, fixture.session, filter(condition("price", LESS_EQUALS, 1)), 0));
    }

    @Test
    void pagesWithFirstRowAndLimitAcrossSmallPages() throws DBException {
        DBDDataFilter byId = filter(order("id", 1, false));
        // Over ids 1 to 5: firstRow 2 and maxRows 2 with one-item pages give 3 and 4. firstRow 3
        // with no limit gives 4 and 5. A limit of 10 over five rows returns all five.
        assertEquals(List.of("3", "4"), ids(fixture.read(byId, 2, 2, 1)));
        assertEquals(List.of("4", "5"), ids(fixture.read(byId, 3, 0, 2)));
        assertEquals(List.of("1", "2", "3", "4", "5"), ids(fixture.read(byId, 0, 10, 2)));
    }

    @Test
    void anErrorAfterTheLastPageReachesTheReader() throws DBException {
        // The error races the reader's next fetch: each run must end in it, never as a success.
        var statement = new DCosmosSelectStatement(fixture.session, fixture.dataSource, fixture.container("items"), "SELECT * FROM c");
        // A single one-item page, built through the SDK's internal bridge.
        var page = ModelBridgeInternal.<Object>createFeedResponse(List.of(Map.of("id", "1")), Map.of());
        // 20000 runs make the timing window likely to be hit at least once.
        for (int run = 0; run < 20000; run++) {
            var resultSet = new DCosmosResultIterable(statement);
            // The page and then an error are emitted on a parallel scheduler, so the error can
            // arrive while the reader is waiting for its next row.
            resultSet.subscribe(Flux.just(page).concatWith(Flux.error(new IllegalStateException())).subscribeOn(Schedulers.parallel()));
            // Draining the rows must end in DBCException in every run.
            assertThrows(DBCException.class, () -> { while (resultSet.nextRow()) { } });
        }
    }

    @Test
    void fetchSizeIsCheckedAndCapped() throws DBException {
        DCosmosContainer items = fixture.container("items");
        var statement = new DCosmosSelectStatement(fixture.session, fixture.dataSource, items, "SELECT * FROM c");
        // Negative sizes are rejected, 0 becomes 1000, values above 1000 are capped at 1000, and
        // 200 is kept.
        assertThrows(DBCException.class, () -> statement.setResultsFetchSize(-1));
        statement.setResultsFetchSize(0);
        assertEquals(1000, statement.getResultsFetchSize());
        statement.setResultsFetchSize(5000);
        assertEquals(1000, statement.getResultsFetchSize());
        statement.setResultsFetchSize(200);
        assertEquals(200, statement.getResultsFetchSize());
        // Through readData, the invalid size surfaces as a DBCException with the generic message.
        DBCException error = assertThrows(DBCException.class, () -> fixture.read(null, 0, 0, -1));
        assertEquals("Error reading table data", error.getMessage());
    }
}
