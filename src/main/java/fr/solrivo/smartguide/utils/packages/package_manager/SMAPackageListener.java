package fr.solrivo.smartguide.utils.packages.package_manager;

import java.io.File;

/**
 * Progress of SMAPackageManager.downloadUnzipPackage, called on the main thread.
 */
public interface SMAPackageListener {

    /**
     * @param percent       0..100 of the current step (download or unzip)
     * @param packageFolder folder the package is unzipped into
     * @param status        current step
     */
    void onProgress(int percent, File packageFolder, PackageStatus status);
}
