/*
 * Connects to a Cosmos account from an endpoint and key given as the first two arguments, then
 * acts as the host would. It prints the connection URL and product details, and walks each
 * database and container, printing every @Property value, the throughput, the row count and the
 * first three rows. It then runs each further argument as a query and prints each resulting
 * document as one-line JSON. Rows become values through fetch, display and handler, which resolve
 * the single attribute of a result set through the value handler provider. The data source is shut
 * down in finally, so it happens even when a step fails.
 */
package com.renritor.db.cosmos.nosql.example;

import com.renritor.db.cosmos.nosql.DCosmosContainer;
import com.renritor.db.cosmos.nosql.DCosmosDataSourceProvider;
import com.renritor.db.cosmos.nosql.DCosmosDatabase;
import com.renritor.db.cosmos.nosql.DCosmosNoSQLDataSource;
import com.renritor.db.cosmos.nosql.DCosmosValueHandlerProvider;
import com.renritor.db.cosmos.nosql.auth.CosmosAuthKeyCredentials;
import com.renritor.db.cosmos.nosql.auth.CosmosAuthModel;
import com.renritor.db.cosmos.nosql.model.DCosmosItem;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Does the host's part: connects with an endpoint and a key, walks the tree as the navigator and
 * the property view would, reads each container's first rows, and runs each SQL text given.
 * Usage: CosmosExample ENDPOINT KEY [SQL ...]
 */
public class CosmosExample {

    /**
     * args[0] is the endpoint and args[1] the account key; with fewer than two arguments the array
     * access throws before anything connects.
     */
    public static void main(String[] args) throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setServerName(args[0]);
        CosmosAuthModel authModel = new CosmosAuthModel();
        configuration.setAuthModel(authModel);
        // The container exists only to hand out this configuration; the lambda is its single
        // abstract method.
        DBPDataSourceContainer container = () -> configuration;
        // The key is stored through the auth model before the data source is opened, the same
        // order the test fixture's open() uses.
        CosmosAuthKeyCredentials credentials = authModel.createCredentials();
        credentials.setKey(args[1]);
        authModel.saveCredentials(container, configuration, credentials);

        DCosmosDataSourceProvider provider = new DCosmosDataSourceProvider();
        DBRProgressMonitor monitor = new VoidProgressMonitor();
        System.out.println("Connection URL: " + provider.getConnectionURL(null, configuration));
        // From here on the data source holds a connection, so everything after it sits inside the
        // try whose finally shuts it down.
        DCosmosNoSQLDataSource dataSource = provider.openDataSource(monitor, container);
        DBPDataSourceInfo info = dataSource.getInfo();
        System.out.println(info.getDatabaseProductName() + " " + info.getDatabaseVersion() + ", driver " + info.getDriverName()
            + " " + info.getDriverVersion() + ", catalog term " + info.getCatalogTerm() + ", dialect " + dataSource.getSQLDialect().getDialectName());

        // try-with-resources closes the session before the finally block runs, so the session is
        // gone before the data source shuts down.
        try (DBCSession session = dataSource.getDefaultContext().openSession(monitor, DBCExecutionPurpose.USER, "Example")) {
            // The receiver is called once per row and prints the UI display string of that row's
            // document.
            DBDDataReceiver showText = (s, resultSet) -> System.out.println("    row: " + display(dataSource, s, resultSet));
            for (var database : dataSource.getChildren(monitor)) {
                System.out.println("Database " + database.getName());
                // The casts assume each child is a DCosmosDatabase and each of its children a
                // DCosmosContainer; any other type throws ClassCastException.
                for (var child : ((DCosmosDatabase) database).getChildren(monitor)) {
                    DCosmosContainer cosmosContainer = (DCosmosContainer) child;
                    System.out.println("  Container " + cosmosContainer.getName());
                    // printProperties reflects over the @Property getters, so the properties and
                    // throughput objects print in the same form a property view would show.
                    printProperties(cosmosContainer.getProperties(monitor));
                    printProperties(cosmosContainer.getThroughput(monitor));
                    // A null filter counts every row; the fixture's five-item container gives 5.
                    System.out.println("    count: " + cosmosContainer.countData(null, session, null, 0));
                    // Reads from the first row (firstRow 0) and stops after at most three rows
                    // (maxRows 3), with no filter and flags and fetch size 0.
                    cosmosContainer.readData(null, session, showText, null, 0, 3, 0, 0);
                }
            }
            // Everything after the key is a query; with exactly two arguments the range is empty
            // and no query runs.
            for (String sql : Arrays.copyOfRange(args, 2, args.length)) {
                // Newlines are flattened so that each query echoes on one line.
                System.out.println("SQL: " + sql.replace('\n', ' '));
                // Each query gets its own statement, which this try closes whether it succeeds or
                // fails.
                try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, sql, false, false, false)) {
                    statement.executeStatement();
                    DBCResultSet resultSet = statement.openResultSet();
                    while (resultSet.nextRow()) {
                        // Each row's document is fetched, cast to DCosmosItem and serialized to
                        // JSON; runs of whitespace then collapse to single spaces, so a document
                        // prints on one line.
                        StringWriter json = new StringWriter();
                        ((DCosmosItem) fetch(dataSource, session, resultSet)).serializeDocument(monitor, json);
                        System.out.println("  " + json.toString().replaceAll("\\s+", " "));
                    }
                } catch (DBException e) {
                    // The catch sits inside the loop, so a failing query prints its message and
                    // the following queries still run.
                    System.out.println("  error: " + e.getMessage().trim().replace('\n', ' '));
                }
            }
        } finally {
            // shutdown runs even when a step above throws, after the session has already been
            // closed.
            dataSource.shutdown(monitor);
        }
    }

    /**
     * Document result sets expose one attribute, the whole document, so attribute 0 is the row's
     * value.
     */
    private static Object fetch(DCosmosNoSQLDataSource dataSource, DBCSession session, DBCResultSet resultSet) throws DBCException {
        DBSTypedObject attribute = resultSet.getMeta().getAttributes().get(0);
        return handler(dataSource, attribute).fetchValueObject(session, resultSet, attribute, 0);
    }

    /**
     * The value is fetched again through the same handler and rendered in UI format.
     */
    private static String display(DCosmosNoSQLDataSource dataSource, DBCSession session, DBCResultSet resultSet) throws DBCException {
        DBSTypedObject attribute = resultSet.getMeta().getAttributes().get(0);
        return handler(dataSource, attribute).getValueDisplayString(attribute, fetch(dataSource, session, resultSet), DBDDisplayFormat.UI);
    }

    /**
     * A new provider is created on each call, with null format settings.
     */
    private static DBDValueHandler handler(DCosmosNoSQLDataSource dataSource, DBSTypedObject attribute) {
        return new DCosmosValueHandlerProvider().getValueHandler(dataSource, null, attribute);
    }

    /**
     * Every @Property of the object in its order, as a property view shows them.
     */
    private static void printProperties(Object object) throws Exception {
        // getMethods returns only public methods, inherited ones included; sorting by order()
        // follows the property view, but getters with equal order keep the unspecified order
        // getMethods returned them in.
        Method[] getters = Arrays.stream(object.getClass().getMethods())
            .filter(method -> method.isAnnotationPresent(Property.class))
            .sorted(Comparator.comparingInt(method -> method.getAnnotation(Property.class).order()))
            .toArray(Method[]::new);
        for (Method getter : getters) {
            System.out.println("    " + getter.getAnnotation(Property.class).id() + ": " + getter.invoke(object));
        }
    }
}
