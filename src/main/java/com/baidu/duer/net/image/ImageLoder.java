/*
 * Loads an image from a URL into an ImageView through a shared singleton. It checks a replaceable
 * ImageCache first and otherwise downloads the image with OkHttpUtils. The download callback
 * decodes the response body into a Bitmap scaled to the view's size, stores it in the cache when
 * asked, and shows it or a fallback resource. Requests are tagged with the ImageView's class
 * simple name, which is the tag cancel expects.
 */
package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.duer.net.image.cache.DoubleCache;
import com.baidu.duer.net.image.cache.ImageCache;
import com.baidu.duer.net.utils.CloseUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Image Loader
 */
public class ImageLoder {
    /**
     * Created on the first getInstance call. The second check inside the lock stops two threads
     * from each creating an instance.
     */
    public static ImageLoder instance = null ;
    /**
     * Default strategy; setImageCache replaces it for all later calls.
     */
    ImageCache imageCache = new DoubleCache() ;	//缓存策略
    public static ImageLoder getInstance(){
        if(instance == null){
            synchronized (ImageLoder.class) {
                if(instance == null){
                    instance = new ImageLoder() ;
                }
            }
        }
        return instance;
    }

    /**
     * 显示图片，先查找缓存，缓存没有则GET请求，获取图片后显示并缓存
     * @param imageView imageview
     * @param url link address
     * @param resId 失败默认图片
     * @param isCache 是否需要缓存
     */
    public void displayImage(final ImageView imageView,final String url, final int resId, final boolean isCache) {

        // A cache hit is shown at once and skips the network request.
        if (isCache) { //读取缓存
            Bitmap cacheBit = imageCache.get(url);
            if (cacheBit != null) {
                imageView.setImageBitmap(cacheBit);
                return;
            }
        }

        // The tag is the view's class simple name, for example "ImageView". cancel("ImageView")
        // therefore cancels every pending load into plain ImageViews.
        OkHttpUtils.getGetBuilder().url(url).tag(imageView.getClass().getSimpleName()).build().execute(new Callback() {
            @Override
            public Bitmap parseNetworkResponse(final Response response) {
                Bitmap bitmap = responseToStream(response, imageView, url);
                // A null decode result is not cached, so a failed decode is retried on the next
                // call.
                if(isCache && bitmap != null){
                    imageCache.put(url, bitmap); //设置缓存
                }
                return bitmap;
            }

            @Override
            public void onError(Call call, Exception e) {
                imageView.setImageResource(resId);
            }

            @Override
            public void onResponse(Object response) {
                // A null Bitmap from parseNetworkResponse ends up here and shows the fallback
                // resource.
                if (response == null) {
                    imageView.setImageResource(resId);
                } else {
                    Bitmap bit = (Bitmap) response;
                    if(bit != null){
                        imageView.setImageBitmap(bit);
                    } else {
                        imageView.setImageResource(resId);
                    }
                }
            }
        });
    }

    /**
     * 处理GET请求返回的流，生成Bitmap
     * @param response GET请求的响应
     * @param imageView 用于计算采样率的目标控件
     * @param url 图片链接，流无法重置时重新请求
     * @return 解码后的Bitmap，失败时为null
     */
    private Bitmap responseToStream(Response response, ImageView imageView, String url) {
        // Any exception while measuring, refetching or decoding leaves the result null, and the
        // callback turns that into the fallback image.
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = response.body().byteStream();
            // The stream is read once to get the image's dimensions and compute the sample size
            // against the view's size, so it must be rewound before the real decode.
            int imgSampleSize = ImageUtils.calculateInSampleSize(ImageUtils.getImageSize(inputStream), ImageUtils.getImageViewSize(imageView));
            try {
                inputStream.reset();
            } catch (IOException e) {
                // When the stream cannot be reset, a second synchronous GET fetches the image
                // again.
                inputStream = OkHttpUtils.getGetBuilder().url(url).build().execute().body().byteStream();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // An inSampleSize of 2 decodes at half width and half height, a quarter of the pixels;
            // 1 keeps full size.
            opts.inSampleSize = imgSampleSize;
            bitmap = BitmapFactory.decodeStream(inputStream,null,opts);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                CloseUtil.close(inputStream);
            }
        }

        return bitmap ;
    }

    /**
     * 设置加载策略
     * @param iamgeCache 缓存策略
     */
    public void setImageCache(ImageCache iamgeCache) {
        this.imageCache = iamgeCache;
    }

    /**
     * 设置图片缓存路径
     * @param dir 缓存目录
     */
    public void setCachDir(String dir) {
        // An empty path or unmounted external storage leaves the current setting unchanged. The
        // path is passed to ImageConfig only if the directory exists after mkdirs.
        if(TextUtils.isEmpty(dir)){
            return ;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return ;
        }
        File file = new File(dir);
        if (!file.exists()){
            file.mkdirs() ;
        }
        if (file.exists()){
            ImageConfig.putCacheDir(dir);
        }
    }

    /**
     * cancel
     * @param cancelTag 请求标记
     */
    public void cancel(String cancelTag) {
        // Cancels every request whose tag equals cancelTag, matching the tag set in displayImage.
        OkHttpUtils.getInstance().cancelTag(cancelTag);
    }

}
