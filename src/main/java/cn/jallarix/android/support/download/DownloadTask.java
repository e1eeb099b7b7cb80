/*
 * Downloads a file in the background into a folder picked by its extension, and reports the saved
 * path or an error string to a listener on the UI thread. The caller passes the URL, the extension
 * (one of the TYPE_ constants or any other suffix) and a base file name to execute(). The result
 * string itself carries the outcome: doInBackground returns either an absolute path or text
 * beginning with "Error", and onPostExecute routes on that prefix. The ProgressBar is shown before
 * the work starts, updated with percentages while bytes arrive, and hidden once a result is
 * delivered.
 */
package cn.jallarix.android.support.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import cn.jallarix.android.fnds.app.APP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    public final static String TYPE_APK = ".apk";
    public final static String TYPE_DOCX = ".docx";
    public final static String TYPE_DOC = ".doc";

    private ProgressBar mProgressBar;
    private OnDownloadTaskCompleteListener mOnDownloadTaskCompleteListener;

    public void setOnDownloadTaskCompleteListener(OnDownloadTaskCompleteListener onDownloadTaskCompleteListener) {
        mOnDownloadTaskCompleteListener = onDownloadTaskCompleteListener;
    }

    public DownloadTask(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    protected String doInBackground(String... params) {
        InputStream in = null;
        FileOutputStream out = null;
        // The params are read by position, so execute() must get at least three values in this
        // order: URL, extension, then base name.
        String downloadUrl = params[0];
        String type = params[1];
        String fileName = params[2];
        Log.i("JSON_RESULT", downloadUrl);
        // Each check returns early with a string starting with "Error", which onPostExecute treats
        // as a failure.
        if (TextUtils.isEmpty(downloadUrl))
            return "Error：文档下载地址为空";
        if (!downloadUrl.startsWith("http"))
            return "Error：文档下载地址异常";
        if (TextUtils.isEmpty(type))
            return "Error：未知的文件类型";
        if (TextUtils.isEmpty(fileName))
            return "Error：文件名称异常";
        String dirPath = getFilePath(type);
        File targetFile = new File(dirPath, fileName + type);
        // A file already saved under the same name and extension is reused as is, and nothing is
        // requested from the network.
        if (targetFile.exists()) {
            return targetFile.getAbsolutePath();
        }
        try {
            // Two-hour connect, read and write timeouts let large files finish without the client
            // giving up.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.HOURS)
                    .readTimeout(2, TimeUnit.HOURS)
                    .writeTimeout(2, TimeUnit.HOURS).build();
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();

            byte[] buffer = new byte[2048];
            // Bytes go to a ".tmp" file and are renamed to the final name only after the loop
            // ends, so the final path only appears after a complete copy, and that is the file the
            // existence check above finds.
            File tempFile = new File(dirPath, fileName + ".tmp");
            ResponseBody body = client.newCall(request).execute().body();
            in = body.byteStream();
            out = new FileOutputStream(tempFile);

            int len;
            // The progress is computed in long arithmetic before the cast; for example 2048 bytes
            // of 10000 gives 204800 / 10000 = 20 percent. A body of unknown length (contentLength
            // -1) or of zero length publishes no progress.
            long total = body.contentLength(), done = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (total > 0) publishProgress((int) ((done += len) * 100 / total));
            }
            out.flush();
            tempFile.renameTo(targetFile);
            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            // Any failure in the request, the read or the write collapses into one generic error
            // string.
            return "Error：文件下载异常";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mProgressBar.setVisibility(View.GONE);
        // The listener is called without a null check, so it has to be set before the task
        // finishes.
        if (result.startsWith("Error")) {
            mOnDownloadTaskCompleteListener.onFailure(result);
        } else {
            mOnDownloadTaskCompleteListener.onComplete(result);
        }
    }

    /**
     * ".doc" and ".docx" go to "doc", ".apk" goes to "update", and every other extension goes to
     * "cache", each under APP.getRootPath(), with the folder created when it is missing.
     */
    private String getFilePath(String type) {
        String path;
        if (type.equals(TYPE_DOC) || type.equals(TYPE_DOCX)) {
            path = APP.getRootPath() + "doc";
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
        } else if (type.equals(TYPE_APK)) {
            path = APP.getRootPath() + "update";
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
        } else {
            path = APP.getRootPath() + "cache";
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
        }
        return path;
    }

    public interface OnDownloadTaskCompleteListener {

        void onComplete(String filePath);

        void onFailure(String error);

    }

}
