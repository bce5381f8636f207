/*
 * Describes the Cosmos DB for NoSQL query dialect: its id and display name, a double dash as the
 * single-line comment marker, and a query generator that prefixes attributes with the container
 * alias.
 */
package com.renritor.db.cosmos.nosql;

import com.renritor.model.NoSQLDialect;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.sql.SQLQueryGenerator;

public class DCosmosSQLDialect extends NoSQLDialect {

    /**
     * Alias that DCosmosQueryGenerator puts before attribute names in generated filters and
     * ordering.
     */
    public static final String DEFAULT_CONTAINER_ALIAS = "c";

    @NotNull
    @Override
    public String getDialectId() {
        return "cosmos-nosql";
    }

    @NotNull
    @Override
    public String getDialectName() {
        return "Cosmos for NoSQL";
    }

    @NotNull
    @Override
    public String[] getSingleLineComments() {
        return new String[] {"--"};
    }

    @NotNull
    @Override
    public SQLQueryGenerator getQueryGenerator() {
        // Each call creates a new generator.
        return new DCosmosQueryGenerator();
    }
}
