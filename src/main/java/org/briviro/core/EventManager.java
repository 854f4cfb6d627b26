package org.briviro.core;

/**
 * Holds only the EventListener marker interface, which has no members.
 */
public final class EventManager {

	/**
	 * Something that receives input events.
	 */
	public interface EventListener {
	}
}
