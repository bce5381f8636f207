// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * What the host asks of a plug-in's data source provider.
 */
public abstract class AbstractDataSourceProvider<T extends DBPDataSource> {
    private final Class<T> dataSourceType;

    protected AbstractDataSourceProvider(Class<T> dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public abstract long getFeatures();

    public abstract DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver,
        DBPDataSourceContainer dataSourceContainer, DBPConnectionConfiguration connectionInfo);

    public abstract T openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;

    public abstract String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo);
}
