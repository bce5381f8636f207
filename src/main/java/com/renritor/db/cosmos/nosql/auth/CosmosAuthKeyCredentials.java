package com.renritor.db.cosmos.nosql.auth;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;

/**
 * The account key of a Cosmos connection.
 */
public class CosmosAuthKeyCredentials implements DBAAuthCredentials {
    /**
     * Null until setKey is called, and stored as given.
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
