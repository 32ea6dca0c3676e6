/*
 * Exponential backoff whose multiplier is the iteration number itself, with a floor of 1.
 * Iterations 0 and 1 both give 1 and iteration 3 gives 3; the default constructor starts from a
 * 5-second delay with base 1.0.
 */
package oracle.cloudstorage.ftm.internal;

import java.util.concurrent.TimeUnit;

import oracle.cloudstorage.api.retry.ExponentialBackoff;

public class FtmBackoffProvider extends ExponentialBackoff {

	public FtmBackoffProvider() {
		super(5, TimeUnit.SECONDS, 1.0, true);
	}

	public FtmBackoffProvider(long initialDelay, TimeUnit units, double base, boolean useAttempt) {
		super(initialDelay, units, base, useAttempt);
	}

	@Override
	protected long calculateMultiplier(int iteration) {
		long multiplier = 1L;
		if (iteration > 0) {
			multiplier = iteration;
		}
		return multiplier;
	}
}
