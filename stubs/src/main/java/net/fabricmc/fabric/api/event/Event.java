// Plain stand-in for Fabric API's Event (host stand-in, see README).
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/** Listeners of one kind; the invoker calls each of them in the order they registered. */
public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	/** invokerOf builds the invoker over the live list of listeners. */
	public Event(Function<List<T>, T> invokerOf) {
		this.invoker = invokerOf.apply(Collections.unmodifiableList(listeners));
	}

	public void register(T listener) {
		listeners.add(listener);
	}

	public T invoker() {
		return invoker;
	}

	/** Host side: the registered listeners, in order. */
	public List<T> listeners() {
		return Collections.unmodifiableList(listeners);
	}
}
