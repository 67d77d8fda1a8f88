package imps.message.processing;

import java.util.Vector;

/**
 * Observable for J2ME, which has no java.util.Observable: hands notifications
 * and errors to the registered observers
 */
public class Observable {
	private Vector observers = new Vector();
	private boolean changed;

	public void addObserver(Observer observer) {
		observers.addElement(observer);
	}

	protected void setChanged() {
		changed = true;
	}

	public void notifyObservers(Object arg) {
		if (!changed) {
			return;
		}
		changed = false;
		for (int i = 0; i < observers.size(); i++) {
			((Observer) observers.elementAt(i)).update(this, arg);
		}
	}

	public void notifyErrorObservers(Object arg) {
		for (int i = 0; i < observers.size(); i++) {
			((Observer) observers.elementAt(i)).updateError(this, arg);
		}
	}
}
