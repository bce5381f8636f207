// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

public class DBCStatistics {
    private String queryText;
    private long executeTime;
    private long rowsFetched;

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void addExecuteTime(long time) {
        executeTime += time;
    }

    public long getRowsFetched() {
        return rowsFetched;
    }

    public void addRowsFetched(long rows) {
        rowsFetched += rows;
    }
}
