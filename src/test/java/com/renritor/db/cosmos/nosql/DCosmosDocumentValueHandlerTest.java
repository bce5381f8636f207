/*
 * Exercises the document value handler singleton against the "items" container of the shared
 * fixture. The provider hands out this handler for a document attribute. The handler turns maps
 * and other values into items, which can be copied, cloned, replaced from JSON text and written
 * back out. Later tests check three more things: a value resolves only through an attribute whose
 * parent is a container, the filter operators depend on the data kind, and ObjToMap turns
 * arbitrary values into maps.
 */
package com.renritor.db.cosmos.nosql;

import static com.renritor.db.cosmos.nosql.CosmosFixture.MONITOR;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.db.cosmos.nosql.model.DCosmosItem;
import com.renritor.model.document.data.DBDocumentAttribute;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.junit.jupiter.api.Test;

class DCosmosDocumentValueHandlerTest extends CosmosFixtureTest {
    static final DCosmosDocumentValueHandler HANDLER = DCosmosDocumentValueHandler.INSTANCE;

    @Test
    void itemValuesAreCreatedCopiedClonedAndReplaced() throws Exception {
        // The attribute's parent is a container, which the handler accepts; the second test shows
        // that a database parent is refused.
        var attribute = new DBDocumentAttribute<>(fixture.container("items"));
        assertSame(HANDLER, new DCosmosValueHandlerProvider().getValueHandler(fixture.dataSource, null, attribute));
        // A typed object of STRING kind gets no handler at all, so the result is null rather than
        // a fallback.
        assertNull(new DCosmosValueHandlerProvider().getValueHandler(fixture.dataSource, null, () -> DBPDataKind.STRING));

        // A fresh value is an empty document and prints as "{}".
        assertEquals("{}", HANDLER.createNewValueObject(fixture.session, attribute).toString());
        // A plain map is wrapped into an item, and the item's document id is read from the map's
        // "id" key.
        DCosmosItem item = (DCosmosItem) HANDLER.getValueFromObject(fixture.session, attribute, Map.of("id", "9", "n", 1), false, false);
        assertEquals("9", item.getDocumentId());
        // An item passed in with copy false comes back as the very same object, not re-wrapped.
        assertSame(item, HANDLER.getValueFromObject(fixture.session, attribute, item, false, false));
        DCosmosItem copy = (DCosmosItem) HANDLER.getValueFromObject(fixture.session, attribute, item, true, false);
        assertNotSame(item.getRawValue(), copy.getRawValue());
        assertEquals(item.getRawValue(), copy.getRawValue());
        // cloneValue, unlike a copy, keeps the same raw value object.
        assertSame(item.getRawValue(), item.cloneValue(MONITOR).getRawValue());

        // Replaces the item's content from JSON text. This marks the item modified, while the
        // copy, which holds its own raw value, stays unmodified.
        item.updateDocument(MONITOR, new StringReader("{\"id\": \"9\", \"n\": 2, \"gone\": null}"));
        assertTrue(item.isModified());
        assertFalse(copy.isModified());
        assertEquals(2.0, item.getDocumentProperty("n"));
        StringWriter json = new StringWriter();
        item.serializeDocument(MONITOR, json);
        // Output is pretty-printed with two-space indents, keeps the key order id, n, gone, writes
        // n as 2.0 and keeps the explicit null.
        assertEquals("{\n  \"id\": \"9\",\n  \"n\": 2.0,\n  \"gone\": null\n}", json.toString());
        assertEquals(new BigDecimal(1), copy.getDocumentProperty("n"));

        // Binding a document into a statement parameter is refused outright.
        assertThrows(DBCFeatureNotSupportedException.class, () -> HANDLER.bindValueObject(fixture.session, null, attribute, 0, item));
    }

    @Test
    void valuesAreResolvedOnlyThroughAContainersDocumentAttribute() throws DBException {
        var attribute = new DBDocumentAttribute<>(fixture.container("items"));
        // A binding whose entity attribute is the container's document attribute; the handler
        // reaches the container through getEntityAttribute.
        DBDAttributeBinding binding = new DBDAttributeBinding() {
            public DBSTypedObject getEntityAttribute() {
                return attribute;
            }

            public DBPDataKind getDataKind() {
                return DBPDataKind.DOCUMENT;
            }
        };
        // A non-map value is wrapped under the key "value", so 5 becomes {value=5}.
        assertEquals("{value=5}", HANDLER.getValueFromObject(fixture.session, binding, 5, false, false).toString());
        // A bare DOCUMENT-kind object with no attribute behind it is rejected with an "Invalid
        // attribute type" message.
        DBCException error = assertThrows(DBCException.class, () -> HANDLER.createNewValueObject(fixture.session, () -> DBPDataKind.DOCUMENT));
        assertTrue(error.getMessage().startsWith("Invalid attribute type"));
        var otherParent = new DBDocumentAttribute<>(fixture.database());
        // A document attribute whose parent is the database, not a container, is rejected as well.
        assertThrows(DBCException.class, () -> HANDLER.createNewValueObject(fixture.session, otherParent));
    }

    @Test
    void operatorsAndDisplayDependOnTheKind() {
        // Documents offer no filter operators.
        assertEquals(0, HANDLER.getSupportedOperators(() -> DBPDataKind.DOCUMENT).length);
        // Numbers get exactly these seven comparisons in this order; IS_NULL and IS_NOT_NULL are
        // not among them.
        assertEquals(List.of(DBCLogicalOperator.EQUALS, DBCLogicalOperator.NOT_EQUALS, DBCLogicalOperator.GREATER,
                DBCLogicalOperator.GREATER_EQUALS, DBCLogicalOperator.LESS, DBCLogicalOperator.LESS_EQUALS, DBCLogicalOperator.IN),
            List.of(HANDLER.getSupportedOperators(() -> DBPDataKind.NUMERIC)));
        // The column may be null here; a map displays in its toString form and a number as its
        // digits.
        assertEquals("{a=1}", HANDLER.getValueDisplayString(null, Map.of("a", 1), DBDDisplayFormat.UI));
        assertEquals("7", HANDLER.getValueDisplayString(null, 7, DBDDisplayFormat.UI));
    }

    @Test
    void objToMapExpandsObjectsAndWrapsTheRest() {
        // Null becomes the string "null" under "value", not a null entry.
        assertEquals(Map.of("value", "null"), ObjToMap.toMap(null));
        // The long 12345678901234567 exceeds 2^53 (9007199254740992), so it only survives exactly
        // as a BigDecimal. Nested lists pass through unchanged.
        assertEquals(Map.of("a", new BigDecimal(12345678901234567L), "b", List.of("x")), ObjToMap.toMap(Map.of("a", 12345678901234567L, "b", List.of("x"))));
        // Non-object top-level values, such as a list here or a boolean below, are wrapped under
        // the single key "value".
        assertEquals(Map.of("value", List.of(1)), ObjToMap.toMap(List.of(1)));
        assertEquals(Map.of("value", true), ObjToMap.toMap(true));
    }
}
