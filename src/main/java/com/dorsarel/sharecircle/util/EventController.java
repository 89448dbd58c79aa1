/*
 * Dispatches enum events to registered EventHandlers. raiseEvent calls handle(args) on each
 * handler whose event equals the raised one, in the order they were added, and logs when none
 * matched. Handlers are removed one at a time or all at once for a given event.
 */
package com.dorsarel.sharecircle.util;

import com.briralix.fleetadsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventController {
	private List<EventHandler> mHandlerList;

	private String mTag = "EventController(default)";

	public EventController(String tag) {
		super();
		this.mTag = tag;
		this.mHandlerList = new ArrayList<EventHandler>();
	}

	public void addEventHandler(EventHandler eventHandler) {
		// Duplicates are allowed; a handler added twice runs twice for each event.
		this.mHandlerList.add(eventHandler);
		Logger.debug(mTag, eventHandler.mEvent + " added handler " + eventHandler);
	}

	public void removeEventHandler(EventHandler eventHandler) {
		// List.remove drops only the first matching occurrence.
		this.mHandlerList.remove(eventHandler);
		Logger.debug(mTag, eventHandler.mEvent + " removed handler " + eventHandler);
	}
	
	public void removeEventHandler(Enum event) {
	    Iterator<EventHandler> iterator = mHandlerList.iterator();
	    while (iterator.hasNext()) {
	    	if(event.equals(iterator.next().mEvent)){
	    		iterator.remove();
	    	}
	    }
		Logger.debug(mTag, " removed handle :" + event);
	}

	public void raiseEvent(Enum event, Object ... args) {
		boolean handled = false;
		// A handler must not add or remove handlers on this controller inside handle, because the
		// for-each iterator would throw ConcurrentModificationException.
		for (EventHandler handler : mHandlerList) {
			if (event.equals(handler.mEvent)) {
				handler.handle(args);
				Logger.debug(mTag, event + " handled by " + handler);
				handled = true;
			}
		}
		if (!handled) {
			Logger.debug(mTag, event + " didn't be handled");
		}
	}

}
