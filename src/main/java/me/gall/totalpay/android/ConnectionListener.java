/*
 * Three no-argument callbacks that implementers receive for connection events.
 */
package me.gall.totalpay.android;

interface ConnectionListener {

	void connected();

	void disconnected();

	void cancel();

}
