/*
 * Runs the worker's two setup steps in order, services before transport, when the posted task
 * executes.
 */
package qrom.component.wup.baseinfo;

final class InitTask implements Runnable {

	InitTask(Dispatcher.DispatchWorker worker) {
		this.worker = worker;
	}

	@Override
	public final void run() {
		worker.initServices();
		worker.initTransport();
	}
	final Dispatcher.DispatchWorker worker;
}
