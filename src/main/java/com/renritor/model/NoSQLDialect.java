package com.renritor.model;

import org.jkiss.dbeaver.model.sql.SQLDialect;

/**
 * Base of the SQL dialect of a NoSQL data source.
 */
public abstract class NoSQLDialect implements SQLDialect {
}
