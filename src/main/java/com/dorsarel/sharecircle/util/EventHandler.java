/*
 * Base class for callbacks used by EventController. It binds one enum event, which the controller
 * compares to choose handlers, and a tag returned by toString for log lines.
 */
package com.dorsarel.sharecircle.util;

public abstract class EventHandler {
	private String mTag = "EventHandler(default)";
	/**
	 * Package-private so EventController can read it directly.
	 */
	Enum mEvent;

	protected EventHandler(Enum event, String tag) {
		this.mEvent = event;
		this.mTag = tag;
	}

	@Override
	public String toString() {
		return mTag;
	}

	public abstract void handle(Object... args);
}
