/*
 * Runnable task base carrying an integer id: run notifies the optional listener, calls the
 * subclass's work, then notifies it again. If work throws, the finish callback is skipped.
 */
package com.brilavan.core.common.task;

/**
 * 工作者
 */
public abstract class Worker implements Runnable {
	public int id = 0;
	public WorkerListener listener;

	public void setID(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public abstract void work();

	@Override
	public void run() {
		if (listener != null) {
			listener.onWorkStart(this);
		}
		work();
		if (listener != null) {
			listener.onWorkFinished(this);
		}
	}

	public void setStatusListener(WorkerListener listener) {
		this.listener = listener;
	}
}
