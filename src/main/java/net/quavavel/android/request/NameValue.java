package net.quavavel.android.request;

/**
 * One field of the init request; NativePayBridge.c reads the pairs' fields.
 */
public class NameValue {

	final String name;
	final String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
