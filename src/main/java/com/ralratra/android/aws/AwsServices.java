/*
 * Uploads images to the S3 bucket named by an AwsBucket, using the shared client and transfer
 * utility from AwsPactUtils. A File upload runs asynchronously through TransferUtility and reports
 * its outcome through an optional AwsServiceCallback. A Bitmap upload is compressed to JPEG in
 * memory, sent with a blocking putObject, and its outcome is returned as a boolean. Both paths
 * build their metadata through createMetadata, so objects in buckets flagged for encryption get
 * AES256.
 */
package com.ralratra.android.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class AwsServices {

    private static final String TAG = AwsServices.class.getSimpleName();

    /**
     * Returns as soon as the upload is queued, and the callback, if given, fires later from the
     * transfer listener. The object key is filename. The content type falls back to image/jpeg
     * when the content resolver cannot name a type for the file URI.
     */
    public static void saveImageToAws(final Context context, final AwsBucket bucket, final String filename, File file, final AwsServiceCallback callback) {
        AmazonS3Client s3Client = AwsPactUtils.getS3Client(context);
        if (s3Client == null)
            return; //don't try to upload if aws is not ok
        ObjectMetadata metadata = createMetadata(bucket);

        Uri fileUri = Uri.fromFile(file);
        String fileType = context.getContentResolver().getType(fileUri);

        if (fileType != null) {
            metadata.setContentType(fileType);
        } else {
            metadata.setContentType("image/jpeg");
        }
        TransferUtility transferUtility = AwsPactUtils.getTransferUtility(context);
        TransferObserver observer = transferUtility.upload(bucket.getBucket(), filename, file, metadata);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.d(TAG, state.toString());
                if (callback != null) {
                    // States not listed here are only logged. A network-disconnect pause goes to
                    // onError, just like a cancel or a failure.
                    switch (state) {
                        case COMPLETED:
                            callback.onSuccess();
                            break;
                        case CANCELED:
                        case FAILED:
                        case PENDING_NETWORK_DISCONNECT:
                            callback.onError();
                            break;
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // When total is 0 this division is floating-point, so it gives NaN or Infinity
                // instead of throwing.
                Log.d(TAG, String.format("progress %.2f", (double) current / total));
            }

            @Override
            public void onError(int id, Exception ex) {
                // String.valueOf turns a missing message into the text "null", so the log call
                // still gets a string.
                Log.d(TAG, String.valueOf(ex.getMessage()));
                if (callback != null)
                    callback.onError();
            }
        });
    }

    /**
     * Blocks until S3 answers, so on Android it has to be called off the main thread. Returns true
     * only when putObject returns a non-null result, and false on any exception.
     */
    public static boolean saveImageToAws(Context context, SharedPreferences sp, AwsBucket bucket, String fileName, Bitmap veggieBitmap) {
        boolean success = false;


        AmazonS3Client s3Client = AwsPactUtils.getS3Client(context);

        if (s3Client == null)
            return false; //don't try to upload if aws is not ok

        ObjectMetadata metadata = createMetadata(bucket);

        metadata.setContentType("image/jpeg");

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Compresses at quality 80 of 100, keeps the whole JPEG in memory as a byte array, and
        // wraps that array in a stream for the request.
        veggieBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        byte[] buffer = os.toByteArray();
        InputStream is = new ByteArrayInputStream(buffer);

        PutObjectRequest objRequest = new PutObjectRequest(bucket.getBucket(), fileName, is, metadata);

        try {
            PutObjectResult result = s3Client.putObject(objRequest);
            success = (result != null);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public static void wipeAWSPreferences(SharedPreferences sp) {
        AmazonSharedPreferencesWrapper.wipe(sp);
    }

    /**
     * For buckets without the encryption flag the metadata starts empty, and both callers set the
     * content type afterwards.
     */
    private static ObjectMetadata createMetadata(AwsBucket bucket){
        ObjectMetadata metadata = new ObjectMetadata();

        if (bucket.usesServerSideEncryption()) {
            metadata.setServerSideEncryption("AES256");
        }

        return metadata;
    }

    /**
     * onError can fire more than once for one transfer, because both the FAILED state and the
     * listener's own onError method call it.
     */
    public interface AwsServiceCallback {
        void onSuccess();

        void onError();
    }
}
