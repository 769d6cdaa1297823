/*
 * Reacts to the download-complete broadcast by checking that the reported file path lies inside
 * the app's files directory. If it does, it queues a one-time RaveSkinUnzipWorker job that
 * receives that path as input data.
 */
package co.midalor.sdk.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.io.IOException;

public class RSSkinDownloadResultBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() == null) return;

        if (!intent.getAction().equals("co.midalor.sdk.net.action.DOWNLOAD_COMPLETE")) return;

        if (intent.getExtras() == null) return;

        String filePath = intent.getExtras().getString(
                "rs_skin_file_path_bundle_key");

        if (TextUtils.isEmpty(filePath)) return;

        if (!isInsideFilesDir(context, filePath)) return;

        Data inputData = new Data.Builder()
                .putString(RaveSkinUnzipWorker.INPUT_KEY_FILE_PATH, filePath)
                .build();

        OneTimeWorkRequest unzipRequest = new OneTimeWorkRequest.Builder(RaveSkinUnzipWorker.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(context).enqueue(unzipRequest);
    }

    private static boolean isInsideFilesDir(Context context, String filePath) {
        try {
            String base = context.getFilesDir().getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Both paths are canonicalized, so .. segments and symbolic links are resolved before
            // the comparison. Appending the separator stops a sibling such as files2/x from
            // matching the files base, and the base directory itself does not match either.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
