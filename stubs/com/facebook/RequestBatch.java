// Stand-in for the Facebook SDK 3 class RequestBatch, used because the SDK is not served by any registry here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests run together by Request.executeBatchAsync: each request's callback, then every batch
 * callback, all on the main thread.
 */
public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(List<Request> requests) {
		this.requests = new ArrayList<Request>(requests);
	}

	public void addCallback(Callback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	List<Request> getRequests() {
		return requests;
	}

	List<Callback> getCallbacks() {
		return new ArrayList<Callback>(callbacks);
	}
}
