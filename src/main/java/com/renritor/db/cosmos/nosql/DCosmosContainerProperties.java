/*
 * Builds an immutable snapshot of a container's settings, flattened into display strings.
 * fromProperties reads the SDK's container properties and turns the partition key, unique keys,
 * indexing, TTL and conflict resolution settings into text through static helpers, then passes the
 * results to the constructor. The getters expose each string as a viewable property, with order
 * numbers grouped in tens per section. Missing parts become "N/A" or "[]", and TTLs read as "Off"
 * or "Infinite" where they apply.
 */
package com.renritor.db.cosmos.nosql;

import com.azure.cosmos.models.ConflictResolutionPolicy;
import com.azure.cosmos.models.CosmosContainerProperties;
import com.azure.cosmos.models.ExcludedPath;
import com.azure.cosmos.models.IncludedPath;
import com.azure.cosmos.models.IndexingPolicy;
import com.azure.cosmos.models.PartitionKeyDefinition;
import com.azure.cosmos.models.UniqueKeyPolicy;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.meta.Property;

public final class DCosmosContainerProperties {

    // ---- Overview
    private final String id;
    private final String resourceId;
    private final String eTag;
    private final String timestamp;

    // ---- Partition key
    private final String partitionKeyKind;
    private final String partitionKeyVersion;
    private final String partitionKeyPaths;

    // ---- Unique key policy
    private final String uniqueKeyPolicy;

    // ---- Indexing policy
    private final String indexingMode;
    private final String indexingAutomatic;
    private final String indexingIncludedPaths;
    private final String indexingExcludedPaths;
    private final String indexingComposite;
    private final String indexingSpatial;

    // ---- TTL
    private final String defaultTTL;
    private final String analyticalStoreTTL;

    // ---- Conflict resolution
    private final String conflictResolutionMode;
    private final String conflictResolutionPath;
    private final String conflictResolutionProcedure;

    /**
     * Values arrive already formatted and are stored as given, with no null checks.
     */
    public DCosmosContainerProperties(
        String id,
        String resourceId,
        String eTag,
        String timestamp,
        String partitionKeyKind,
        String partitionKeyVersion,
        String partitionKeyPaths,
        String uniqueKeyPolicy,
        String indexingMode,
        String indexingAutomatic,
        String indexingIncludedPaths,
        String indexingExcludedPaths,
        String indexingComposite,
        String indexingSpatial,
        String defaultTTL,
        String analyticalStoreTTL,
        String conflictResolutionMode,
        String conflictResolutionPath,
        String conflictResolutionProcedure
    ) {
        this.id = id;
        this.resourceId = resourceId;
        this.eTag = eTag;
        this.timestamp = timestamp;
        this.partitionKeyKind = partitionKeyKind;
        this.partitionKeyVersion = partitionKeyVersion;
        this.partitionKeyPaths = partitionKeyPaths;
        this.uniqueKeyPolicy = uniqueKeyPolicy;
        this.indexingMode = indexingMode;
        this.indexingAutomatic = indexingAutomatic;
        this.indexingIncludedPaths = indexingIncludedPaths;
        this.indexingExcludedPaths = indexingExcludedPaths;
        this.indexingComposite = indexingComposite;
        this.indexingSpatial = indexingSpatial;
        this.defaultTTL = defaultTTL;
        this.analyticalStoreTTL = analyticalStoreTTL;
        this.conflictResolutionMode = conflictResolutionMode;
        this.conflictResolutionPath = conflictResolutionPath;
        this.conflictResolutionProcedure = conflictResolutionProcedure;
    }

    public static DCosmosContainerProperties fromProperties(CosmosContainerProperties props) {
        final String timestamp = fmtTimestamp(props.getTimestamp());

        // Each part below guards against a null policy object. For the partition key, kind and
        // version fall back to "N/A" and paths to "[]".
        PartitionKeyDefinition pk = props.getPartitionKeyDefinition();
        final String pkKind = safeToString(pk == null ? null : pk.getKind());
        final String pkVersion = safeToString(pk == null ? null : pk.getVersion());
        final String pkPaths = listToStr(pk == null ? null : pk.getPaths());

        UniqueKeyPolicy ukp = props.getUniqueKeyPolicy();
        final String uniqueKeys = formatUniqueKeys(ukp);

        IndexingPolicy ip = props.getIndexingPolicy();
        final String idxMode = safeToString(ip == null ? null : ip.getIndexingMode());
        // Gives three outcomes: a null policy or a null flag gives "N/A", otherwise "Yes" or "No".
        // The null check comes first, so unboxing the Boolean cannot fail.
        final String idxAuto = ip == null || ip.isAutomatic() == null ? "N/A" : ip.isAutomatic() ? "Yes" : "No";
        final String idxIncluded = formatIncludedPaths(ip);
        final String idxExcluded = formatExcludedPaths(ip);
        final String idxComposite = formatCompositeIndexes(ip);
        final String idxSpatial = formatSpatialIndexes(ip);

        final String ttlDefault = ttlToHuman(props.getDefaultTimeToLiveInSeconds());
        final String ttlAnalytical = ttlToHuman(props.getAnalyticalStoreTimeToLiveInSeconds());

        ConflictResolutionPolicy crp = props.getConflictResolutionPolicy();
        final String crMode = safeToString(crp == null ? null : crp.getMode());
        // nullToNA also turns an empty string into "N/A", unlike safeToString, which only handles
        // null.
        final String crPath = nullToNA(crp == null ? null : crp.getConflictResolutionPath());
        final String crProc = nullToNA(crp == null ? null : crp.getConflictResolutionProcedure());

        // All arguments are Strings, so their order must match the constructor's parameter order
        // exactly; a swap would still compile.
        return new DCosmosContainerProperties(
            props.getId(),
            props.getResourceId(),
            props.getETag(),
            timestamp,
            pkKind,
            pkVersion,
            pkPaths,
            uniqueKeys,
            idxMode,
            idxAuto,
            idxIncluded,
            idxExcluded,
            idxComposite,
            idxSpatial,
            ttlDefault,
            ttlAnalytical,
            crMode,
            crPath,
            crProc
        );
    }

    /**
     * The UTC zone is required because a formatter cannot format a bare Instant without one. With
     * a zero offset, the output ends in "Z".
     */
    private static String fmtTimestamp(Instant ts) {
        return ts == null ? "N/A" : DateTimeFormatter.ISO_OFFSET_DATE_TIME
            .withZone(ZoneOffset.UTC)
            .format(ts);
    }

    private static String safeToString(Object o) {
        // For enums such as the partition key kind or indexing mode, String.valueOf yields the
        // enum's string form.
        return o == null ? "N/A" : String.valueOf(o);
    }

    private static String nullToNA(String s) {
        return (s == null || s.isEmpty()) ? "N/A" : s;
    }

    /**
     * For example, ["/a", "/b"] becomes "[/a, /b]". Null and empty lists both give "[]".
     */
    private static String listToStr(List<String> list) {
        if (list == null || list.isEmpty()) return "[]";
        return list.stream().collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Input 90061 gives 1 day (86400), then 1 hour from the remainder 3661, then 1 minute and 1
     * second, so the result is "90061s (1d 1h 1m 1s)". For 3600, zero parts are skipped and trim
     * removes the trailing space, giving "3600s (1h)". A negative value other than -1, such as -5,
     * gives just "-5s".
     */
    private static String ttlToHuman(Integer seconds) {
        if (seconds == null) return "Off";
        if (seconds == -1) return "Infinite";
        if (seconds == 0) return "Off";
        long s = seconds.longValue();
        long d = s / 86400; s %= 86400;
        long h = s / 3600; s %= 3600;
        long m = s / 60; s %= 60;
        String pretty = (d > 0 ? d + "d " : "")
            + (h > 0 ? h + "h " : "")
            + (m > 0 ? m + "m " : "")
            + (s > 0 ? s + "s" : "");
        pretty = pretty.trim();
        return seconds + "s" + (pretty.isEmpty() ? "" : " (" + pretty + ")");
    }

    /**
     * Each unique key becomes a group of its paths in parentheses, so two keys give "[(/a, /b),
     * (/c)]". A key with no paths shows as "()".
     */
    private static String formatUniqueKeys(UniqueKeyPolicy ukp) {
        if (ukp == null || ukp.getUniqueKeys() == null || ukp.getUniqueKeys().isEmpty()) return "[]";
        return ukp.getUniqueKeys().stream()
            .map(uk -> {
                List<String> paths = uk.getPaths();
                String inside = (paths == null || paths.isEmpty()) ? "" : paths.stream().collect(Collectors.joining(", "));
                return "(" + inside + ")";
            })
            .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Null paths are dropped; if every path is null, the output is still "[]".
     */
    private static String formatIncludedPaths(IndexingPolicy ip) {
        if (ip == null || ip.getIncludedPaths() == null || ip.getIncludedPaths().isEmpty()) return "[]";
        return ip.getIncludedPaths().stream()
            .map(IncludedPath::getPath)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(", ", "[", "]"));
    }

    private static String formatExcludedPaths(IndexingPolicy ip) {
        if (ip == null || ip.getExcludedPaths() == null || ip.getExcludedPaths().isEmpty()) return "[]";
        return ip.getExcludedPaths().stream()
            .map(ExcludedPath::getPath)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Each composite index becomes a parenthesized list of "path order" entries. A missing order
     * leaves the path followed by a single space.
     */
    private static String formatCompositeIndexes(IndexingPolicy ip) {
        if (ip == null || ip.getCompositeIndexes() == null || ip.getCompositeIndexes().isEmpty()) return "[]";
        return ip.getCompositeIndexes().stream()
            .map(list -> list.stream()
                .map(cp -> cp.getPath() + " " + (cp.getOrder() == null ? "" : cp.getOrder()))
                .collect(Collectors.joining(", ", "(", ")")))
            .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Each spatial index renders as "path: [types]", with "N/A" for a missing path and "[]" for
     * missing types.
     */
    private static String formatSpatialIndexes(IndexingPolicy ip) {
        if (ip == null || ip.getSpatialIndexes() == null || ip.getSpatialIndexes().isEmpty()) return "[]";
        return ip.getSpatialIndexes().stream()
            .map(spec -> {
                String path = spec.getPath();
                String types = spec.getSpatialTypes() == null || spec.getSpatialTypes().isEmpty()
                    ? "[]"
                    : spec.getSpatialTypes().stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
                return (path == null ? "N/A" : path) + ": " + types;
            })
            .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * The ids are property keys that do not always match the getter names; the composite and
     * spatial ids add "Indexes". The order values leave gaps between sections: 1 to 4, then 10s,
     * 20, 30s, 40s and 50s.
     */
    @Property(id = "id", viewable = true, order = 1)
    public String getId() {
        return id;
    }

    @Property(id = "resourceId", viewable = true, order = 2)
    public String getResourceId() {
        return resourceId;
    }

    @Property(id = "eTag", viewable = true, order = 3)
    public String getETag() {
        return eTag;
    }

    @Property(id = "timestamp", viewable = true, order = 4)
    public String getTimestamp() {
        return timestamp;
    }

    @Property(id = "partitionKeyKind", viewable = true, order = 10)
    public String getPartitionKeyKind() {
        return partitionKeyKind;
    }

    @Property(id = "partitionKeyVersion", viewable = true, order = 11)
    public String getPartitionKeyVersion() {
        return partitionKeyVersion;
    }

    @Property(id = "partitionKeyPaths", viewable = true, order = 12)
    public String getPartitionKeyPaths() {
        return partitionKeyPaths;
    }

    @Property(id = "uniqueKeyPolicy", viewable = true, order = 20)
    public String getUniqueKeyPolicy() {
        return uniqueKeyPolicy;
    }

    @Property(id = "indexingMode", viewable = true, order = 30)
    public String getIndexingMode() {
        return indexingMode;
    }

    @Property(id = "indexingAutomatic", viewable = true, order = 31)
    public String getIndexingAutomatic() {
        return indexingAutomatic;
    }

    @Property(id = "indexingIncludedPaths", viewable = true, order = 32)
    public String getIndexingIncludedPaths() {
        return indexingIncludedPaths;
    }

    @Property(id = "indexingExcludedPaths", viewable = true, order = 33)
    public String getIndexingExcludedPaths() {
        return indexingExcludedPaths;
    }

    @Property(id = "indexingCompositeIndexes", viewable = true, order = 34)
    public String getIndexingComposite() {
        return indexingComposite;
    }

    @Property(id = "indexingSpatialIndexes", viewable = true, order = 35)
    public String getIndexingSpatial() {
        return indexingSpatial;
    }

    @Property(id = "defaultTTL", viewable = true, order = 40)
    public String getDefaultTTL() {
        return defaultTTL;
    }

    @Property(id = "analyticalStoreTTL", viewable = true, order = 41)
    public String getAnalyticalStoreTTL() {
        return analyticalStoreTTL;
    }

    @Property(id = "conflictResolutionMode", viewable = true, order = 50)
    public String getConflictResolutionMode() {
        return conflictResolutionMode;
    }

    @Property(id = "conflictResolutionPath", viewable = true, order = 51)
    public String getConflictResolutionPath() {
        return conflictResolutionPath;
    }

    @Property(id = "conflictResolutionProcedure", viewable = true, order = 52)
    public String getConflictResolutionProcedure() {
        return conflictResolutionProcedure;
    }

}
