// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;

public class SQLUtils {

    /**
     * Matches a quoted string, which is skipped, or a single-line comment, whose text is group 1.
     */
    private static Matcher commentMatcher(SQLDialect dialect, String query) {
        List<String> markers = new ArrayList<>();
        for (String marker : dialect.getSingleLineComments()) {
            markers.add(Pattern.quote(marker));
        }
        return Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|(?:" + String.join("|", markers) + ")(.*)").matcher(query);
    }

    /**
     * The text of each single-line comment, without its marker, trimmed.
     */
    public static String[] extractComments(SQLDialect dialect, String query) {
        List<String> comments = new ArrayList<>();
        Matcher matcher = commentMatcher(dialect, query);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                comments.add(matcher.group(1).trim());
            }
        }
        return comments.toArray(new String[0]);
    }

    /**
     * The query without its single-line comments, trimmed.
     */
    public static String stripComments(SQLDialect dialect, String query) {
        // Block comments stay in this stub; DBeaver's stripComments removes them too.
        return commentMatcher(dialect, query)
            .replaceAll(match -> match.group(1) != null ? "" : Matcher.quoteReplacement(match.group()))
            .trim();
    }

    public static void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria) {
        dataSource.getSQLDialect().getQueryGenerator().appendConditionString(filter, dataSource, conditionTable, query, inlineCriteria);
    }

    public static void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, boolean subQuery, StringBuilder query) {
        dataSource.getSQLDialect().getQueryGenerator().appendOrderString(filter, dataSource, conditionTable, subQuery, query);
    }
}
