package com.renritor.db.cosmos.nosql;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Gives each test class a fixture of its own.
 */
abstract class CosmosFixtureTest {
    /**
     * Static, shared by the tests of one class, and replaced for each class.
     */
    static CosmosFixture fixture;

    @BeforeAll
    static void openFixture() throws DBException {
        fixture = new CosmosFixture();
    }

    @AfterAll
    static void closeFixture() {
        // Also deletes that class's database.
        fixture.close();
    }
}
