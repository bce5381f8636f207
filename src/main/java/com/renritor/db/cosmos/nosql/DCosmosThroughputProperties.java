/*
 * Immutable snapshot of Cosmos throughput settings, copied field by field from the SDK's
 * ThroughputProperties. The four values are exposed as viewable properties whose order attribute
 * fixes their display sequence: throughput, autoscale maximum, ETag, timestamp.
 */
package com.renritor.db.cosmos.nosql;

import com.azure.cosmos.models.ThroughputProperties;

import java.time.Instant;

import org.jkiss.dbeaver.model.meta.Property;

public class DCosmosThroughputProperties {

    /**
     * Shared placeholder instance: -1 in both throughput numbers, "N/A" as the ETag and the epoch
     * as the timestamp.
     */
    public static final DCosmosThroughputProperties UNKNOWN
        = new DCosmosThroughputProperties(-1, -1, "N/A", Instant.EPOCH);

    private final int throughput;
    private final int autoscaleMaxThroughput;
    private final String eTag;
    private final Instant timestamp;

    public DCosmosThroughputProperties(int throughput, int autoscaleMaxThroughput, String eTag, Instant timestamp) {
        this.throughput = throughput;
        this.autoscaleMaxThroughput = autoscaleMaxThroughput;
        this.eTag = eTag;
        this.timestamp = timestamp;
    }

    /**
     * The manual throughput value and the autoscale maximum come from separate SDK getters and are
     * stored exactly as returned, with no conversion.
     */
    public static DCosmosThroughputProperties fromProperties(ThroughputProperties properties) {
        return new DCosmosThroughputProperties(
            properties.getManualThroughput(),
            properties.getAutoscaleMaxThroughput(),
            properties.getETag(),
            properties.getTimestamp()
        );
    }

    @Property(id = "throughput", viewable = true, order = 1)
    public int getThroughput() {
        return throughput;
    }

    @Property(id = "autoscaleMaxThroughput", viewable = true, order = 2)
    public int getAutoscaleMaxThroughput() {
        return autoscaleMaxThroughput;
    }

    @Property(id = "etag", viewable = true, order = 3)
    public String getETag() {
        return eTag;
    }

    @Property(id = "timestamp", viewable = true, order = 4)
    public Instant getTimestamp() {
        return timestamp;
    }

}
