/*
 * Runs code on the Android main thread: runOnMainThread executes the runnable inline when the
 * caller is already on the main looper's thread and otherwise posts it through a shared
 * main-looper Handler, whose post returns false when the message cannot be queued.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtil {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private static final Executor threadPool = Executors.newCachedThreadPool();
	
	public static boolean isMainThread(){
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
	
	/**
	 * 通过handler，将接口调回主线程
	 * @param r
	 */
	public static boolean post(Runnable r){
		return mainHandler.post(r);
	}
	
	public static void runOnMainThread(Runnable r){
		if(isMainThread()){
			r.run();
		}else{
			post(r);
		}
	}
}
