/*
 * Fetches zip packages over HTTP with one shared OkHttp client, unpacks them into per-package
 * folders and reports each step to a listener on the main thread. downloadUnzipPackage posts
 * DOWNLOAD_PENDING, then, on an OkHttp thread, streams the body into zip/<name>.zip through
 * download and extracts it through unzip. Every progress report or result goes through
 * notifyProgress, which queues it on one main-thread Handler, so the listener sees the calls in
 * order. The zip copies stay until clearZipFolder runs; packageList and deleteAllPackages work on
 * the unpacked folders.
 */
package fr.solrivo.smartguide.utils.packages.package_manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads content packages (zip files) and unzips them into the package folder, under the app's
 * external private storage (the root of storage type 3). Each package is a folder named by its
 * unique id, so "<package folder name>/<unique id>" is its extension directory.
 */
public class SMAPackageManager {

    private String TAG = "SMAPackageManager";

    /**
     * Shared by getInstance, and replaced rather than reused when a different application context
     * is passed.
     */
    private static SMAPackageManager instance;

    protected Context context;
    protected OkHttpClient client;
    /**
     * Bound to the main Looper, so progress reaches listeners on the UI thread whichever thread
     * posts it.
     */
    protected Handler mainHandler;

    protected SMAPackageManager(Context context) {
        this.context = context;
        this.client = new OkHttpClient();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * One manager per application.
     */
    public static SMAPackageManager getInstance(Context context) {
        // Storing the application context keeps the singleton from holding on to an Activity that
        // was passed in.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new SMAPackageManager(appContext);
        }
        return instance;
    }

    /**
     * Asynchronous GET; the callback runs on an OkHttp thread.
     */
    public void startGETRequest(String url, Callback callback) {
        // Unlike downloadUnzipPackage, nothing here is posted to the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Folder holding one sub folder per unpacked package.
     */
    public File getPackageFolder() {
        return new File(context.getExternalFilesDir(null), "packages");
    }

    /**
     * Holds the downloaded zips next to the package folder; clearZipFolder empties it.
     */
    protected File getZipFolder() {
        return new File(context.getExternalFilesDir(null), "zip");
    }

    /**
     * @return the unpacked package names, newest first
     */
    public List<String> packageList() {
        List<String> packages = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, which gives an empty list.
        File[] folders = getPackageFolder().listFiles();
        if (folders != null) {
            // Comparing b to a sorts by last-modified time, newest first, so the most recently
            // written folder comes first. Plain files are skipped below.
            Arrays.sort(folders, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    packages.add(folder.getName());
                }
            }
        }
        return packages;
    }

    /**
     * Downloads the zip at url, then unzips it into getPackageFolder()/packageName. The listener
     * gets the progress of each step, then DOWNLOAD_FAILED, UNZIP_FAILED or UNZIP_SUCCESSFUL.
     */
    public void downloadUnzipPackage(String url, final String packageName, final SMAPackageListener listener) {
        final File packageFolder = new File(getPackageFolder(), packageName);
        // Named after the package, so a second download of the same package overwrites the earlier
        // zip.
        final File zipFile = new File(getZipFolder(), packageName + ".zip");

        notifyProgress(listener, 0, packageFolder, PackageStatus.DOWNLOAD_PENDING);

        // Both callbacks run on an OkHttp thread; download and unzip below block that thread until
        // they finish.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed : " + e);
                notifyProgress(listener, 0, packageFolder, PackageStatus.DOWNLOAD_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer is handled like a network failure: one DOWNLOAD_FAILED and
                    // no unzip.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    download(response.body(), zipFile, packageFolder, listener);
                } catch (IOException e) {
                    Log.e(TAG, "download failed : " + e);
                    notifyProgress(listener, 0, packageFolder, PackageStatus.DOWNLOAD_FAILED);
                    // Returning here still runs the finally below, so the response is closed on
                    // both paths.
                    return;
                } finally {
                    // Closed after download has read the whole body and before the unzip starts.
                    response.close();
                }

                try {
                    unzip(zipFile, packageFolder, listener);
                } catch (IOException e) {
                    Log.e(TAG, "unzip failed : " + e);
                    // Removes whatever was extracted before the failure, so packageList does not
                    // show a half-unpacked package. The zip is kept.
                    deleteRecursive(packageFolder);
                    notifyProgress(listener, 0, packageFolder, PackageStatus.UNZIP_FAILED);
                    return;
                }
                // Sent only when every entry was written.
                notifyProgress(listener, 100, packageFolder, PackageStatus.UNZIP_SUCCESSFUL);
            }
        });
    }

    protected void download(ResponseBody body, File zipFile, File packageFolder, SMAPackageListener listener) throws IOException {
        // Creates the zip folder on the first download.
        zipFile.getParentFile().mkdirs();
        // The length is -1 when the server sends none; every progress report is then 0 until the
        // end.
        long total = body.contentLength();
        long read = 0;
        // Starting at -1 makes the first chunk always send a report, even at 0 percent.
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zipFile)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                // Long arithmetic keeps large files from overflowing. Example: with a total of
                // 200000, after 8192 bytes 819200 / 200000 gives 4, and after 16384 bytes it gives
                // 8. A report is sent only when the percent changes, so there are at most 101 when
                // the length is known.
                int percent = total > 0 ? (int) (read * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifyProgress(listener, percent, packageFolder, PackageStatus.DOWNLOAD_RUNNING);
                }
            }
        }
    }

    protected void unzip(File zipFile, File packageFolder, SMAPackageListener listener) throws IOException {
        // The trailing separator makes the prefix test exact. For folder packages/abc, an entry
        // ../abcd/x resolves to packages/abcd/x, which starts with packages/abc but not with
        // packages/abc/.
        String folderPath = packageFolder.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            // The loop body runs only when there are entries, so a total of 0 never reaches the
            // division.
            int total = zip.size();
            int done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(packageFolder, entry.getName());
                // Canonical paths resolve .. and links. An entry that would land outside
                // packageFolder stops the unzip with an IOException, which leads to UNZIP_FAILED.
                if (!file.getCanonicalPath().startsWith(folderPath)) {
                    throw new IOException("entry outside the package : " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created for each file because a zip need not list its
                    // directories as entries.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                done++;
                // Counts entries, not bytes. Example: 3 entries give 33, 66, then 100.
                int percent = done * 100 / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifyProgress(listener, percent, packageFolder, PackageStatus.UNZIP_RUNNING);
                }
            }
        }
    }

    /**
     * listener must not be null. It is called later on the main thread, after this method has
     * returned.
     */
    protected void notifyProgress(final SMAPackageListener listener, final int percent, final File packageFolder, final PackageStatus status) {
        mainHandler.post(() -> listener.onProgress(percent, packageFolder, status));
    }

    /**
     * Deletes the downloaded zip files.
     */
    public void clearZipFolder() {
        File[] files = getZipFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
            }
        }
    }

    /**
     * Deletes every unpacked package but keepName.
     */
    public void deleteAllPackages(String keepName) {
        // A null keepName matches no folder, so every package is deleted.
        File[] folders = getPackageFolder().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (!folder.getName().equals(keepName)) {
                    deleteRecursive(folder);
                }
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file, which ends the recursion.
     */
    protected void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
