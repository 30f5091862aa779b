/*
 * The owning activity starts a pick with openGallery or openCamera, or starts its own picker with
 * REQUEST_FILE. It must then pass its activity result to onAcitvityResult with a listener. Gallery
 * and file results are copied into the app's cache folder under their display name, and camera
 * results are read from the file that openCamera chose. cameraFile is the only state kept between
 * the start call and the result.
 */
package com.welnotro.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery or the camera, and hands on a file chosen with the file picker (request
 * code 10086). The result comes back as a bitmap (null for a file that is no picture) and a local path.
 */
public class ImageTools {
    public static final int REQUEST_GALLERY = 1001;
    public static final int REQUEST_CAMERA = 1002;
    /**
     * No method here starts a request with this code; the activity's own picker uses it so the
     * result is handled as a plain file.
     */
    public static final int REQUEST_FILE = 10086;
    private final Activity activity;
    /**
     * Set by openCamera; a camera result that arrives while it is null is dropped.
     */
    private File cameraFile;

    public interface ChangeListener {
        void onChange(Bitmap bitmap, String path);
    }

    public ImageTools(Activity activity) {
        this.activity = activity;
    }

    public void openGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY);
    }

    public void openCamera() {
        // Named by the current time, so each capture gets a new file in the external cache folder.
        cameraFile = new File(activity.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The camera writes its picture to cameraFile, so the result intent is not read for camera
        // requests.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onAcitvityResult(int requestCode, int resultCode, Intent data, ChangeListener listener) {
        // Cancelled or failed results produce no callback.
        if (resultCode != Activity.RESULT_OK) return;
        String path = null;
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            path = cameraFile.getPath();
        } else if ((requestCode == REQUEST_GALLERY || requestCode == REQUEST_FILE) && data != null && data.getData() != null) {
            path = copyToCache(data.getData());
        }
        if (path == null) return;
        // File results are not decoded, so they always get a null bitmap; decodeFile also returns
        // null for a picture it cannot read.
        Bitmap bitmap = requestCode == REQUEST_FILE ? null : BitmapFactory.decodeFile(path);
        listener.onChange(bitmap, path);
    }

    /** Copies the content to the app's cache under its own name and returns that path. */
    private String copyToCache(Uri uri) {
        // The fallback name is the last path segment, or a time-stamped name when the Uri has
        // none.
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file_" + System.currentTimeMillis();
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            // The provider's display name replaces the fallback when the query returns a row with
            // that column; a failing query keeps the fallback.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception ignored) {
        }
        // Keeps only the part after the last separator, so "a/b.jpg" becomes "b.jpg" and the copy
        // lands directly in the cache folder.
        name = new File(name).getName();
        // A file already in the cache under the same name is overwritten.
        File file = new File(activity.getCacheDir(), name);
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            // Any failure to open or copy gives null, which onAcitvityResult treats as no result.
            return null;
        }
    }
}
