/*
 * Acts as the factory for Cosmos data sources. It declares endpoint and key as the only connection
 * properties, opens a DCosmosNoSQLDataSource for a given container, and builds a display URL from
 * the configured server name.
 */
package com.renritor.db.cosmos.nosql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceProvider;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DCosmosDataSourceProvider extends AbstractDataSourceProvider<DCosmosNoSQLDataSource> {

    public DCosmosDataSourceProvider() {
        super(DCosmosNoSQLDataSource.class);
    }

    @Override
    public long getFeatures() {
        return 1L;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(
        DBRProgressMonitor monitor,
        DBPDriver driver,
        DBPDataSourceContainer dataSourceContainer,
        DBPConnectionConfiguration connectionInfo
    ) {
        // The endpoint and the key are the only values the connection settings ask for.
        return new DBPPropertyDescriptor[] {
            DCosmosProperties.Connection.ENDPOINT,
            DCosmosProperties.Connection.KEY
        };
    }

    @Override
    public DCosmosNoSQLDataSource openDataSource(
        DBRProgressMonitor monitor,
        DBPDataSourceContainer container
    ) throws DBException {
        // Connecting happens inside the data source constructor, so a failure there is thrown as a
        // DBException.
        return new DCosmosNoSQLDataSource(monitor, container);
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        // The server name serves as the account endpoint, and the key is never included in this
        // URL.
        return "AccountEndpoint=" + connectionInfo.getServerName();
    }
}
