// Part of the stand-in for Jira: SAL transactions; with nothing to roll back, one at a time is all there is to do.
package jirastandin;

import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;

public final class InMemoryTransactionTemplate implements TransactionTemplate {

    @Override
    public synchronized <T> T execute(TransactionCallback<T> action) {
        return action.doInTransaction();
    }
}
