package netease.test;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the app's listener heard, in order: the parts' tests share it. */
public final class Events {
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

	public void add(String kind, int action, Object data) {
		queue.add(new Object[] {kind, action, data});
	}

	/** Waits for the next event, which must be of this kind and action, and returns its data. */
	public Object next(String kind, int action) throws InterruptedException {
		// Gives null after ten seconds with no event, failing the check below.
		Object[] e = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("no event", e);
		// One string compares kind and action together and shows both on a mismatch; the event is
		// consumed either way.
		assertEquals(kind + " " + action, e[0] + " " + e[1]);
		return e[2];
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> result(int action) throws InterruptedException {
		return (HashMap<String, Object>) next("complete", action);
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}
}
