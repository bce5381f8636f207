/*
 * Unit tests that need no server, checking how DCosmosContainerProperties.fromProperties turns SDK
 * container properties into display strings. TTLs show as Off, Infinite, or seconds with a
 * breakdown; absent sections show as N/A or []; unique keys and composite and spatial indexes
 * appear as bracketed lists.
 */
package com.renritor.db.cosmos.nosql;

import static org.junit.jupiter.api.Assertions.*;

import com.azure.cosmos.models.CompositePath;
import com.azure.cosmos.models.CompositePathSortOrder;
import com.azure.cosmos.models.CosmosContainerProperties;
import com.azure.cosmos.models.IndexingPolicy;
import com.azure.cosmos.models.SpatialSpec;
import com.azure.cosmos.models.SpatialType;
import com.azure.cosmos.models.UniqueKey;
import com.azure.cosmos.models.UniqueKeyPolicy;

import java.util.List;

import org.junit.jupiter.api.Test;

class DCosmosContainerPropertiesTest {

    @Test
    void timeToLiveIsOffInfiniteOrBrokenDown() {
        var properties = new CosmosContainerProperties("c", "/pk");
        // A freshly built properties object has no default TTL, shown as Off.
        assertEquals("Off", DCosmosContainerProperties.fromProperties(properties).getDefaultTTL());
        properties.setDefaultTimeToLiveInSeconds(-1);
        // 90061 = 86400 + 3600 + 60 + 1, hence the breakdown "1d 1h 1m 1s".
        properties.setAnalyticalStoreTimeToLiveInSeconds(90061);
        var rendered = DCosmosContainerProperties.fromProperties(properties);
        // -1 is shown as Infinite.
        assertEquals("Infinite", rendered.getDefaultTTL());
        assertEquals("90061s (1d 1h 1m 1s)", rendered.getAnalyticalStoreTTL());
        properties.setDefaultTimeToLiveInSeconds(0);
        properties.setAnalyticalStoreTimeToLiveInSeconds(120);
        rendered = DCosmosContainerProperties.fromProperties(properties);
        // 0 is also Off, the same as an unset TTL.
        assertEquals("Off", rendered.getDefaultTTL());
        // 120 is exactly two minutes; zero units are left out, so it shows "2m" with no "0s".
        assertEquals("120s (2m)", rendered.getAnalyticalStoreTTL());
    }

    @Test
    void absentSectionsShowAsNotAvailableOrEmpty() {
        var rendered = DCosmosContainerProperties.fromProperties(new CosmosContainerProperties("c", "/pk"));
        assertEquals("N/A", rendered.getTimestamp());
        // Even a single partition key path is shown as a bracketed list.
        assertEquals("[/pk]", rendered.getPartitionKeyPaths());
        assertEquals("[]", rendered.getUniqueKeyPolicy());
        assertEquals("[]", rendered.getIndexingComposite());
        assertEquals("[]", rendered.getIndexingSpatial());
        assertEquals("N/A", rendered.getConflictResolutionPath());
        assertEquals("N/A", rendered.getConflictResolutionProcedure());
    }

    @Test
    void keysAndIndexesAreListed() {
        var properties = new CosmosContainerProperties("c", "/pk");
        properties.setUniqueKeyPolicy(new UniqueKeyPolicy().setUniqueKeys(List.of(new UniqueKey(List.of("/a", "/b")), new UniqueKey(List.of("/c")))));
        IndexingPolicy indexing = new IndexingPolicy();
        indexing.setCompositeIndexes(List.of(List.of(
            new CompositePath().setPath("/a").setOrder(CompositePathSortOrder.DESCENDING), new CompositePath().setPath("/b"))));
        SpatialSpec spatial = new SpatialSpec().setPath("/location/*").setSpatialTypes(List.of(SpatialType.POINT, SpatialType.POLYGON));
        indexing.setSpatialIndexes(List.of(spatial));
        properties.setIndexingPolicy(indexing);
        var rendered = DCosmosContainerProperties.fromProperties(properties);
        // Each unique key is parenthesized, with its paths comma-separated.
        assertEquals("[(/a, /b), (/c)]", rendered.getUniqueKeyPolicy());
        // A composite path without an explicit order is shown as ascending.
        assertEquals("[(/a descending, /b ascending)]", rendered.getIndexingComposite());
        // Spatial indexes show their path, then their types in the listed order.
        assertEquals("[/location/*: [Point, Polygon]]", rendered.getIndexingSpatial());
    }
}
