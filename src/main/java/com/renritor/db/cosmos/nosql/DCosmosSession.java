/*
 * Turns a query text into a Cosmos statement for this session. Comments are split off, the target
 * database and container are found, and the database prefix is removed from the FROM clause. Both
 * objects are then resolved through the data source, and a statement is built from the query's
 * leading command. A hint comment starting with "cosmos:" takes priority; only when none parses is
 * the query text itself read, with the default catalog's name as the fallback database. Only
 * SELECT queries produce a statement; any other command throws.
 */
package com.renritor.db.cosmos.nosql;

import com.renritor.db.cosmos.nosql.exec.DCosmosSelectStatement;
import com.renritor.db.cosmos.nosql.model.DCosmosContainerHint;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;

/**
 * The session is bound to one execution context, whose data source supplies the SQL dialect, the
 * client and the database tree used below.
 */
public class DCosmosSession extends AbstractSession {


    private final DCosmosNoSQLExecutionContext executionContext;

    public DCosmosSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, DCosmosNoSQLExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @NotNull
    @Override
    public DCosmosNoSQLExecutionContext getExecutionContext() {
        return executionContext;
    }

    public DCosmosNoSQLDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @Override
    public DBCStatement prepareStatement(DBCStatementType type, String originalQuery, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // Comments are extracted from the original text before stripping, so a hint comment is
        // still found even though the stripped query sent onward no longer contains it.
        var comments = SQLUtils.extractComments(getDataSource().getSQLDialect(), originalQuery);
        var query = SQLUtils.stripComments(getDataSource().getSQLDialect(), originalQuery);
        var defaultCatalog = getExecutionContext().getContextDefaults().getDefaultCatalog();
        var defaultDatabase = defaultCatalog != null ? defaultCatalog.getName() : null;
        // The lambda in or() means the query text is parsed only when no comment hint was found;
        // if neither source yields a hint, the user is told both ways to supply one.
        var dCosmosContainerHint = fromComments(comments)
            .or(() -> fromQuery(defaultDatabase, query))
            .orElseThrow(() -> new DBCException("""
                Container hint is required.
                Add a comment with container hint to the query like this: '-- cosmos:db=databaseId container=containerId';
                Or use fully qualified container name like this: 'select * from databaseId.containerId'
                """));

        // The database prefix is removed from the FROM clause, e.g. "select * from db1.c1" becomes
        // "select * from c1".
        var normalizedQuery = normalizeQuery(dCosmosContainerHint, query);

        // Any DBException raised while resolving the database, container or command is rewrapped
        // with the normalized query text, so the message shows the text that was actually
        // prepared.
        try {
            return prepareStatement0(type, dCosmosContainerHint, normalizedQuery, scrollable, updatable, returnGeneratedKeys);
        } catch (DBException e) {
            throw new DBCException("Error executing statement: " + normalizedQuery + ";\nError: " + e.getMessage(), e);
        }
    }

    /**
     * Only comments beginning with "cosmos:" are parsed; one that parseComment rejects with null
     * is skipped, and the first valid hint wins.
     */
    private static Optional<DCosmosContainerHint> fromComments(String[] comments) {
        return Arrays.stream(comments)
            .filter(comment -> comment.startsWith("cosmos:"))
            .map(DCosmosContainerHint::parseComment)
            .filter(Objects::nonNull)
            .findFirst();
    }

    private Optional<DCosmosContainerHint> fromQuery(String defaultDatabase, String query) {
        return Optional.ofNullable(DCosmosContainerHint.extractFromQuery(defaultDatabase, query));
    }

    /**
     * Example: with databaseId "db1", "SELECT * FROM db1 . c1" becomes "SELECT * FROM c1". FROM
     * matches in any case on a word boundary, the id is quoted so its characters match literally,
     * and only the first match is replaced. Text without that prefix is returned unchanged.
     */
    private String normalizeQuery(DCosmosContainerHint hint, String query) {
        return query.replaceFirst("(\\b(?i:from)\\s+)" + Pattern.quote(hint.databaseId()) + "\\s*\\.\\s*", "$1");
    }

    private DBCStatement prepareStatement0(DBCStatementType type, DCosmosContainerHint hint, String normalizedQuery, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBException {
        // The database is looked up first and then the container inside it; either lookup
        // returning null stops preparation with a not-found DBException.
        var dCosmosDatabase = getDataSource().getChild(getProgressMonitor(), hint.databaseId());
        if (dCosmosDatabase == null) {
            throw new DBException("Database '" + hint.databaseId() + "' not found");
        }
        var container = dCosmosDatabase.getChild(getProgressMonitor(), hint.containerId());
        if (container == null) {
            throw new DBException("Container '" + hint.containerId() + "' not found");
        }
        // The command is the text before the first whitespace (or the whole text), upper-cased with
        // a fixed locale so the result does not depend on the user's locale.
        var queryCommand = normalizedQuery.split("\\s+", 2)[0].toUpperCase(Locale.ENGLISH);

        // Example: "select * from c1" yields "SELECT" and a select statement, while "delete from
        // c1" yields "DELETE" and an unsupported-type error.
        return switch (queryCommand) {
            case "SELECT" -> new DCosmosSelectStatement(this, getDataSource(), container, normalizedQuery);
            default -> throw new DBCException("Unsupported query type: " + queryCommand);
        };
    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {

    }

}
