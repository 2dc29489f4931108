/*
 * Image helpers built on Universal Image Loader. setImageLoad initialises the shared ImageLoader,
 * and the getBitmap overloads and option builders choose how an image is decoded and shown. The
 * decode, scale, rotate and round methods do the bitmap math. All memory-cache helpers key entries
 * by URL plus the size from getImageSizeScaleTo, so they only agree while a view keeps the same
 * size and orientation. displayedImages records which URIs the rotate listeners have already faded
 * in, and running out of memory clears both the memory cache and that record.
 */
package com.sydera.freewifi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageUtils {
    private static final boolean SHOW_LOG = true;
    private static String TAG;
    /**
     * Processor that getRoundOption attaches, turning every decoded bitmap into a circle through
     * toRoundBitmap. It is assigned in the static block.
     */
    private static final BitmapProcessor ROUNDPROCESS;
    /**
     * URIs that the rotate listeners have already faded in. It is public and static, so every
     * listener and clearAllAnimation share one list across the app.
     */
    public static final List<String> displayedImages;

    public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect dstRect;
        // FIT keeps the source aspect and fills the target along the limiting side, so 400x200
        // into 100x100 gives a 100x50 rect. CROP always uses the full target.
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = ((float) srcWidth) / ((float) srcHeight);
            // Equal aspects take the else branch: 200x200 into 100x100 gives (int)(100 * 1.0) =
            // 100, a full 100x100 rect. Truncation can lose a fraction, e.g. 300x200 into 100x100
            // gives 100x66.
            if (srcAspect > ((float) dstWidth) / ((float) dstHeight)) {
                dstRect = new Rect(0, 0, dstWidth, (int) (((float) dstWidth) / srcAspect));
            } else {
                dstRect = new Rect(0, 0, (int) (((float) dstHeight) * srcAspect), dstHeight);
            }
        } else {
            dstRect = new Rect(0, 0, dstWidth, dstHeight);
        }
        return dstRect;
    }

    /**
     * FIT divides by the side that limits the fit, and CROP by the other side, so the decoded
     * image still covers the crop. For 400x200 into 100x100, FIT gives 400/100 = 4 and CROP gives
     * 200/100 = 2. This is integer division: a source smaller than the target gives 0, which
     * BitmapFactory treats as 1, and a zero target side throws ArithmeticException.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int sampleSize;
        if (scalingLogic == ScalingLogic.FIT) {
            if (((float) srcWidth) / ((float) srcHeight) > ((float) dstWidth) / ((float) dstHeight)) {
                sampleSize = srcWidth / dstWidth;
            } else {
                sampleSize = srcHeight / dstHeight;
            }
        } else if (((float) srcWidth) / ((float) srcHeight) > ((float) dstWidth) / ((float) dstHeight)) {
            sampleSize = srcHeight / dstHeight;
        } else {
            sampleSize = srcWidth / dstWidth;
        }
        return sampleSize;
    }

    public static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect;
        // For 400x200 cropped to 100x100 (aspect 1), the width is 200 and left is 100. That gives
        // rect (100,0,300,200), the centered part with the target aspect.
        if (scalingLogic == ScalingLogic.CROP) {
            float dstAspect = ((float) dstWidth) / ((float) dstHeight);
            if (((float) srcWidth) / ((float) srcHeight) > dstAspect) {
                int srcRectWidth = (int) (((float) srcHeight) * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                srcRect = new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // Taller source: 200x400 cropped to 100x100 keeps a height of 200 / 1.0 = 200 with
                // top (400 - 200) / 2 = 100, giving the rect (0,100,200,300).
                int srcRectHeight = (int) (((float) srcWidth) / dstAspect);
                int scrRectTop = (srcHeight - srcRectHeight) / 2;
                srcRect = new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
            }
        } else {
            // FIT reads the whole source; only the destination rect shrinks.
            srcRect = new Rect(0, 0, srcWidth, srcHeight);
        }
        return srcRect;
    }

    /**
     * Empties displayedImages, so the next completion of every URI in the rotate listeners fades
     * in again. getBitmap calls this on OutOfMemoryError.
     */
    public static void clearAllAnimation() {
        displayedImages.clear();
    }

    /**
     * Removes only the entry under the key for this view's current size. Entries for the same URL
     * stored under other sizes stay cached.
     */
    public static void clearCacheForKey(ImageView imageView, String imageURL) {
        ImageLoader.getInstance().getMemoryCache().remove(MemoryCacheUtils.generateKey(imageURL, getImageSizeScaleTo(imageView)));
    }

    /**
     * Drops every bitmap from the loader's memory cache; disc copies are untouched.
     */
    public static void clearImageMemCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * params carries the rotation in degrees, as getRotateOption passes it.
     */
    public static BitmapDisplayer createRotateBitmapDisplayer(int params, int duration) {
        return new RotateBitmapDisplayer(params, duration);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // With a 400x200 source, CROP to 100x100 draws source (100,0,300,200) into 100x100, while
        // FIT draws the whole source into 100x50. The unscaled bitmap is neither changed nor
        // recycled here, so the caller still owns it.
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        // The output takes dstRect's size, so FIT can return fewer pixels than requested in one
        // dimension.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the scaling instead of sampling the nearest pixel.
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Rotates portrait or square bitmaps by rotateDegree about their centre;
     * AnimateHorizontalDisplayListener calls it with -90. A degree of 0 leaves the matrix null, so
     * nothing turns and the cache is only written if createBitmap still returns a new object.
     */
    public static Bitmap decideHorizonRotate(Bitmap bitmap, int rotateDegree, String imageURL, ImageView imageView) {
        try {
            // Only portrait or square bitmaps are rotated; wider ones come back unchanged.
            if (bitmap.getHeight() >= bitmap.getWidth()) {
                Matrix tempMatrix = null;
                int tempX = 0;
                int tempY = 0;
                if (!(rotateDegree == 0 || bitmap == null)) {
                    tempMatrix = new Matrix();
                    // createBitmap sizes the result to the rotated bounds, so a 100x200 bitmap
                    // turned by -90 comes back 200x100.
                    tempMatrix.setRotate((float) rotateDegree, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
                }
                // With a null matrix and the full bounds, createBitmap may hand back the source
                // itself, which is why identity is checked below instead of assuming a copy.
                Bitmap retBMP = Bitmap.createBitmap(bitmap, tempX, tempY, bitmap.getWidth(), bitmap.getHeight(), tempMatrix, true);
                // Only when a new bitmap was made is the unrotated source stored under the key for
                // this view and URL. Callers that then put the rotated result under the same key
                // replace it.
                if (bitmap != retBMP) {
                    putMemCache(bitmap, imageView, imageURL);
                    bitmap = retBMP;
                }
            }
        } catch (Throwable e) {
            // Any failure, including OutOfMemoryError from createBitmap, returns the original
            // bitmap.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Landscape counterpart of decideHorizonRotate; AnimateFirstRotateDisplayListener calls it
     * with 90, so a 200x100 image comes back 100x200 and a portrait image is returned as is. When
     * a new bitmap is made, the unrotated source goes to the memory cache under this view's key.
     * Any Throwable returns the input.
     */
    public static Bitmap decideRotate(Bitmap bitmap, int rotateDegree, String imageURL, ImageView imageView) {
        try {
            // Only landscape or square bitmaps are rotated; taller ones come back unchanged.
            if (bitmap.getHeight() <= bitmap.getWidth()) {
                Matrix tempMatrix = null;
                int tempX = 0;
                int tempY = 0;
                if (!(rotateDegree == 0 || bitmap == null)) {
                    tempMatrix = new Matrix();
                    tempMatrix.setRotate((float) rotateDegree, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
                }
                Bitmap retBMP = Bitmap.createBitmap(bitmap, tempX, tempY, bitmap.getWidth(), bitmap.getHeight(), tempMatrix, true);
                if (bitmap != retBMP) {
                    putMemCache(bitmap, imageView, imageURL);
                    bitmap = retBMP;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Two passes, as in the two overloads below. The first reads only the bounds into
     * outWidth/outHeight without allocating pixels. The flag must be cleared before the second
     * pass, because with it set the decoder returns no bitmap.
     */
    public static Bitmap decodeFile(String pathName, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        // The sample size comes from the real bounds, so the second decode allocates far fewer
        // pixels: a 4000x3000 file with sample 4 decodes to about 1000x750.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap decodeFile(byte[] data, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        // The same two passes over a byte array. The array is read twice and must hold the whole
        // encoded image.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        // The same two passes for a drawable resource id.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static void deleteImage(String imageURL) {
        // getDiscCache().get gives the file where this URL is, or would be, cached on disc.
        File imageFile = ImageLoader.getInstance().getDiscCache().get(imageURL);
        // After deletion, hasImageCache reports false for this URL.
        if (imageFile.exists()) {
            // The memory copy is not removed, so hasMemCache can still report true and getBitmap
            // will still choose the short fade.
            imageFile.delete();
        }
    }

    /**
     * Shortcut with no layout params for the three-argument overload.
     */
    public static void getBitmap(String imageURL, ImageView imageView) {
        getBitmap(imageURL, imageView, null);
    }

    public static void getBitmap(String imageURL, ImageView imageView, ViewGroup.LayoutParams params) {
        try {
            // Params are applied only when the view has none, so an existing layout is never
            // replaced.
            if (imageView.getLayoutParams() == null && params != null) {
                imageView.setLayoutParams(params);
            }
            // Images already on disk or in memory fade in over 300 ms; others fade in over 800 ms.
            if (hasImageCache(imageURL) || hasMemCache(imageView, imageURL)) {
                ImageLoader.getInstance().displayImage(imageURL, imageView, getFadeInOption(300));
                return;
            }
            ImageLoader.getInstance().displayImage(imageURL, imageView, getFadeInOption(800));
        } catch (OutOfMemoryError e) {
            // Out of memory drops every cached bitmap and the animation history. The error is not
            // rethrown, so the view keeps whatever it showed.
            e.printStackTrace();
            clearImageMemCache();
            clearAllAnimation();
        } catch (Exception e2) {
            // Other exceptions are logged and swallowed as well, so getBitmap never throws to its
            // caller.
            LogUtils.showErrorMessage(e2);
        }
    }

    /**
     * Loads with the caller's options. On OutOfMemoryError the caches are cleared before the
     * retry, so the second attempt starts with an empty memory cache and the plain fade-in
     * options.
     */
    public static void getBitmap(String imageURL, ImageView imageView, ViewGroup.LayoutParams params, DisplayImageOptions options, int simpleLoadImage) {
        try {
            if (imageView.getLayoutParams() == null && params != null) {
                imageView.setLayoutParams(params);
            }
            ImageLoader.getInstance().displayImage(imageURL, imageView, options);
            // the plain fade-in load below is only the fallback after running out of memory
            return;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            clearImageMemCache();
            clearAllAnimation();
        }
        getBitmap(imageURL, imageView, params);
    }

    public static void getBitmap(String imageURL, ImageView imageView, ViewGroup.LayoutParams params, DisplayImageOptions options, int simpleLoadImage, ImageLoadingListener load) {
        try {
            if (imageView.getLayoutParams() == null && params != null) {
                imageView.setLayoutParams(params);
            }
            // Without a caller listener, AnimateFirstDisplayListener is used; it only sets the
            // loaded bitmap on the view.
            if (load != null) {
                ImageLoader.getInstance().displayImage(imageURL, imageView, options, load);
                return;
            } else {
                ImageLoader.getInstance().displayImage(imageURL, imageView, options, new AnimateFirstDisplayListener());
                return;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            clearImageMemCache();
            clearAllAnimation();
        }
        // Reached only after an OutOfMemoryError. The retry uses fade-in options and drops the
        // caller's listener.
        getBitmap(imageURL, imageView, params);
    }

    /**
     * Like getDefaultOption, but shows the imageID drawable while the image loads.
     */
    public static DisplayImageOptions getCustomizeOption(int imageID) {
        return new DisplayImageOptions.Builder().showStubImage(imageID).cacheInMemory().cacheOnDisc().displayer(new MyBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions getDefaultOption() {
        // RGB_565 stores 2 bytes per pixel, against 4 for ARGB_8888, and has no alpha. EXACTLY
        // decodes to the target size rather than to a power-of-two step as in the fade and rotate
        // options.
        return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new MyBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Fades in over the given milliseconds. IN_SAMPLE_POWER_OF_2 reduces by powers of two, so the
     * decoded bitmap can be larger than the view.
     */
    public static DisplayImageOptions getFadeInOption(int duration) {
        return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new FadeInBitmapDisplayer(duration)).build();
    }

    // Reads a private int field of ImageView (e.g. mMaxWidth) via reflection; 0 if unset or unavailable.
    private static int getFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = ((Integer) field.get(object)).intValue();
            // Only values strictly between 0 and Integer.MAX_VALUE are kept, so an unlimited
            // maximum also yields 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static ImageSize getImageSizeScaleTo(ImageView imageView) {
        // Width and height come from layout params. Missing params, MATCH_PARENT and WRAP_CONTENT
        // fall back to the view's max size, which is 0 when unset.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = params == null ? 0 : params.width;
        if (width <= 0) {
            width = getFieldValue(imageView, "mMaxWidth");
        }
        int height = params == null ? 0 : params.height;
        if (height <= 0) {
            height = getFieldValue(imageView, "mMaxHeight");
        }
        // Example: params of 200x100 in portrait become 100x200, and 100x200 in landscape becomes
        // 200x100. Square sizes, including 0x0, are left alone.
        int orientation = imageView.getContext().getResources().getConfiguration().orientation;
        // Swap dimensions so they follow the screen orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && width > height
                || orientation == Configuration.ORIENTATION_LANDSCAPE && width < height) {
            int buffer = width;
            width = height;
            height = buffer;
        }
        // When the view has neither params nor a maximum size, the cache key is built from this
        // 0x0 size.
        return new ImageSize(width, height);
    }

    /**
     * Installs a RotateBitmapDisplayer built with the given degree and duration.
     */
    public static DisplayImageOptions getRotateOption(int rotateDegree, int duration) {
        return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(createRotateBitmapDisplayer(rotateDegree, duration)).build();
    }

    public static DisplayImageOptions getRoundOption(int imageID) {
        // Each decoded bitmap passes through ROUNDPROCESS, which returns a new ARGB_8888 circle
        // cropped from it.
        return new DisplayImageOptions.Builder().showStubImage(imageID).cacheInMemory().cacheOnDisc().postProcessor(ROUNDPROCESS).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * The configuration's default options come from getDefaultOption, so displayImage calls that
     * pass no options use RGB_565, EXACTLY scaling and MyBitmapDisplayer.
     */
    public static ImageLoaderConfiguration getSimpleImageLoaderConfig(Context context) {
        int cacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // getMemoryClass is in megabytes and exists from API level 5. Division happens before
            // the multiply, so a 64 MB class gives 64/6 = 10, which is 10 MiB. The fallback of
            // 4194304 is 4 MiB.
            cacheSize = (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 6) * 1024*1024;
        } else {
            cacheSize = 4194304;
        }
        // Runs three loader threads one step below normal priority, processes tasks in submission
        // order, and keeps only one size per URI in memory.
        return new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).memoryCache(new WeakMemoryCache()).memoryCacheSize(cacheSize).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(getDefaultOption()).build();
    }

    /**
     * True when a file exists at the disc-cache path for this URL. The file itself is not read.
     */
    public static boolean hasImageCache(String imageURL) {
        return ImageLoader.getInstance().getDiscCache().get(imageURL).exists();
    }

    /**
     * Looks up only the key for this view's current size, so a copy cached at another size reports
     * false.
     */
    public static boolean hasMemCache(ImageView imageView, String imageURL) {
        return ImageLoader.getInstance().getMemoryCache().get(MemoryCacheUtils.generateKey(imageURL, getImageSizeScaleTo(imageView))) != null;
    }

    public static void loadMemImageView(ImageView imageView, String imageURL, int defDrawableID) {
        // A null or empty URL shows the default drawable at once.
        if (TextUtils.isEmpty(imageURL)) {
            imageView.setImageResource(defDrawableID);
            return;
        }
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(MemoryCacheUtils.generateKey(imageURL, getImageSizeScaleTo(imageView)));
        // Recycled bitmaps are skipped because drawing one throws. This never starts a load; it
        // only shows what memory already holds.
        if (bitmap == null || bitmap.isRecycled()) {
            imageView.setImageResource(defDrawableID);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * hasMemCache, loadMemImageView and clearCacheForKey build the key the same way, from the URL
     * plus getImageSizeScaleTo. An entry put here is found by them only while the view's size and
     * orientation give the same dimensions.
     */
    public static void putMemCache(Bitmap bitmap, ImageView imageView, String imageURL) {
        ImageLoader.getInstance().getMemoryCache().put(MemoryCacheUtils.generateKey(imageURL, getImageSizeScaleTo(imageView)), bitmap);
    }

    /**
     * A null config falls back to getSimpleImageLoaderConfig; otherwise the caller's config is
     * used as given.
     */
    public static ImageLoader setImageLoad(Context context, ImageLoaderConfiguration config) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (config == null) {
            config = getSimpleImageLoaderConfig(context);
        }
        // Every helper in this class goes through ImageLoader.getInstance(), so this must run
        // before them.
        imageLoader.init(config);
        return imageLoader;
    }

    /**
     * Stops the shared loader's task engine.
     */
    public static void stop() {
        try {
            // Any Throwable is swallowed, so stop never throws to the caller.
            ImageLoader.getInstance().stop();
        } catch (Throwable th) {
        }
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float left = 0.0f;
        float top = 0.0f;
        float right = 0.0f;
        float bottom = 0.0f;
        float roundX;
        // Crops a centered square whose side is the shorter edge. For 300x200 this gives roundX
        // 100, src (50,0,250,200) and a 200x200 output, so a rounded rect with radius half the
        // side is a full circle.
        if (width <= height) {
            // For portrait or square input the square is taken from the top, not the centre:
            // 200x300 uses src (0,0,200,200). roundX uses integer division, so a 201-wide image
            // gets radius 100 on a 201x201 canvas.
            roundX = (float) (width / 2);
            top = 0.0f;
            bottom = (float) width;
            left = 0.0f;
            right = (float) width;
            height = width;
        } else {
            roundX = (float) (height / 2);
            // Integer division rounds odd differences down: 301x200 gives left 101 / 2 = 50 and
            // right 301 - 50 = 251, so a 201-wide source is drawn into the 200x200 output.
            left = (float) ((width - height) / 2);
            right = (float) (width - ((width - height) / 2));
            top = 0.0f;
            bottom = (float) height;
            width = height;
        }
        // The output is ARGB_8888 because the corners must be transparent. The input is not
        // recycled, so the caller still owns it.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect dst = new Rect(0, 0, width, height);
        RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // Starts fully transparent so everything outside the circle stays transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The circle is drawn before the transfer mode is set, because SRC_IN then keeps bitmap
        // pixels only where this shape already covers the canvas. The mask's color never reaches
        // the output, since SRC_IN takes color from the bitmap.
        canvas.drawRoundRect(rectF, roundX, roundX, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
    static {
        TAG = "MEM";
        ROUNDPROCESS = new BitmapProcessor() {
            public Bitmap process(Bitmap bitmap) {
                return ImageUtils.toRoundBitmap(bitmap);
            }
        };
        // The wrapper serializes single calls, but the contains-then-add in the listeners is still
        // two separate calls.
        displayedImages = Collections.synchronizedList(new LinkedList<String>());
    }

    /**
     * CROP fills the whole target and cuts the edges that overflow; FIT keeps the whole image and
     * leaves one side short.
     */
    public enum ScalingLogic {
        CROP,
        FIT
    }

    /**
     * Holds a rotation and a duration; getRotateOption installs it as the displayer.
     */
    public static class RotateBitmapDisplayer implements BitmapDisplayer {
        private int duration;
        private int params;

        public RotateBitmapDisplayer(int params, int duration) {
            this.params = params;
            this.duration = duration;
        }

        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        }
    }

    /**
     * Sets the loaded bitmap on the view. It neither animates nor records the URI in
     * displayedImages, and the cast requires the view to be an ImageView.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }
    }

    /**
     * Rotates each landscape result by 90 degrees, caches it and shows it, and fades it in on its
     * first display. clear() empties the shared displayedImages, which also resets every other
     * listener.
     */
    public static class AnimateFirstRotateDisplayListener extends SimpleImageLoadingListener {
        public void clear() {
            ImageUtils.displayedImages.clear();
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Rotates before caching, so the rotated bitmap is what later lookups with this
                // view's key find.
                Bitmap tempBM = ImageUtils.decideRotate(loadedImage, 90, imageUri, (ImageView) view);
                if (tempBM != null) {
                    ImageUtils.putMemCache(tempBM, (ImageView) view, imageUri);
                }
                ((ImageView) view).setImageBitmap(tempBM);
                // A URI fades in only the first time it completes since the list was last cleared.
                // Once clearAllAnimation or clear() runs, every image fades again.
                boolean firstDisplay = !ImageUtils.displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The rotated bitmap is already on the view, so the 500 ms animation fades in
                    // the rotated image.
                    FadeInBitmapDisplayer.animate((ImageView) view, 500);
                } else {
                    ((ImageView) view).setImageBitmap(tempBM);
                }
                ImageUtils.displayedImages.add(imageUri);
            }
        }
    }

    /**
     * Portrait counterpart of AnimateFirstRotateDisplayListener that rotates by -90 through
     * decideHorizonRotate. Because it is a non-static inner class, it can only be created through
     * an ImageUtils instance.
     */
    public class AnimateHorizontalDisplayListener extends SimpleImageLoadingListener {
        public void clear() {
            ImageUtils.displayedImages.clear();
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                Bitmap tempBM = ImageUtils.decideHorizonRotate(loadedImage, -90, imageUri, (ImageView) view);
                if (tempBM != null) {
                    ImageUtils.putMemCache(tempBM, (ImageView) view, imageUri);
                }
                ((ImageView) view).setImageBitmap(tempBM);
                boolean firstDisplay = !ImageUtils.displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate((ImageView) view, 500);
                } else {
                    ((ImageView) view).setImageBitmap(tempBM);
                }
                ImageUtils.displayedImages.add(imageUri);
            }
        }
    }

    /**
     * Displayer that getDefaultOption and getCustomizeOption attach to their options.
     */
    public static class MyBitmapDisplayer implements BitmapDisplayer {
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        }

        public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
            // Only network loads fade in; memory and disc hits appear at once.
            if (loadedFrom == LoadedFrom.NETWORK) {
                FadeInBitmapDisplayer.animate(imageView, 500);
            }
            imageView.setImageBitmap(bitmap);
            return bitmap;
        }
    }

    /** 显示网络图片, 加载中、地址为空或失败时显示 defaultRes */
    public static void setNetImage(int defaultRes, String imageURL, ImageView imageView) {
        // Unlike the other option builders, this one enables memory caching only, so the loaded
        // image is not written to disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage(imageURL, imageView, options);
    }
}
