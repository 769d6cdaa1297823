/*
 * Unpacks a skin zip, named by the work's input path, into the default skin directory in
 * background work. On success it resets the cached resources of the assets context.
 */
package co.midalor.sdk.skin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.util.Files;

import java.io.File;

public class RaveSkinUnzipWorker extends Worker {

    public static final String INPUT_KEY_FILE_PATH = "skin_file_path";

    public RaveSkinUnzipWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String filePath = getInputData().getString(INPUT_KEY_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            // A missing path or file ends the work for good; only a failed unzip asks WorkManager
            // to run it again.
            return ListenableWorker.Result.failure();
        }

        File zipFile = new File(filePath);
        if (!zipFile.exists()) {
            return ListenableWorker.Result.failure();
        }

        File directory = new File(Constants.getSkinDefaultDirectoryPath(
                getApplicationContext()));
        directory.mkdirs();
        // The directory is emptied before unzipping so that no files from an earlier skin stay
        // mixed with the new ones.
        Files.clearDirectory(directory);

        if (Files.unzipFile(zipFile, directory)) {
            RaveAssetsContext.getInstance().resetCachedResources();
            return ListenableWorker.Result.success();
        }

        return ListenableWorker.Result.retry();
    }
}
