/*
 * Wraps an Android Handler so that queued messages and posts do not keep this object strongly
 * reachable from the message queue. Every call forwards to a private static WeakHandler that holds
 * this object and an optional callback only through weak references. Each posted runnable lives in
 * a node of a doubly linked list headed by mRunnables, and the queue receives only a wrapper with
 * weak references to that node and runnable. The node is unlinked when the wrapper runs or when
 * removeCallbacks finds it, and all list changes go through one shared lock.
 */
package com.tencent.ai.tvs.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import qrom.component.log.QRomLog;

/**
 * 解决Handler引起的内存泄漏<br>
 * 非静态内部类持有外部类的引用，非静态内部类的实例处理完消息之前，这些实例都一直存在于消息队列中，直到消息被handle<br>
 * 这样就会导致这些非静态内部类的实例以及它们持有的外部类的引用一直存在不会被GC
 * 
 * 使用方法：
 *	在使用的地方使用privage static final SafeHandler mMyHandler = new MyHandler();
 *				private static class MyHandler extends SafeHandler{
 *					@Override
 *					public void handleMessage(Message msg) {
 *		 			}
 *		 		}
 */
public class SafeHandler{
	
	static private final String TAG = "SafeHandler";
	/**
	 * This is the object actually placed in the queue. It holds the runnable and its node only
	 * weakly, so a pending post keeps neither alive; the node's link from the list head is what
	 * keeps the runnable reachable.
	 */
	private static class RunnableWrapper implements Runnable{
		private final WeakReference<Runnable> runnableRef;
		private final WeakReference<LinkedRunnable> nodeRef;
		RunnableWrapper(WeakReference<Runnable> runnable, WeakReference<LinkedRunnable> node) {
			this.runnableRef = runnable;
			this.nodeRef = node;
		}
		
		@Override
		public void run() {
			// The runnable is read into a local before the node is unlinked. Once remove2 drops
			// the last strong path to the node, the runnable could otherwise be collected before
			// it runs. A null result means it was already collected, and nothing runs.
			Runnable runnable = runnableRef.get();
			LinkedRunnable node = nodeRef.get();
			QRomLog.i(TAG, "reference:" + node);
			if(null != node){
				node.remove2();
			}
			
			QRomLog.i(TAG, "runnable:" + runnable);
			if (null != runnable) {
				// 执行runnable
				runnable.run();
			} 
		}
	}

	/**
	 * 弱引用的Handler
	 *
	 */
	private static class WeakHandler extends Handler{
		
		/**
		 * These weak references let the SafeHandler be collected while messages still wait in the
		 * queue. The callback is weak too, so a callback that nothing else references can be
		 * collected; messages then fall through to SafeHandler.handleMessage.
		 */
		private final WeakReference<SafeHandler> handlerRef;
		private final WeakReference<Callback> callbackRef;

		public WeakHandler(WeakReference<SafeHandler>  ref){
			this.callbackRef = null;
			this.handlerRef = ref;
		}
		public WeakHandler(WeakReference<SafeHandler>  ref, WeakReference<Callback>  call) {
			this.callbackRef = call;
			this.handlerRef = ref;
		}
		public WeakHandler(WeakReference<SafeHandler>  ref, Looper looper, WeakReference<Callback> call) {
			super(looper);
			this.callbackRef = call;
			this.handlerRef = ref;
		}

		public WeakHandler(WeakReference<SafeHandler>  ref, Looper looper) {
			super(looper);
			this.callbackRef = null;
			this.handlerRef = ref;
		}

		/**
		 * 优先交给callback处理，否则交给SafeHandler处理
		 */
		@Override
		public void handleMessage(Message msg) {
			if (null != callbackRef) {
				// 当SafeHandler为WeakHandler创建时的callback存在时
				Callback callback = callbackRef.get();
				if (null != callback) {
					// callback存在时
					callback.handleMessage(msg);
					return;
				} 
			}

			if(null != handlerRef){
				// callback不存在时，交给SafeHandler处理
				SafeHandler handler = handlerRef.get();
				if (handler != null) {
					// handler存在时
					handler.handleMessage(msg);
				}
			}
		}
	}
	
	/**
	 * One list node. It holds its runnable strongly and owns the wrapper posted for it. All nodes
	 * of one SafeHandler share the same lock, and the head node carries a null runnable.
	 */
	private static class LinkedRunnable{
		private final Runnable runnable;
		private LinkedRunnable next;
		private LinkedRunnable prev;
		private final RunnableWrapper wrapper;
		private Lock lock;
		
		
		
		public LinkedRunnable(Lock l,Runnable runnable) {
			this.lock = l;

			this.runnable = runnable;
			this.wrapper = new RunnableWrapper(new WeakReference<Runnable>(runnable),
					new WeakReference<LinkedRunnable>(this));
		}

		/**
		 * 把lr插入到本节点的next位置
		 * @param lr
		 */
		public void insert(LinkedRunnable lr){
			// Links lr directly after this node. Calling it on the head keeps the list newest
			// first: head then A, and inserting B gives head, B, A.
			lock.lock();
			try{
				if(null != next){
					next.prev = lr;
				}
				
				lr.next = next;
				next = lr;
				lr.prev = this;
			}catch(Exception e){
				QRomLog.e(TAG,"LinkedReference insert Error!");
			}finally{
				lock.unlock();
			}
		}
		
		/**
		 * 删除第一个持有该runnable的结点
		 * @param runnable
		 */
		public RunnableWrapper removeRunnable(Runnable runnable) {
			// 遍历这个双向链表的所有结点
			lock.lock();
			try{
				// The scan starts after this node, so the head is never matched, and it compares
				// by identity. Only the first match, the most recently posted one, is unlinked; a
				// runnable posted twice needs two removeCallbacks calls. remove2 locks again while
				// the lock is held, which works because the lock is reentrant.
				for (LinkedRunnable p = next; null != p; p = p.next) {
					// 找到了相同的Runable
					if (p.runnable == runnable) {
						return p.remove2();
					}
				}
				return null;
			} catch(Exception e){
				QRomLog.e(TAG,"LinkedReference remove(runnable) Error!");
			}finally{
				lock.unlock();
			}
			return null;
		}
		
		/**
		 * Joins the neighbours and clears this node's own links, so a second call leaves the list
		 * unchanged. The wrapper is returned even when the node was not linked.
		 */
		public RunnableWrapper remove2() {
			lock.lock();
			try{
				if(null != prev){
					prev.next = next;
				}
				if(null != next){
					next.prev = prev;
				}
				
				prev = null;
				next = null;
			}catch(Exception e){
				QRomLog.e(TAG,"LinkedReference remove() Error!");
			}finally{
				lock.unlock();
			}
			return wrapper;
		}
		
	}
	private final WeakHandler mStaticHandler;
	private Lock mLock = new ReentrantLock();	//使用一个锁
	/**
	 * mLock must be declared above this line. Field initializers run in source order, and the head
	 * node would otherwise receive a null lock.
	 */
	private final LinkedRunnable mRunnables = new LinkedRunnable(mLock,null);	//镶有弱引用的双向链表，头部
	
	public SafeHandler() {
		mStaticHandler = new WeakHandler(new WeakReference<SafeHandler>(this));;
	}
	
	public SafeHandler(Handler.Callback callback) {
		mStaticHandler = new WeakHandler(new WeakReference<SafeHandler>(this), new WeakReference<Handler.Callback>(callback));
	}
	
	public SafeHandler(Looper looper) {
		mStaticHandler = new WeakHandler(new WeakReference<SafeHandler>(this), looper);
	}
	
	public SafeHandler(Looper looper, Handler.Callback callback) {
		mStaticHandler = new WeakHandler(new WeakReference<SafeHandler>(this), looper, new WeakReference<Handler.Callback>(callback));
	}
	
	public void handleMessage(Message msg) {
	}
	
	public final Message obtainMessage() {
		return mStaticHandler.obtainMessage();
	}
	
	public final Message obtainMessage(int what) {
		return mStaticHandler.obtainMessage(what);
	}
	
	public final Message obtainMessage(int what, Object obj) {
		return mStaticHandler.obtainMessage(what, obj);
	}
	
	public final Message obtainMessage(int what, int arg1, int arg2) {
		return mStaticHandler.obtainMessage(what, arg1, arg2);
	}
	
	public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		return mStaticHandler.obtainMessage(what, arg1, arg2, obj);
	}
	
	public final boolean post(Runnable r) {
		return mStaticHandler.post(getRunnable(r));
	}

	public final boolean postAtTime(Runnable r, long uptimeMillis) {
		return mStaticHandler.postAtTime(getRunnable(r), uptimeMillis);
	}
	
	public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
		return mStaticHandler.postAtTime(getRunnable(r), token, uptimeMillis);
	}
	
	public final boolean postDelayed(Runnable r, long delayMillis) {
		return mStaticHandler.postDelayed(getRunnable(r), delayMillis);
	}
	
	public final boolean postAtFrontOfQueue(Runnable r) {
		return mStaticHandler.postAtFrontOfQueue(getRunnable(r));
	}
	
	/**
	 * Creates the node that keeps r reachable and links it right after the head. It returns the
	 * wrapper, which goes into the queue in place of r.
	 */
	private RunnableWrapper getRunnable(Runnable r) {
		final LinkedRunnable node = new LinkedRunnable(mLock, r);
		mRunnables.insert(node);
		return node.wrapper;
	}
	
	/**
	 * The wrapper is what must leave the queue, since the queue never saw r itself. A runnable not
	 * found in the list, because it already ran or was never posted, leaves the queue untouched.
	 */
	public final void removeCallbacks(Runnable r) {
		final RunnableWrapper wrapper = mRunnables.removeRunnable(r);
		if (wrapper != null) {
			mStaticHandler.removeCallbacks(wrapper);
		}
	}
	
	public final void removeCallbacks(Runnable r, Object token) {
		final RunnableWrapper wrapper = mRunnables.removeRunnable(r);
		if (wrapper != null) {
			mStaticHandler.removeCallbacks(wrapper, token);
		}
	}
	
	public final boolean sendMessage(Message msg) {
		return mStaticHandler.sendMessage(msg);
	}
	
	public final boolean sendEmptyMessage(int what) {
		return mStaticHandler.sendEmptyMessage(what);
	}
	
	public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return mStaticHandler.sendEmptyMessageDelayed(what, delayMillis);
	}
	
	public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
		return mStaticHandler.sendEmptyMessageAtTime(what, uptimeMillis);
	}
	
	public final boolean sendMessageDelayed(Message msg, long delayMillis) {
		return mStaticHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return mStaticHandler.sendMessageAtTime(msg, uptimeMillis);
	}
	
	public final boolean sendMessageAtFrontOfQueue(Message msg) {
		return mStaticHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	public final void removeMessages(int what) {
		mStaticHandler.removeMessages(what);
	}
	
	public final void removeMessages(int what, Object object) {
		mStaticHandler.removeMessages(what, object);
	}
	
	/**
	 * Works on the handler directly; with a null token every node in mRunnables is unlinked too,
	 * otherwise cleared wrapped runnables stay linked until removeCallbacks.
	 */
	public final void removeCallbacksAndMessages(Object token) {
		mStaticHandler.removeCallbacksAndMessages(token);
		if (null == token) {
			mLock.lock();
			try {
				// Each remove2 on the first node re-links the head to the following node, so the
				// loop ends when the list is empty.
				while (null != mRunnables.next) {
					mRunnables.next.remove2();
				}
			} finally {
				mLock.unlock();
			}
		}
	}
	
	public final boolean hasMessages(int what) {
		return mStaticHandler.hasMessages(what);
	}
	
	public final boolean hasMessages(int what, Object object) {
		return mStaticHandler.hasMessages(what, object);
	}
	
	public final Looper getLooper() {
		return mStaticHandler.getLooper();
	}
}
