/*
 * Converts values of Cosmos DB items for the data viewer by wrapping each row value as a
 * DCosmosItem bound to its data source and to the container that owns the attribute. Maps and
 * DBDValue objects are shown through their own toString, other values through default scalar
 * formatting, and content is declared as JSON. The owning container is found by unwrapping an
 * attribute binding to its entity attribute, and a type without a container parent is rejected
 * with a DBCException. Binding values into statements is not supported.
 */
package com.renritor.db.cosmos.nosql;

import com.renritor.db.cosmos.nosql.model.DCosmosItem;
import com.renritor.model.document.data.DBDocumentAttribute;

import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DCosmosDocumentValueHandler implements DBDValueHandlerComposite {

    /**
     * Shared instance; the handler has no fields, so one object can serve every attribute.
     */
    public static final DCosmosDocumentValueHandler INSTANCE = new DCosmosDocumentValueHandler();

    @Override
    public Class<Object> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Object.class;
    }

    @Override
    public String getValueContentType(@NotNull DBSTypedObject valueType) {
        return "text/json";
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Documents and nested maps print their own representation instead of going through scalar
        // formatting.
        if (value instanceof Map || value instanceof DBDValue) {
            return value.toString();
        }
        // Treat other types as scalar
        return DBValueFormatting.getDefaultValueDisplayString(value, format);
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // An existing item is returned unchanged unless copy is requested, in which case
        // item.copy() supplies a separate object.
        if (object instanceof DCosmosItem item) {
            return copy ? item.copy() : item;
        } else {
            // Any other object is turned into a map by ObjToMap and wrapped in a new item; the
            // cast of the session's data source throws ClassCastException for a session of another
            // kind.
            return new DCosmosItem((DCosmosNoSQLDataSource) session.getDataSource(), getContainer(type), ObjToMap.toMap(object));
        }
    }

    @NotNull
    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) throws DBCException {
        // A new value starts as an item with an empty Map.of() content, tied to the container of
        // the given type.
        return new DCosmosItem((DCosmosNoSQLDataSource) session.getDataSource(), getContainer(type), Map.of());
    }

    @Override
    public void releaseValueObject(Object object) {

    }

    @NotNull
    @Override
    public DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute) {
        // Whole documents get an empty operator array, while scalar attributes get the comparison
        // operators and IN.
        if (attribute.getDataKind() == DBPDataKind.DOCUMENT) {
            return new DBCLogicalOperator[0];
        }
        // For scalar attributes just list supported operators
        return new DBCLogicalOperator[]{
            DBCLogicalOperator.EQUALS,
            DBCLogicalOperator.NOT_EQUALS,
            DBCLogicalOperator.GREATER,
            DBCLogicalOperator.GREATER_EQUALS,
            DBCLogicalOperator.LESS,
            DBCLogicalOperator.LESS_EQUALS,
            DBCLogicalOperator.IN,
        };
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The value is read from attribute position 0 of the result set and passed to
        // getValueFromObject with copying and validation turned off.
        return getValueFromObject(session, type, resultSet.getAttributeValue(0), false, false);
    }

    @Override
    public void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, DBSTypedObject param, int index, Object value) throws DBCException {
        throw new DBCFeatureNotSupportedException("Document binding not supported");
    }

    /**
     * Finds the owning container: a DBDAttributeBinding is replaced by its entity attribute, which
     * must be a DBDocumentAttribute whose parent is a DCosmosContainer. For example, a binding for
     * an attribute of container orders yields orders, while a typed object that is neither a
     * binding nor a document attribute reaches the exception below.
     */
    private DCosmosContainer getContainer(DBSTypedObject type) throws DBCException {
        Object attrEntity = type instanceof DBDAttributeBinding binding ? binding.getEntityAttribute() : type;
        if (attrEntity instanceof DBDocumentAttribute<?> documentAttribute) {
            if (documentAttribute.getParentObject() instanceof DCosmosContainer container) {
                return container;
            }
        }
        throw new DBCException("Invalid attribute type: " + attrEntity);
    }
}
