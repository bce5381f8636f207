/*
 * Works out which Cosmos database and container a query targets. It reads either a hint comment of
 * the form cosmos: db=X container=Y or the first FROM clause found in the query text, and each
 * factory returns null when it finds no usable pair.
 */
package com.renritor.db.cosmos.nosql.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record DCosmosContainerHint(String databaseId, String containerId) {
    private static final Pattern HINT = Pattern.compile(
        "^\\s*cosmos\\s*:\\s*db\\s*=\\s*([\\w-]+)\\s+container\\s*=\\s*([\\w-]+)\\s*$", Pattern.CASE_INSENSITIVE
    );

    private static final Pattern FROM = Pattern.compile(
        "(?i)\\bfrom\\s+([\\w-]+(?:\\s*\\.\\s*[\\w-]+)*)", Pattern.CASE_INSENSITIVE
    );

    public static DCosmosContainerHint parseComment(String hint) {
        var matcher = HINT.matcher(hint);
        if (matcher.matches()) {
            return new DCosmosContainerHint(
                    matcher.group(1),
                    matcher.group(2)
            );
        }
        return null;
    }

    public static DCosmosContainerHint extractFromQuery(String defaultDatabase, String query) {
        var matcher = FROM.matcher(query);
        if (matcher.find()) {
            var from = matcher.group(1);
            // A FROM of shop . orders splits into shop and orders, and a third part such as the x
            // in shop.orders.x is dropped; a lone name needs defaultDatabase or gives null.
            var parts = from.split("\\s*\\.\\s*");
            if (parts.length == 1 && defaultDatabase != null) {
                return new DCosmosContainerHint(
                        defaultDatabase,
                        parts[0]
                );
            } else if (parts.length >= 2) {
                return new DCosmosContainerHint(
                        parts[0],
                        parts[1]
                );
            }
        }
        return null;
    }
}
