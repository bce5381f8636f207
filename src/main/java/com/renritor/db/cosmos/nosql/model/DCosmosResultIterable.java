/*
 * Turns the reactive stream of Cosmos query pages into a row-by-row cursor that the caller pulls
 * synchronously. subscribe hands the page Flux to a private subscriber that queues every page and
 * terminal signal in a blocking queue. nextRow walks the current page, takes the next queued page
 * when it runs out, and applies the statement's offset and limit. Each row exposes one attribute,
 * the whole item as a DCosmosItem. close and cancelBlock cancel the subscription, which also
 * queues a signal that frees a reader blocked on the queue.
 */
package com.renritor.db.cosmos.nosql.model;

import com.azure.cosmos.models.FeedResponse;
import com.renritor.db.cosmos.nosql.DCosmosSession;
import com.renritor.db.cosmos.nosql.ObjToMap;
import com.renritor.db.cosmos.nosql.exec.DCosmosBaseStatement;
import com.renritor.model.document.exec.DocumentResultSet;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSetSampleProvider;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import reactor.core.publisher.BaseSubscriber;
import reactor.core.publisher.Flux;

/**
 * Iterable to handle Cosmos DocDB query result
 */
public class DCosmosResultIterable extends DocumentResultSet<DCosmosSession, DCosmosBaseStatement> implements DBRBlockingObject, DBCResultSetSampleProvider {
    private static final Log log = Log.getLog(DCosmosResultIterable.class);
    private final PageCollector pageCollector = new PageCollector();
    /**
     * Offset rows are skipped before the first returned row, and a limit of zero or less means no
     * cap.
     */
    private final long offset;
    private final long limit;
    private List<Object> lastItems;
    /**
     * returnedItems counts rows handed out, for the limit check; processedItems counts every row
     * passed, skipped ones included, for the offset check.
     */
    private long returnedItems;
    private long processedItems;
    /**
     * Set once the collector's terminal signal is taken.
     */
    private boolean terminated;

    public DCosmosResultIterable(DCosmosBaseStatement statement) {
        super(statement);
        offset = statement.getOffset();
        limit = statement.getLimit();
    }

    /**
     * Only one subscription is allowed, and the progress block opened here is closed in close.
     */
    public synchronized void subscribe(Flux<FeedResponse<Object>> pages) {
        if (pageCollector.isSubscribed())
            throw new IllegalStateException("Already subscribed");
        statement.getSession().getProgressMonitor().startBlock(this, "Fetch result");
        pages.subscribe(pageCollector);
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        checkRowFetched();
        // Only index 0 exists; it yields the current item converted to a map and wrapped in a new
        // DCosmosItem on each call.
        var valueMap = lastItems.get(itemNumber);
        if (index == 0) {
            return createDocument(valueMap);
        } else {
            throw new DBCException("Index out of range (" + index + ")");
        }
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        checkRowFetched();
        // The whole item is the only available attribute
        return createDocument(lastItems.get(itemNumber));
    }

    @Override
    public boolean nextRow() throws DBCException {
        // With limit 10, the eleventh call returns false without touching the queue, even if more
        // pages are waiting.
        if (limit > 0 && returnedItems >= limit) {
            return false;
        }

        // An empty page has size 0, so -1 <= -1 holds and the recursion keeps fetching until it
        // reaches a page with rows or the end of the stream.
        if (lastItems == null || lastItems.size() - 1 <= itemNumber) {
            // fetch next page
            if (!fetchNextPage()) {
                return false;
            }
            // make next row
            return nextRow();
        } else {
            itemNumber++;
            processedItems++;
            // With offset 2, rows 1 and 2 are skipped and row 3 is the first one returned. Skipped
            // rows are passed over in this loop, which fetches the pages they use up.
            while (processedItems <= offset) {
                if (lastItems.size() - 1 > itemNumber) {
                    itemNumber++;
                    processedItems++;
                } else if (!fetchNextPage()) {
                    return false;
                }
            }
            returnedItems++;

            return true;
        }
    }

    @Override
    public void close() {
        statement.getSession().getProgressMonitor().endBlock();

        if (statement.getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleResultSetClose(this, itemNumber);
        }

        pageCollector.cancel();
    }

    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        pageCollector.cancel();
    }

    private boolean fetchNextPage() throws DBCException {
        // The collector is disposed before it queues its terminal signal (completion, error or
        // cancel), so only the taken signal ends the fetch. Nothing is queued after it, and
        // returning here avoids blocking in take().
        if (terminated) {
            return false;
        }

        Result poll = pageCollector.next();
        // Any non-page signal ends the fetch, so after an error has been thrown once, later calls
        // return false instead of waiting.
        terminated = !(poll instanceof PageResult);

        return switch (poll) {
            case PageResult(FeedResponse<Object> response) -> {
                lastItems = response.getResults();
                // Starting at -1 lets the caller's increment land on the page's first item.
                itemNumber = -1;
                yield true;
            }
            case ErrorResult(Throwable error) -> throw new DBCException("Error fetching next page", error);
            case Completed ignored -> false;
            case Canceled ignored -> false;
        };
    }

    @NotNull
    private Object createDocument(@NotNull Object valueMap) {
        return new DCosmosItem(getSession().getDataSource(), statement.getSourceEntity(), ObjToMap.toMap(valueMap));
    }

    /**
     * Reactor's BaseSubscriber requests unbounded demand by default, so pages are pushed as fast
     * as the query yields them and wait here until read.
     */
    private static final class PageCollector extends BaseSubscriber<FeedResponse<Object>> {
        private final BlockingQueue<Result> pages = new LinkedBlockingQueue<>();


        public DCosmosResultIterable.Result next() throws DBCException {
            try {
                return this.pages.take();
            } catch (InterruptedException e) {
                throw new DBCException("Interrupted while waiting for next page", e);
            }
        }

        public boolean isSubscribed() {
            // upstream() stays null until the subscription arrives.
            return upstream() != null;
        }

        @Override
        protected void hookOnNext(@NotNull FeedResponse<Object> value) {
            putResult(new PageResult(value));
        }

        @Override
        protected void hookOnComplete() {
            putResult(new Completed());
        }

        @Override
        protected void hookOnError(@NotNull Throwable throwable) {
            putResult(new ErrorResult(throwable));
        }

        @Override
        protected void hookOnCancel() {
            // Reactor calls this when cancel() takes effect, which is how close and cancelBlock
            // unblock a reader waiting in next().
            putResult(new Canceled());
        }

        private void putResult(DCosmosResultIterable.Result result) {
            try {
                // The queue is unbounded, so put does not wait on the reader; an interrupt here
                // only logs a warning.
                this.pages.put(result);
            } catch (InterruptedException e) {
                log.warn("Interrupted while putting result signal", e);
            }
        }
    }

    private sealed interface Result {}

    private record PageResult(FeedResponse<Object> response) implements Result {}

    private record ErrorResult(Throwable error) implements Result {}

    private record Completed() implements Result {}

    private record Canceled() implements Result {}
}
