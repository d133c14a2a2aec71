package app.core;

import java.io.IOException;

import okio.AsyncTimeout;
import okio.Buffer;
import okio.Source;
import okio.Timeout;

/**
 * Wraps a source so that reads and close are guarded by a timeout.
 */
public final class AsyncTimeoutSource implements Source {
	public final AsyncTimeout timeout;
	public final Source source;

	/**
	 * @param source the source to delegate to.
	 */
	public AsyncTimeoutSource(AsyncTimeout timeout, Source source) {
		this.timeout = timeout;
		this.source = source;
	}

	@Override
	public Timeout timeout()  {
		return this.timeout;
	}

	@Override
	public long read(Buffer sink, long byteCount) {
		try {
			// The timeout has to be entered before the delegate call so the read is covered by the
			// watchdog.
			timeout.enter();
			long result;
			try {
				try {
					// read() declares no IOException; this keeps the catch below legal.
					if (false) {
						throw (IOException) null;
					}
					result = source.read(sink, byteCount);
				} catch (IOException e) {
					// If the deadline passed during the failed read, the IOException becomes the
					// cause of the timeout exception. Otherwise it is rethrown unchanged.
					throw timeout.exit() ? timeout.access$newTimeoutException(e) : e;
				}
			} catch (Throwable e) {
				timeout.exit();
				throw e;
			}
			// A read that completes after the deadline still fails, with no cause, and its byte
			// count is discarded.
			if (timeout.exit()) throw timeout.access$newTimeoutException(null);
			return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void close() {
		try {
			timeout.enter();
			try {
				try {
					source.close();
				} catch (IOException e) {
					throw timeout.exit() ? timeout.access$newTimeoutException(e) : e;
				}
			} catch (Throwable e) {
				timeout.exit();
				throw e;
			}
			if (timeout.exit()) throw timeout.access$newTimeoutException(null);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public String toString() {
		return "AsyncTimeout.source(" + source + ')';
	}

	// Rethrows checked exceptions that the overridden methods do not declare.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
