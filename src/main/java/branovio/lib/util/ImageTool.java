package branovio.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image (or another kind of file) with the system picker and hands back a copy of it as
 * a file.
 */
public class ImageTool {

    private static final int REQUEST_CODE = 7310;

    /**
     * The callback of the pick in progress. A new pick replaces it.
     */
    private static ImageCallBack pending;

    public static void pickImage(Activity activity, ImageCallBack callBack) {
        pick(activity, "image/*", callBack);
    }

    /**
     * Picks a file of the given MIME type ("video/*") in the same way.
     */
    public static void pick(Activity activity, String type, ImageCallBack callBack) {
        pending = callBack;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Receives every activity result and acts only on the pick's. The picked content is copied into
     * the cache folder and the copy's path goes to the callback; a cancelled pick reaches no one.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null)
            return;
        ImageCallBack callBack = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        if (extension == null)
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        File file = new File(activity.getCacheDir(), "image_" + System.currentTimeMillis() + "." + (extension == null || extension.isEmpty() ? "jpg" : extension));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        callBack.onResult(file.getAbsolutePath());
    }

    /**
     * A content Uri of the file, through the app's file provider, that other apps may open.
     */
    public static Uri getUri(Context context, File file) {
        return GenericFileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public interface ImageCallBack {
        void onResult(String path);
    }
}
