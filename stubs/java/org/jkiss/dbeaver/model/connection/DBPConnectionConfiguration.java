// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.connection;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;

public class DBPConnectionConfiguration {
    private String serverName;
    private DBAAuthModel<?> authModel;
    private final Map<String, String> authProperties = new HashMap<>();

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @SuppressWarnings("unchecked")
    public <T extends DBAAuthCredentials> DBAAuthModel<T> getAuthModel() {
        return (DBAAuthModel<T>) authModel;
    }

    public void setAuthModel(DBAAuthModel<?> authModel) {
        this.authModel = authModel;
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public String getAuthProperty(String name) {
        return authProperties.get(name);
    }

    public void setAuthProperty(String name, String value) {
        authProperties.put(name, value);
    }
}
