package com.norletor.commonframework.handwritingrecognition

/**
 * Where a locale's text assets stand: QUEUED waits behind another install, INSTALLING downloads.
 */
enum class InstallationStatus {
    UNINSTALLED,
    QUEUED,
    INSTALLING,
    INSTALLED,
}
