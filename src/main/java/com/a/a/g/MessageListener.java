package com.a.a.g;

/**
 * An interface for objects that wait to receive messages.
 */
public interface MessageListener {

}
