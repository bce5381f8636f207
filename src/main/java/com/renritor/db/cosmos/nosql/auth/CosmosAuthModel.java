/*
 * Key-based authentication for Cosmos connections, where the account key lives in the connection
 * configuration's auth properties under the KEY property name. loadCredentials reads that property
 * into a fresh credentials object, and saveCredentials writes it back under the same name.
 * initAuthentication copies the key into the connection properties and returns the credentials it
 * was given. Ending and refreshing authentication do nothing.
 */
package com.renritor.db.cosmos.nosql.auth;

import com.renritor.db.cosmos.nosql.DCosmosProperties;

import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CosmosAuthModel implements DBAAuthModel<CosmosAuthKeyCredentials> {
    public static final String ID = "cosmos-key";

    @Override
    public CosmosAuthKeyCredentials createCredentials() {
        return new CosmosAuthKeyCredentials();
    }

    /**
     * The data source argument is not read; the key comes only from the configuration.
     */
    public CosmosAuthKeyCredentials loadCredentials(
        @NotNull DBPDataSourceContainer dataSource,
        @NotNull DBPConnectionConfiguration configuration
    ) {
        String authKey = configuration.getAuthProperty(DCosmosProperties.Connection.KEY.getName());

        CosmosAuthKeyCredentials credentials = new CosmosAuthKeyCredentials();
        credentials.setKey(authKey);

        return credentials;
    }

    public void saveCredentials(
        @NotNull DBPDataSourceContainer dataSource,
        @NotNull DBPConnectionConfiguration configuration,
        @NotNull CosmosAuthKeyCredentials credentials
    ) {
        // Stores the key under the same property name loadCredentials reads, so a save followed by
        // a load returns the same key.
        configuration.setAuthProperty(DCosmosProperties.Connection.KEY.getName(), credentials.getKey());
    }

    public Object initAuthentication(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDataSource dataSource,
        @NotNull CosmosAuthKeyCredentials cosmosAuthKeyCredentials,
        @NotNull DBPConnectionConfiguration connectionConfiguration,
        @NotNull Properties connectionProperties
    ) throws DBException {
        // Passing true asks for secured properties, so the key is put into the connection
        // properties whenever the configuration holds one. The returned object is the credentials
        // argument itself.
        collectConnectionProperties(dataSource.getContainer(), cosmosAuthKeyCredentials, connectionConfiguration, connectionProperties, true);
        return cosmosAuthKeyCredentials;
    }

    public void endAuthentication(@NotNull DBPDataSourceContainer dataSource,
        @NotNull DBPConnectionConfiguration configuration, @NotNull Properties connectionProperties) {
        // no-op
    }

    public void refreshCredentials(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDataSourceContainer dataSource,
        @NotNull DBPConnectionConfiguration configuration,
        @NotNull CosmosAuthKeyCredentials credentials
    ) throws DBException {
        // no-op
    }

    /**
     * The key is taken from the configuration's auth properties, not from the credentials
     * argument, and is added under the literal name "key". This happens only when secured
     * properties are requested; initAuthentication always requests them. A missing key is not
     * added, so buildClient reports the missing credentials.
     */
    public void collectConnectionProperties(@NotNull DBPDataSourceContainer dataSourceContainer,
        @NotNull CosmosAuthKeyCredentials credentials, @NotNull DBPConnectionConfiguration configuration,
        @NotNull Properties properties, boolean collectSecuredProps) {
        String key = configuration.getAuthProperties().get(DCosmosProperties.Connection.KEY.getName());
        if (collectSecuredProps && key != null) {
            properties.put("key", key);
        }
    }

}
