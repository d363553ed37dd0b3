package com.ralratra.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ralratra.android.activity.camera.CameraSinglePhotoActivity;
import com.ralratra.android.aws.AwsBucket;
import com.ralratra.android.aws.AwsPactUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Sizes of the images in the app's buckets. The smaller ones are copies stored under their own
     * key prefix; HIGH is the uploaded image itself.
     */
    public enum ImageQuality {
        LOW("low/"),
        MEDIUM("medium/"),
        HIGH("");

        private final String keyPrefix;

        ImageQuality(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }
    }

    /**
     * Hears of a captured or picked image: first the image itself (null if it could not be read),
     * then where it was saved (null if saving it failed).
     */
    public interface ImageHandlerCallback {
        void imageExtracted(Bitmap bitmap);

        void ImageSavedAt(String filepath);
    }

    private static final String AWS_URL_FORMAT = "https://%s.s3.amazonaws.com/%s";
    private static final String CAPTURE_FILE_NAME = "capture";

    public static String getAwsUrlForImage(AwsBucket bucket, String fileName) {
        String s3Url = System.getProperty(AwsPactUtils.S3_URL_SETTING);
        if (s3Url != null) {
            return s3Url + "/" + bucket.getBucket() + "/" + fileName;
        }
        return String.format(AWS_URL_FORMAT, bucket.getBucket(), fileName);
    }

    /**
     * The file the camera writes to and picked images are copied to.
     */
    public static Uri getOutputMediaFileUri(Context context) {
        return getOutputMediaFileUri(context, CAPTURE_FILE_NAME);
    }

    /**
     * A jpg file of the given name in the app's own pictures folder.
     */
    public static Uri getOutputMediaFileUri(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return Uri.fromFile(new File(dir, name + ".jpg"));
    }

    public static void clearImage(Uri uri) {
        new File(uri.getPath()).delete();
    }

    /**
     * The app's own camera, saving into getOutputMediaFileUri, or null if it can't be started.
     */
    public static Intent obtainCameraOnlyIntent(Context context) {
        Intent intent = CameraSinglePhotoActivity.obtainNewIntent(context, getOutputMediaFileUri(context));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * A chooser between the image pickers and, with showCamera, the camera. Null if the device has
     * neither.
     */
    public static Intent obtainCameraOrImageIntent(Activity activity, boolean showCamera) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        boolean canPick = pickIntent.resolveActivity(activity.getPackageManager()) != null;
        Intent cameraIntent = showCamera ? obtainCameraOnlyIntent(activity) : null;

        if (!canPick) {
            return cameraIntent;
        }
        Intent chooser = Intent.createChooser(pickIntent, null);
        if (cameraIntent != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {cameraIntent});
        }
        return chooser;
    }

    /**
     * Reads the image a chooser or camera intent returned, shrunk by sampleSize in each dimension,
     * hands it to the callback and saves it as a jpg at getOutputMediaFileUri. A picked image comes
     * as the result's data uri; without one the camera has written the output file itself.
     */
    public static void handleCaptureResult(Context context, Intent data, int sampleSize, ImageHandlerCallback callback) {
        Uri output = getOutputMediaFileUri(context);
        Uri source = (data != null && data.getData() != null) ? data.getData() : output;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            bitmap = null;
        } finally {
            closeQuietly(in);
        }
        callback.imageExtracted(bitmap);
        if (bitmap == null) {
            return;
        }

        OutputStream out = null;
        boolean saved;
        try {
            out = new FileOutputStream(output.getPath());
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            saved = false;
        } finally {
            closeQuietly(out);
        }
        callback.ImageSavedAt(saved ? output.getPath() : null);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void loadImageWithFallback(String url, ImageView imageView, DisplayImageOptions options) {
        load(url, imageView, options, null);
    }

    public static void loadImageWithFallback(String url, ImageQuality quality, ImageView imageView) {
        loadImageWithFallback(url, quality, imageView, null, null);
    }

    public static void loadImageWithFallback(String url, ImageQuality quality, ImageView imageView, DisplayImageOptions options) {
        loadImageWithFallback(url, quality, imageView, options, null);
    }

    /**
     * Loads the copy of the given quality of an image in the app's buckets, and the image itself
     * if that copy fails; other urls are loaded as given. A null imageView only fills the cache.
     * The listener hears of the final attempt.
     */
    public static void loadImageWithFallback(final String url, ImageQuality quality, final ImageView imageView,
                                             final DisplayImageOptions options, final ImageLoadingListener listener) {
        String qualityUrl = url != null ? getUrlForQuality(url, quality) : null;
        if (qualityUrl == null || qualityUrl.equals(url)) {
            load(url, imageView, options, listener);
            return;
        }
        load(qualityUrl, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null) listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                load(url, imageView, options, listener);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    private static String getUrlForQuality(String url, ImageQuality quality) {
        String host = ".s3.amazonaws.com/";
        int keyStart = url.indexOf(host);
        if (keyStart < 0 || quality.keyPrefix.length() == 0) {
            return url;
        }
        keyStart += host.length();
        return url.substring(0, keyStart) + quality.keyPrefix + url.substring(keyStart);
    }

    private static void load(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        if (imageView != null) {
            ImageLoader.getInstance().displayImage(url, imageView, options, listener);
        } else {
            ImageLoader.getInstance().loadImage(url, options, listener);
        }
    }
}
