package co.midalor.sdk.skin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * RSSkinDownloader is used to download a zip file from a URI.
 * <p>
 * When the download is complete a broadcast intent is sent out notifying any receivers.
 * On successful download the broadcast contains the location of the downloaded data.
 *
 * @hide
 */
public class RSSkinDownloader {

    private static final String TAG = RSSkinDownloader.class.getSimpleName();

    private static final String SKIN_FILE_NAME = "resources.zip";

    /**
     * Downloads a resources zip file asynchronously.
     *
     * @param uri     the URI to download a zip file from
     */
    public void downloadSkin(final Context context, final Uri uri) {
        // A new client is built for every download.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(uri.toString())
                .build();

        // OkHttp runs these callbacks on its own background thread, so the file write below stays
        // off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed request only logs. No broadcast is sent, so no unzip is queued.
                Log.e(TAG, "Error downloading " + uri + ": " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "Error downloading " + uri + ": HTTP " + response.code());
                        return;
                    }
                    // Every download overwrites the same resources.zip in the app's private files
                    // directory.
                    FileOutputStream fileOutputStream = context.openFileOutput(SKIN_FILE_NAME, Context.MODE_PRIVATE);
                    try (BufferedSink sink = Okio.buffer(Okio.sink(fileOutputStream))) {
                        sink.writeAll(response.body().source());
                    }

                    // Notify receivers that the download completed successfully.
                    Intent intent = new Intent();
                    // This action and the extra key below must match the values checked in
                    // RSSkinDownloadResultBroadcastReceiver.
                    intent.setAction("co.midalor.sdk.net.action.DOWNLOAD_COMPLETE");
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            "rs_skin_file_path_bundle_key",
                            context.getFilesDir() + "/" + SKIN_FILE_NAME);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    // Any exception before sendBroadcast means no broadcast is sent, so receivers
                    // never see a partial download.
                    Log.e(TAG, "Exception downloading " + uri + ": " + e.getLocalizedMessage());
                } finally {
                    response.close();
                }
            }
        });
    }
}
