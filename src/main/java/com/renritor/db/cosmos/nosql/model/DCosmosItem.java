/*
 * Wraps one Cosmos item, held as a map from property name to value, as an editable document tied
 * to its data source and container. The id property acts as the document id, and the text form is
 * JSON. serializeDocument writes the map with the shared Gson instance, and updateDocument swaps
 * in a freshly parsed map and flags the document as modified.
 */
package com.renritor.db.cosmos.nosql.model;

import com.renritor.db.cosmos.nosql.DCosmosContainer;
import com.renritor.db.cosmos.nosql.DCosmosNoSQLDataSource;
import com.renritor.model.document.data.DBAbstractDocument;
import com.renritor.model.document.data.DBMapValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DCosmosItem extends DBAbstractDocument<DCosmosNoSQLDataSource, Map<String, Object>> implements DBDValueCloneable  {

    private static final String DOCUMENT_ID = "id";

    /**
     * Output is pretty-printed and keeps properties whose value is null, which Gson omits by
     * default; dates use an ISO-style UTC pattern.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        .serializeNulls()
        .create();

    private static final Type DOCUMENT_MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    private final DCosmosContainer container;

    public DCosmosItem(@NotNull DCosmosNoSQLDataSource dataSource, @NotNull DCosmosContainer container, Map<String, Object> rawValue) {
        super(dataSource, rawValue);
        this.container = container;
    }

    @Override
    public Object getDocumentId() {
        return this.rawValue.get(DOCUMENT_ID);
    }

    @Override
    public Object getDocumentProperty(String propertyId) {
        return this.rawValue.get(propertyId);
    }

    @Override
    public void serializeDocument(DBRProgressMonitor monitor, Writer writer) throws IOException, DBException {
        GSON.toJson(rawValue, writer);
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, Reader reader) throws IOException, DBException {
        // Parsing into a generic map makes Gson build nested maps, lists, strings, booleans and
        // doubles, so numbers read back as Double.
        rawValue = GSON.fromJson(reader, DOCUMENT_MAP_TYPE);
        markModified();
    }

    @NotNull
    @Override
    public DBDValueCloneable cloneValue(@NotNull DBRProgressMonitor monitor) throws DBCException {
        // The clone wraps the same map object as this item, so entry changes made through one show
        // in the other; copy below gives a separate top-level map.
        return new DCosmosItem(dataSource, container, rawValue);
    }

    @Override
    public String getDocumentContentType() {
        return "text/json";
    }

    public DCosmosItem copy() {
        return new DCosmosItem(
                dataSource,
                container,
                new LinkedHashMap<>(rawValue)
        );
    }

    @Override
    protected DBMapValue<DCosmosNoSQLDataSource> makeRawMap() {
        return new DBMapValue<>(dataSource, container, rawValue);
    }
}
