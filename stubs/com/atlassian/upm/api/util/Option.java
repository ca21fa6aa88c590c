// Stand-in for the licence manager's Option: a value or none.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public final class Option<T> {

	private final T value;

	private Option(T value) {
		this.value = value;
	}

	public static <T> Option<T> some(T value) {
		// some(null) yields none here; the licence manager's Option rejects null.
		return new Option<>(value);
	}

	public static <T> Option<T> none() {
		return new Option<>(null);
	}

	public boolean isDefined() {
		return value != null;
	}

	public T get() {
		if (value == null) {
			throw new NoSuchElementException("none");
		}
		return value;
	}
}
