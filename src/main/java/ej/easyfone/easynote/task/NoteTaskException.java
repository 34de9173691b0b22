/*
 * Exception carrying an integer type code; setType returns this, so it chains onto construction.
 */
package ej.easyfone.easynote.task;

public class NoteTaskException extends Exception {
	
	private int type;
	
	public int getType() {
		return type;
	}

	public NoteTaskException setType(int type) {
		this.type = type;
		return this;
	}

	public NoteTaskException(String message) {
		super(message);
	}
	
}
