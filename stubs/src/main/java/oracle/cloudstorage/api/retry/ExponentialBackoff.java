// Stand-in for the object-storage client library: the delay provider of retries.
package oracle.cloudstorage.api.retry;

import java.util.concurrent.TimeUnit;

/**
 * Delay before a retry: initialDelay x calculateMultiplier(iteration), where the multiplier is
 * base^iteration unless a subclass changes it. With useAttempt the iteration is the number of
 * the attempt that just failed (1, 2, ...); without it, the number of retries done so far
 * (0, 1, ...).
 */
public class ExponentialBackoff {

    private final long initialDelayMillis;
    private final double base;
    private final boolean useAttempt;

    public ExponentialBackoff(long initialDelay, TimeUnit units, double base, boolean useAttempt) {
        this.initialDelayMillis = units.toMillis(initialDelay);
        this.base = base;
        this.useAttempt = useAttempt;
    }

    protected long calculateMultiplier(int iteration) {
        return (long) Math.pow(base, iteration);
    }

    /** Milliseconds to wait after the given failed attempt (1 = the first). */
    public long getDelayMillis(int failedAttempt) {
        int iteration = useAttempt ? failedAttempt : failedAttempt - 1;
        return initialDelayMillis * calculateMultiplier(iteration);
    }
}
