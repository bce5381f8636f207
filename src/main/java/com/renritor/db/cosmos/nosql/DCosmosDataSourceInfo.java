/*
 * Supplies fixed identification for the data source: the product name, version 1.0.0 with an empty
 * product version string, and "Database" as the catalog term. There are no schema or procedure
 * terms. The driver version is read from the Cosmos SDK jar.
 */
package com.renritor.db.cosmos.nosql;

import com.azure.cosmos.CosmosClient;

import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.osgi.framework.Version;

public class DCosmosDataSourceInfo extends AbstractDataSourceInfo {

    @Override
    public String getDatabaseProductName() {
        return "CosmosDB";
    }

    @Override
    public String getDatabaseProductVersion() {
        return "";
    }

    @Override
    public Version getDatabaseVersion() {
        return new Version(1, 0, 0);
    }

    @Override
    public String getDriverName() {
        return "Azure CosmosDB";
    }

    @Override
    public String getDriverVersion() {
        // This can be null when the SDK jar's manifest has no Implementation-Version entry.
        return CosmosClient.class.getPackage().getImplementationVersion();
    }

    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        return "Database";
    }
}
