/*
 * Caches network results on disk, one file per request URL, either as Java-serialized objects or
 * as raw bytes, and treats a file as stale once its age passes a limit that depends on whether the
 * device is on Wi-Fi. The outer class decides freshness and does the stream I/O. The inner
 * DiskCacheManager maps a URL to a file, tracks total bytes, file count and last-use times, and
 * evicts the least recently used files when a limit is exceeded. setCachDir must run before any
 * save, read or existence check, because those calls go straight to the manager. The four save and
 * read methods are synchronized on the cache instance.
 */
package com.baidu.duer.net.cache;

import android.content.Context;
import android.util.Log;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.utils.CloseUtil;
import com.baidu.duer.net.utils.ExceptionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class NetDiskCache {
    /**
     * Freshness window on Wi-Fi, in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private int CATCHE_TIME_WIFI = 5 * 60 * 1000 ;
    /**
     * Freshness window on other networks: 1 * 60 * 60 * 1000 = 3600000 ms, which is one hour.
     */
    private int CATCHE_TIME_OTHER = 1 * 60 * 60 * 1000 ;

    /**
     * Byte budget for the cache directory: 50 * 1024 * 1024 = 52428800. It is read only when
     * setCachDir builds the manager.
     */
    private long MAX_SIZE = 50 * 1024 * 1024 ;
    /**
     * With Integer.MAX_VALUE, the int test curCacheCount + 1 > countLimit in put can never be
     * true, so only the size limit triggers eviction.
     */
    private int MAX_COUNT = Integer.MAX_VALUE;
    private DiskCacheManager diskCacheManager = null;

    public NetDiskCache() {
    }

    /**
     * 设置Wifi缓存时间
     * @param cacheTime Wifi缓存时间(单位：毫秒)
     */
    public void setCacheTime_Wifi(int cacheTime){
        this.CATCHE_TIME_WIFI = cacheTime;
    }

    /**
     * 设置非Wifi缓存时间
     * @param cacheTime 非Wifi缓存时间(单位：毫秒)
     */
    public void setCacheTime_Other(int cacheTime){
        this.CATCHE_TIME_OTHER = cacheTime;
    }

    /**
     * 设置本地缓存文件夹
     * @param cacheDir 缓存文件夹
     */
    public void setCachDir(File cacheDir) {
        // Each call replaces the manager with a new one that rescans the directory in the
        // background. The save, read and existence methods throw NullPointerException until this
        // has run.
        this.diskCacheManager = new DiskCacheManager(cacheDir, MAX_SIZE, MAX_COUNT);
    }

    /**
     * 使用IO流的方式将可序列化对象保存在文件中
     * 每个缓存对象对应一个cache file. key is hashCode.
     * @param saveObj 可序列化对象
     * @param requestUrl 请求链接
     */
    public synchronized void saveObject(Serializable saveObj, String requestUrl) {
        ObjectOutputStream objectOutStream = null;
        FileOutputStream fileOutStream = null;
        // The file name is requestUrl.hashCode(), so the same URL always maps to the same file and
        // a new save replaces the old one.
        File f = this.diskCacheManager.newFile(requestUrl);
        // Deleting first also takes the old entry out of the manager's totals and map. Because of
        // that, put below counts only the new file and cannot choose it for eviction.
        this.diskCacheManager.removeFile(f);
        try {
            fileOutStream = new FileOutputStream(f);
            objectOutStream = new ObjectOutputStream(fileOutStream);
            objectOutStream.writeObject(saveObj);
            objectOutStream.flush();
        } catch (Exception e) {
            if(NetTool.getInstance().isDebug()){
                Log.e("NET_NetDiskCache",ExceptionUtil.getExceptionMsg(e));
            }
        }finally {
            CloseUtil.close(objectOutStream);
            CloseUtil.close(fileOutStream);
            // This runs even when the write failed. It registers the file and stamps its
            // modification time with now, which restarts the freshness clock that
            // isCacheDataFailure checks.
            this.diskCacheManager.put(f);
        }
    }

    /**
     * 使用IO流从文件中读取请求链接对应的可序列化对象
     * @param mContext Context
     * @param reqUrl 请求链接
     * @return 对应的可序列化对象
     */
    public synchronized Serializable readObject(final Context mContext, String reqUrl) {
        Serializable readObj = null;
        File f = this.diskCacheManager.newFile(reqUrl);
        // A missing file returns null before the expiry check, because that check reports missing
        // files as not expired.
        if (!isExistDataCache(reqUrl)) {
            return null;
        }
        if (!isCacheDataFailure(mContext, reqUrl)) {
            FileInputStream fis = null;
            ObjectInputStream objectInputStream = null;
            try {
                fis = new FileInputStream(f);
                objectInputStream = new ObjectInputStream(fis);
                readObj = (Serializable)objectInputStream.readObject();
            } catch (FileNotFoundException fileNotFoundException){
                return null ;
            } catch (Exception e) {
                if(NetTool.getInstance().isDebug()){
                    Log.e("NET_NetDiskCache",ExceptionUtil.getExceptionMsg(e));
                }
                if (e instanceof InvalidClassException) {
                    this.diskCacheManager.removeFile(f);
                        /*序列化ID不一致类型转换异常删除文件  */
                }
            } finally {
                CloseUtil.close(fis);
                CloseUtil.close(objectInputStream);
            }
        } else {
            // An expired entry is deleted and null is returned, so the next read or
            // isExistDataCache for this URL finds nothing.
            this.diskCacheManager.removeFile(f);
        }
        return readObj;
    }

    /**
     * 通过IO流将字节数组保存到指定文件
     * @param bbuf 字节数组
     * @param url image url
     */
    public synchronized void saveBytes(byte[] bbuf, String url) {
        // This uses the same URL-to-file mapping as saveObject, so bytes and objects saved under
        // one URL overwrite each other.
        File fil = this.diskCacheManager.newFile(url);
        this.diskCacheManager.removeFile(fil);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fil);
            fos.write(bbuf);
            fos.flush();
        } catch (Exception e1) {
            if(NetTool.getInstance().isDebug()){
                Log.e("NET_NetDiskCache",ExceptionUtil.getExceptionMsg(e1));
            }
        } finally {
            CloseUtil.close(fos);
            // As in saveObject, the file is registered and its timestamp reset even if the write
            // failed.
            this.diskCacheManager.put(fil);
        }
    }

    /**
     * 将缓存保存的url下的文件读取成byte
     * @param context Context
     * @param url 本地文件路径
     * @return 返回文件的byte数组
     */
    public synchronized byte[] readBytes(Context context, String url) {
        byte[] data = null ;
        RandomAccessFile raf = null;
        File file = this.diskCacheManager.newFile(url) ;
        // Returns null when the file is missing, expired or unreadable. In the last two cases the
        // file is deleted.
        if (isExistDataCache(url)) {
            if (!isCacheDataFailure(context, url)) {
                try {
                    raf = new RandomAccessFile(file, "r");
                    data = new byte[(int) raf.length()] ;
                    raf.read(data);
                } catch (Exception e) {
                    if(NetTool.getInstance().isDebug()){
                        Log.e("NET_NetDiskCache",ExceptionUtil.getExceptionMsg(e));
                    }
                    data = null ;
                    // Unlike readObject, any read error here removes the file.
                    this.diskCacheManager.removeFile(file) ;
                }finally {
                    CloseUtil.close(raf);
                }
            } else {
                this.diskCacheManager.removeFile(file) ;
            }
        }
        return data ;
    }

    /**
     * 通过链接地址判断缓存文件是否存在
     * @param url 请求地址
     * @return 判断缓存文件是否存在
     */
    public boolean isExistDataCache(String url) {
        boolean exist = false;
        File f = this.diskCacheManager.newFile(url);
        if (f.exists()){
            exist = true;
        }
        return exist;
    }

    /**
     * 判断缓存的保存的时间是还能够使用
     * @param context Context
     * @param url 请求的链接
     * @return 缓存是否已过期
     */
    public boolean isCacheDataFailure(Context context, String url) {
        boolean failure = false;

        File file = this.diskCacheManager.newFile(url);
        // A missing file counts as not expired, so callers check existence separately.
        if (!file.exists()){
            return false;
        }
        // Age is measured from lastModified, which put sets to the save time. Example: a file
        // saved 400000 ms ago is expired on Wi-Fi (400000 > 300000) but still fresh elsewhere
        // (400000 < 3600000).
        long stime = System.currentTimeMillis() - file.lastModified();
        // The network type is checked at read time, so switching networks changes whether the same
        // file counts as fresh.
        if (NetCacheUtil.isWifi(context)) {
            failure = stime > CATCHE_TIME_WIFI ? true : false;
        } else {
            failure = stime > CATCHE_TIME_OTHER ? true : false;
        }

        return failure;
    }

    /**
     * 清空磁盘缓存
     */
    public synchronized void clear(){
        // Does nothing when setCachDir has not been called.
        if(this.diskCacheManager != null){
            this.diskCacheManager.clear();
        }
    }

    /**
     * 管理磁盘缓存的类
     */
    public class DiskCacheManager{
        /**
         * Directory holding one file per cached key, each named by the key's hash code.
         */
        protected File cacheDir;
        private final long sizeLimit;
        private final int countLimit;
        /**
         * Running byte and file totals, written by put and removeFile on caller threads and by the
         * startup scan on its own thread.
         */
        private final AtomicLong cacheSize;
        private final AtomicInteger cacheCount;
        /**
         * Last-use time per file, which is the basis for eviction. Single calls are synchronized
         * by the wrapper, and removeNext locks the map explicitly while iterating.
         */
        private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());

        private DiskCacheManager(File cacheDir, long sizeLimit, int countLimit){
            this.cacheDir = cacheDir;
            this.sizeLimit = sizeLimit;
            this.countLimit = countLimit;
            cacheSize = new AtomicLong();
            cacheCount = new AtomicInteger();
            // The scan runs asynchronously, so the totals read zero until it finishes.
            calculateCacheSizeAndCacheCount();
        }

        /**
         * 初始化时计算缓存大小和缓存的数量
         */
        private void calculateCacheSizeAndCacheCount() {
            // Only files directly inside cacheDir are counted. Each one is seeded with its
            // modification time, so files from earlier runs can be evicted.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    // If listFiles returns null, for example when the directory does not exist,
                    // the totals are left unchanged.
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += calculateSize(cachedFile);
                            count += 1;
                            lastUsageDates.put(cachedFile, cachedFile.lastModified());
                        }
                        cacheSize.set(size);
                        cacheCount.set(count);
                    }
                }
            }).start();
        }

        /**
         * 计算src文件的大小
         * @param src 源文件
         * @return 源文件的大小
         */
        private long calculateSize(File src){
            return src.length() ;
        }

        /**
         * 缓存根据文件的lastModified算是最旧的文件
         * @param file 检查的文件
         */
        private void put(File file) {
            // The first loop enforces the file-count limit by evicting the oldest entry on each
            // pass. The second loop makes room for this file's bytes.
            int curCacheCount = cacheCount.get();
            while (curCacheCount + 1 > countLimit) {
                long freedSize = removeNext();
                cacheSize.addAndGet(-freedSize);

                curCacheCount = cacheCount.addAndGet(-1);
            }
            cacheCount.addAndGet(1);

            long valueSize = calculateSize(file);
            long curCacheSize = cacheSize.get();
            // Evicts until the new file fits or nothing tracked remains. Example: with 52428700
            // bytes used and a 300-byte file, 52429000 > 52428800, so the oldest file is removed
            // and the test repeats.
            while (curCacheSize + valueSize > sizeLimit && !lastUsageDates.isEmpty()) {
                long freedSize = removeNext();
                curCacheSize = cacheSize.addAndGet(-freedSize);
            }
            cacheSize.addAndGet(valueSize);

            Long currentTime = System.currentTimeMillis();
            // Stamping now marks the file as most recently used and also restarts its freshness
            // period.
            file.setLastModified(currentTime);
            lastUsageDates.put(file, currentTime);
        }

        /**
         *
         * @param key image url
         * @return local cached image file
         */
        private File get(String key) {
            File file = newFile(key);
            return file;
        }

        /**
         * 移除File中lastUsageDate最小的文件
         * @return 它移除的文件的大小
         */
        private long removeNext() {
            // Finds the entry with the smallest last-use time by a linear scan. On ties the strict
            // comparison keeps the first one iterated.
            long size;
            if (lastUsageDates.isEmpty()) {
                size =  0;
            }else{
                Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
                File leastLongUsedFile = null;
                Long leastLongestUsage = null;
                // Iterating a synchronized map's views requires holding the map's own lock, or a
                // concurrent put could break the iteration.
                synchronized (lastUsageDates) {
                    for (Map.Entry<File, Long> entry : entries) {
                        if (leastLongUsedFile == null) {
                            leastLongUsedFile = entry.getKey();
                            leastLongestUsage = entry.getValue();
                        } else {
                            Long lastUsageDate = entry.getValue();
                            if (lastUsageDate < leastLongestUsage) {
                                leastLongestUsage = lastUsageDate;
                                leastLongUsedFile = entry.getKey();
                            }
                        }
                    }
                }
                size = calculateSize(leastLongUsedFile);
                // The map entry is dropped only when the file was actually deleted.
                if (leastLongUsedFile.delete()) {
                    lastUsageDates.remove(leastLongUsedFile);
                }
            }
            return size;
        }

        /**
         * 从缓存变量以及磁盘中清除键对应的图片文件
         * @param key image url
         * @return 是否删除成功
         */
        private boolean remove(String key) {
            File image = get(key);
            if (image.delete()) {
                lastUsageDates.remove(image);
                return true;
            }

            return false;
        }

        /**
         * 删除文件
         * @param imgFile File
         * @return Boolean
         */
        private boolean removeFile(File imgFile) {
            // Returns true when the file is already absent. The totals shrink only when the file
            // was tracked, so removing a never-registered file leaves them unchanged.
            if (imgFile.exists()) {
                long size = calculateSize(imgFile);
                if (imgFile.delete()) {
                    if (lastUsageDates.remove(imgFile) != null) {
                        cacheSize.addAndGet(-size);
                        cacheCount.addAndGet(-1);
                    }
                    return true;
                }
                return false;
            }

            return true;
        }

        /**
         * 创建文件
         * @param key image url
         * @return 对应的文件
         */
        private File newFile(String key) {
            // Keys with equal hashCode share one file. A negative hash gives a name starting with
            // a minus sign.
            return new File(cacheDir, "" + key.hashCode());
        }

        private void clear() {
            // Resets the tracking map and the byte total, then deletes every file directly inside
            // cacheDir.
            lastUsageDates.clear();
            cacheSize.set(0) ;
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
