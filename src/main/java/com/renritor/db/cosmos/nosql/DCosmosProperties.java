/*
 * Declares the connection settings for Cosmos DB as property descriptors in the Connection
 * category: an endpoint and a key, both typed as String.
 */
package com.renritor.db.cosmos.nosql;

import org.jkiss.dbeaver.model.impl.PropertyDescriptor;

public final class DCosmosProperties {

    public static final class Connection {

        private static final String PROP_CATEGORY_CONNECTION = "Connection";

        public static final PropertyDescriptor ENDPOINT = new PropertyDescriptor(
            PROP_CATEGORY_CONNECTION,
            "endpoint",
            "Cosmos endpoint",
            "Cosmos endpoint",
            String.class,
            true,
            null,
            null,
            true);

        public static final PropertyDescriptor KEY = new PropertyDescriptor(
            PROP_CATEGORY_CONNECTION,
            "key",
            "Cosmos key",
            "Cosmos key",
            String.class,
            true,
            null,
            null,
            true);
    }
}
