// Stand-in for the object-storage client library: the retry policy of a request.
package oracle.cloudstorage.api.retry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import oracle.cloudstorage.api.http.Status;

/**
 * Which replies and exceptions a request is resent on, how often and how long. maxAttempts is
 * the number of attempts in all (1 = no retry). Retrying stops early when the next wait would
 * pass the elapsed-time limit. Replies with a status that is not listed are returned to the
 * caller; exceptions that are not listed end the request at once.
 */
public class DefaultRetry {

    private final Set<Status> statuses = EnumSet.noneOf(Status.class);
    private final List<Class<? extends Throwable>> exceptions = new ArrayList<>();
    private ExponentialBackoff delayProvider = new ExponentialBackoff(1, TimeUnit.SECONDS, 2.0, false);
    private int maxAttempts = 3;
    private long maxElapsedMillis = -1;

    public DefaultRetry() {
    }

    /** A policy that never retries. */
    public static DefaultRetry none() {
        DefaultRetry retry = new DefaultRetry();
        retry.setMaxAttempts(1);
        return retry;
    }

    public void setDelayProvider(ExponentialBackoff delayProvider) {
        this.delayProvider = delayProvider;
    }

    public void retryOn(Status... statuses) {
        this.statuses.addAll(Arrays.asList(statuses));
    }

    @SafeVarargs
    public final void retryOn(Class<? extends Throwable>... exceptions) {
        for (Class<? extends Throwable> c : exceptions) {
            this.exceptions.add(c);
        }
    }

    public void setMaxElapsedTime(long time, TimeUnit units) {
        this.maxElapsedMillis = units.toMillis(time);
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = Math.max(1, maxAttempts);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    /** The elapsed-time limit in milliseconds, negative for none. */
    public long getMaxElapsedMillis() {
        return maxElapsedMillis;
    }

    public long getDelayMillis(int failedAttempt) {
        return delayProvider.getDelayMillis(failedAttempt);
    }

    public boolean isRetryable(Status status) {
        return statuses.contains(status);
    }

    /** True if the exception or one of its causes is of a listed class. */
    public boolean isRetryable(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            for (Class<? extends Throwable> c : exceptions) {
                if (c.isInstance(t)) {
                    return true;
                }
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }
}
