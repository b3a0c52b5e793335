package app.filters;

/**
 * Something that can be started and stopped.
 */
public interface Startable {

	/**
	 * Paired with stop, which ends what start began.
	 */
	void start();
	
	void stop();
	
}
