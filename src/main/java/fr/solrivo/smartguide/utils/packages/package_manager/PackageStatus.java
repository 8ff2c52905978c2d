package fr.solrivo.smartguide.utils.packages.package_manager;

/**
 * Steps of a package download and unzip, as reported to a SMAPackageListener.
 */
public enum PackageStatus {
    DOWNLOAD_PENDING,
    DOWNLOAD_RUNNING,
    DOWNLOAD_PAUSED,
    DOWNLOAD_FAILED,
    UNZIP_RUNNING,
    UNZIP_SUCCESSFUL,
    UNZIP_FAILED
}
