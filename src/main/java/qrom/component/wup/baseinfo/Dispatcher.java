/*
 * Owns one background HandlerThread and a DispatchWorker bound to its looper, both created on the
 * first getWorker call. The worker's constructor posts an InitTask. Its processor lists and
 * transport are therefore filled in later on that thread, not on the caller's thread.
 */
package qrom.component.wup.baseinfo;

import android.os.HandlerThread;
import android.os.Looper;

import qrom.component.wup.base.android.HandlerWorkRunner;
import qrom.component.wup.callback.CallbackPostProcessor;
import qrom.component.wup.dispatch.base.BaseDispatcher;
import qrom.component.wup.guid.GuidPreProcessor;
import qrom.component.wup.processor.ProcessorProvider;
import qrom.component.wup.request.RequestPreProcessor;
import qrom.component.wup.response.ResponsePostProcessor;
import qrom.component.wup.transport.DefaultTransport;

public class Dispatcher {
	private static Dispatcher instance;
	/**
	 * The second argument is the thread priority handed to HandlerThread.
	 */
	private HandlerThread workThread = new HandlerThread("WupDispatcher", -2);
	private DispatchWorker worker;
	
	public static BaseDispatcher getWorker() {
		if(instance==null) {
			synchronized(Dispatcher.class) {
				if(instance==null) {
					instance = new Dispatcher();
				}
			}
		}
		return instance.worker;
	}

	private Dispatcher() {
		// The thread must start first, because HandlerThread.getLooper returns null until the
		// thread is alive and otherwise waits until its looper is ready.
		this.workThread.start();
		this.worker = new DispatchWorker(this.workThread.getLooper());
	}

	static final class DispatchWorker extends BaseDispatcher {
		private ProcessorProvider processorProvider;

		public DispatchWorker(Looper looper) {
			super(new HandlerWorkRunner(looper));
			// Setup runs on the dispatcher thread.
			workRunner.postWork(new InitTask(this));
		}

		/**
		 * Fills the inherited lists in this order; the provider adds the third pre-processor and
		 * the first post-processor.
		 */
		protected final void initServices() {
			processorProvider = new ProcessorProvider(workRunner);
			preProcessors.add(new RequestPreProcessor());
			preProcessors.add(new GuidPreProcessor());
			preProcessors.add(processorProvider.getPreProcessor());
			postProcessors.add(processorProvider.getPostProcessor());
			postProcessors.add(new ResponsePostProcessor());
			postProcessors.add(new CallbackPostProcessor(workRunner));
		}

		protected final void initTransport() {
			transport = new DefaultTransport(workRunner);
		}
	}
}
