/*
 * Downloads a sound file for a route instruction and stores it in the app's private storage.
 * downloadSound requests the URL held in the instruction's road name through a Retrofit client
 * built on first use. On a successful response the body stream goes to DownloadTask, which copies
 * it on a background thread to sound/<folderName>/<instruction text>. Failures are only logged,
 * and no result reaches the caller.
 */
package app.navigation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meldetro.dizinav.content.RouteInstruction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class SoundDownloader
{

    public static final String TAG = "z";

    private final Context context;

    private final String folderName;

    /**
     * Built on the first download and then reused; once it exists, later baseUrl arguments are
     * ignored.
     */
    private retrofit2.Retrofit retrofit;
    private SoundApi soundApi;

    public interface SoundApi {
        // no need to implement this
        @retrofit2.http.GET
        retrofit2.Call<ResponseBody> fetchSound(@retrofit2.http.Url String url);
    }

    public SoundDownloader(Context context, String folderName) {
        this.context = context;
        this.folderName = folderName;
    }

    private SoundApi buildSoundApi(String baseUrl) {
        if (retrofit == null) {
            retrofit = new retrofit2.Retrofit.Builder().baseUrl(baseUrl).build();
        }
        if (soundApi == null) {
            soundApi = retrofit.create(SoundApi.class);
        }
        return soundApi;
    }

    public void downloadSound(final RouteInstruction instruction, String baseUrl) {
        // Retrofit resolves the @Url value against baseUrl, so the road name may be a full URL or
        // a path relative to it.
        buildSoundApi(baseUrl)
                .fetchSound(instruction.getRoadName())
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    // Retrofit calls back on the Android main thread by default, which is where
                    // AsyncTask.execute is meant to be called.
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        Log.d(TAG, response.message());

                        if (!response.isSuccessful()) {
                            DebugLog.error(TAG, "Cannot download the file: " + instruction.getText());
                            return;
                        }

                        AsyncTask<InputStream, Void, Boolean> downloadTask = new DownloadTask(instruction.getText());
                        // With a null body, nothing is written and nothing is logged.
                        if (response.body() != null) {
                            downloadTask.execute(response.body().byteStream());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        DebugLog.error(TAG, t.getMessage() != null ? t.getMessage() : "Problem downloading file");
                    }
                });
    }

    class DownloadTask extends AsyncTask<InputStream, Void, Boolean>
    {

        /**
         * getDir creates the private directory if it is missing; the paths are fixed when the task
         * is constructed.
         */
        final File soundDir = context.getDir("sound", Context.MODE_PRIVATE);
        final String basePath = soundDir.getPath() + "/" + folderName;
        final String fileName;

        public DownloadTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(InputStream... data) {

            InputStream inputStream = data[0];

            File file = new File(basePath, fileName);

            // Rejects names whose canonical path leaves basePath, such as names containing "../";
            // the input is still closed.
            if (!isInsideBasePath(file)) {
                DebugLog.error(TAG, "Cannot write the file: " + fileName);
                closeInput(inputStream);
                return false;
            }

            if (!file.exists()) {
                // mkdirs creates sound/<folderName> and any subfolder named in fileName;
                // FileOutputStream overwrites an existing file.
                file.getParentFile().mkdirs();
            }

            OutputStream outputStream = null;
            int read;
            try {
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];

                DebugLog.warn(TAG, "Attempting to write to: " + basePath + "/" + fileName);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                DebugLog.warn(TAG, "File: " + basePath.replace("/he", "") + "/" + fileName + " downloaded successfully");
            } catch (IOException e) {
                Log.e(TAG, "IO Exception: " + e.getMessage());
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed whether the copy succeeds or fails; a close failure is
                // logged but does not change the result.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    } else {
                        DebugLog.debug(TAG, "Output stream is null");
                    }
                } catch (IOException closeException) {
                    Log.e(TAG, "Couldn't close output stream: " + closeException.getMessage());
                    closeException.printStackTrace();
                }
                closeInput(inputStream);
            }

            return true;
        }

        private void closeInput(InputStream inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Couldn't close input stream: " + e.getMessage());
            }
        }

        private boolean isInsideBasePath(File file) {
            try {
                // The trailing separator stops a sibling prefix from matching: with base
                // /d/sound/a, the file /d/sound/ab/x starts with "/d/sound/a" but not with
                // "/d/sound/a/".
                String base = new File(basePath).getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread and logs only a successful copy.
            if (aBoolean) {
                DebugLog.warn(TAG, "downloaded sound file: " + fileName);
            }
        }
    }


}
