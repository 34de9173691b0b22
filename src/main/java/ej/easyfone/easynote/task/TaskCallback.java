/*
 * Receives a background task's progress as done-of-total counts, its errors and its completion.
 */
package ej.easyfone.easynote.task;

public interface TaskCallback {
	
	public void onFinish();
	
	public void onProgress(int readyNumber, int maxNumber);
	
	public void onError(Exception e);

}
