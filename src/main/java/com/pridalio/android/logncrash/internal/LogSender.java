package com.pridalio.android.logncrash.internal;

/**
 * Transport returned by the connector factory. close() delays disposal, while dispose() releases
 * resources at once.
 */
public interface LogSender {

	/**
	 * Sends the event to the collector.
	 * 
	 * @param event
	 *            The NeloEvent to send.
	 * @param silently
	 *            if true, a failed send is not logged with the response code.
	 * @throws NeloException
	 *            when the collector does not answer 200, so the caller can send again.
	 */
	public void sendMessage(NeloEvent event, boolean silently) throws NeloException;

	/**
	 * Schedules dispose() to run after the timeout.
	 */
	public void close();

	/**
	 * Disconnects the transport and releases its timer.
	 */
	public void dispose();

	/**
	 * Tells whether the transport has a connection object set up.
	 * 
	 * @return true if a connection is set up; false otherwise.
	 */
	boolean isConnected();
}
