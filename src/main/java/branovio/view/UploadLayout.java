/*
 * Uploads the file at path as the "file" parameter through the activity's oracle. It shows a wait
 * dialog with progress and hands only a successful result to the caller's resultClass. Errors and
 * lost connections close the dialog and show the activity's dialogs. A retry calls upload again
 * with the same arguments, starting from scratch.
 */
package branovio.view;

import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultClass;

import java.io.File;
import java.util.HashMap;

public class UploadLayout {

    public static void upload(final BaseActivity context, final ResultClass resultClass, final String path) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("file", new File(path));

        context.oracle().uploadFile(new ResultClass() {
            @Override
            public void onProgress(final long current, final long total) {
                // Progress is posted to the UI thread only when total is positive and current is
                // non-negative, so unknown sizes skip the update.
                if (total > 0 && current >= 0)
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.waitProgress(current, total);
                        }
                    });
            }

            @Override
            public void onBefore() {
                context.showWait();
            }

            @Override
            public void onResult(String result) {
                context.hideDialog();
                resultClass.onResult(result);
            }

            @Override
            public void onError(String error) {
                context.hideDialog();
                context.showError(this, error);
            }

            @Override
            public void onConnection() {
                context.hideDialog();
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                UploadLayout.upload(context, resultClass, path);
            }
        }, params);
    }
}
