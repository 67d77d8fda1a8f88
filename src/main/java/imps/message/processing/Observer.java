/*
 * Callbacks that take a source Observable and an argument, kept apart for normal updates and for
 * errors.
 */
package imps.message.processing;

public interface Observer {

	public void update(Observable o, Object arg);
	
	public void updateError(Observable o, Object arg);
}
