/*
 * Manages on-disk caching of network data. A lazily created singleton owns a NetDiskCache, a
 * four-thread pool for async writes and reads, and a list of TaskItem records that lets pending
 * reads be cancelled by tag or by key hash. The cache directory comes from NetConfig when one was
 * saved; otherwise it comes from the Context NetTool holds, so NetTool.init must have run before
 * the first getInstance. Reads post their result to the OkHttpUtils handler. cancelTask removes
 * matching items, and cancelAllTask replaces the pool and empties the list.
 */
package com.baidu.duer.net.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.config.NetConfig;
import com.baidu.duer.net.utils.ExceptionUtil;
import com.baidu.duer.net.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 描         述：缓存管理器
 */

public class NetCachManager {

    private static NetCachManager instance = null;
    private NetDiskCache diskCache = null;
    private String dirCachePath = null;
    /**
     * Copied from NetTool once, in the constructor, and passed to every disk read.
     */
    private Context mcontext = null;
    private ExecutorService executor;

    /**
     * The value -100 is written into a task's Message.arg1 when it is cancelled, so code holding
     * that Message can tell it was cancelled.
     */
    private static final int TASK_CANCEL_TAG = -100;//任务取消标识

    /**
     * CopyOnWriteArrayList lets cancelTask remove items while iterating: each loop runs over a
     * snapshot and never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<TaskItem> futureList;




    /**取消网络请求**/
    public class TaskItem{
        public String tag;
        public Future future;
        /**
         * Optional; when set, cancelTask marks it with TASK_CANCEL_TAG even if no future is
         * attached.
         */
        public Message message;
        /**
         * getSerial sets this to url_key.hashCode(); cancelTask(tag) searches with 0.
         */
        public int utag;
        public TaskItem(String tag, int utag){
            this.utag = utag;
            this.tag = tag;
        }

        public void setFuture(Future future) {
            this.future = future;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }


    public static NetCachManager getInstance(){
        // The outer check avoids the lock once created; the inner check stops a second instance
        // when two threads race past the first.
        if(instance==null){
            synchronized (NetCachManager.class){
                if(instance==null){
                    instance = new NetCachManager();
                }
            }
        }
        return instance;
    }

    private NetCachManager() {
        // Async puts and reads share these four threads, so at most four run at once and the rest
        // queue.
        executor = Executors.newFixedThreadPool(4);
        futureList = new CopyOnWriteArrayList<TaskItem>();
        mcontext = NetTool.getInstance().getContext();
        diskCache = new NetDiskCache();
        // A saved cache dir wins. Otherwise the app's external cache dir is used, or the
        // internal cache dir when external storage is unavailable.
        dirCachePath = NetConfig.getCacheDir();
        if(dirCachePath==null){
            dirCachePath = getDefaultCachDir();
        }
        diskCache.setCachDir(new File(dirCachePath));
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
    private String getDefaultCachDir(){
        File dir = NetTool.getInstance().getContext().getExternalCacheDir();
        if (dir == null) {
            dir = NetTool.getInstance().getContext().getCacheDir();
        }
        return dir.getPath();
    }

    /**
     * 设置缓存路径 二选一设置方式
     */
    public void setCachDir(String path){
        String sdPath = FileUtils.getSDRootPath();
        if (sdPath == null){
            NetConfig.putCacheDir(null);
        }
        // Only one separator is trimmed at each end: "/duer/cache/" becomes "duer/cache", then
        // absPath is the SD root followed by "duer/cache", while "//a" keeps one leading separator
        // as "/a".
        if (path.startsWith(File.separator)) {
            String new_path = path.substring(1, path.length());
            path = new_path;
        }
        if (path.endsWith(File.separator)) {
            String t_char = path.substring(0, path.length() - 1);
            path = t_char;
        }
        String absPath = sdPath + path;
        boolean isExist = FileUtils.isFileExist(absPath);
        // An existing directory is used directly; otherwise it is created. If creation fails, the
        // saved dir is cleared while diskCache keeps its previous directory, so the next
        // construction falls back to the default directory.
        if (isExist) {
            NetConfig.putCacheDir(absPath);
            diskCache.setCachDir(new File(absPath));
        } else {
            isExist = FileUtils.createSDDir(absPath);
            if (isExist) {
                NetConfig.putCacheDir(absPath);
                diskCache.setCachDir(new File(absPath));
            } else {
                NetConfig.putCacheDir(null);
            }
        }
    }



    /**
     * 存放serializable得object到disk
     */
    public  void putSerializable(String name, Serializable data){
        // Writes synchronously on the caller's thread; the asyn_ variants go through the pool
        // instead.
        diskCache.saveObject(data, name);
    }

    /**
     * 异步存放object到disk
     */
    public void asyn_putObject(String name, Object data){
        try {
            // A non-Serializable object fails this cast with ClassCastException, which is caught,
            // so nothing is stored and the error is logged only in debug mode.
            asyn_putSerializable(name, (Serializable)data);
        }catch(Exception e){
            if(NetTool.getInstance().isDebug()) {
                Log.e("Net_CachManager", ExceptionUtil.getExceptionMsg(e));
            }
        }
    }

    /**
     * 异步存放serializable得object到disk
     */
    public void asyn_putSerializable(final String name, final Serializable data){
        // Returns at once and records no TaskItem, so a put cannot be cancelled by tag; only
        // cancelAllTask's shutdownNow interrupts it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.saveObject(data,name);
            }
        });
    }


    /**
     * 异步存放string到disk
     */
    public void asyn_putString(final String name, final String data){
        asyn_putSerializable(name, data);
    }

    /**
     * 存放string到disk
     */
    public void putString(final String name, final String data){
        putSerializable(name,data);
    }


    /**
     * 异步根据url从disk获取object
     */
    public void getSerial(final String tag, final String url_key, final ReadCacheDataCallBack callBack){
        // Earlier reads with the same tag or the same key hash are cancelled before the new item
        // is created, so the newest read is the one that delivers, and the new item is never
        // matched by its own cancellation.
        cancelTask(tag, url_key.hashCode());
        final TaskItem item = new TaskItem(tag,url_key.hashCode());

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so the blocking disk read stays off the caller's thread.
                final Serializable data = diskCache.readObject(mcontext, url_key);
                // The callback runs through the OkHttpUtils handler. A null callback skips it, but
                // the read still happens.
                OkHttpUtils.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(callBack!=null){
                            callBack.returnCacheData(data);
                        }
                    }
                });
            }
        };
        // The future is attached before the item enters the list; cancelTask skips items without a
        // future. Finished items stay in the list until they are cancelled or cleared.
        item.setFuture(executor.submit(task));

        futureList.add(item);
    }

    public interface ReadCacheDataCallBack{
        public void returnCacheData(Object data);
    }


    /**
     * 同步根据url从disk获取object
     */
    public String getString(String url_key){
        // Reads synchronously, and the cast throws ClassCastException if the stored object is not
        // a String.
        return (String) diskCache.readObject(mcontext, url_key);
    }

    /**
     * 删除磁盘所有缓存
     */
    public void clear() {
        diskCache.clear();
    }


    /**
     * 根据tag取消一个请求任务
     */
    public void cancelTask(String tag){
        // Passing 0 as the hash also matches any item whose key hash happens to be 0.
        cancelTask(tag, 0);
    }

    /**
     * 根据tag和utag取消一个请求任务
     */
    public void cancelTask(String tag, int utag){
        if(futureList.size()>0)
            for (TaskItem task : futureList){
                // Either match is enough, so two different urls whose strings share a hashCode
                // cancel each other's reads.
                if(task.utag==utag || task.tag.equals(tag)) {
                    try {
                        if (task.message != null)
                            task.message.arg1 = TASK_CANCEL_TAG;
                        // The task is cancelled without waiting for a running read to finish.
                        if (task.future != null) {
                            // cancel(true) interrupts a read already running; the item is removed
                            // only when it had a future.
                            task.future.cancel(true);
                            futureList.remove(task);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    /**
     * 取消所有请求任务
     */
    public void cancelAllTask(){
        try {
            if (!executor.isShutdown()) {
                // shutdownNow interrupts running tasks, pending writes included, and drops queued
                // ones.
                executor.shutdownNow();
            }
            // A fresh pool is needed because a shut-down executor rejects new submissions, so
            // later gets and puts would fail without it.
            executor = Executors.newFixedThreadPool(4);
            // Cleared after the pool swap, so no item refers to a task from the old pool.
            futureList.clear();
        }catch (Exception e){
        }
    }

    /**
     * 设置wifi连接时缓存的生命周期
     */
    public void setCach_Wifi_Time(int millisecond){
        // Lifetime is in milliseconds and is stored on the disk cache, which applies it.
        diskCache.setCacheTime_Wifi(millisecond);
    }

    /**
     * 设置非wifi连接时缓存的生命周期
     */
    public void setCach_Other_Time(int millisecond){
        diskCache.setCacheTime_Other(millisecond);
    }



}
