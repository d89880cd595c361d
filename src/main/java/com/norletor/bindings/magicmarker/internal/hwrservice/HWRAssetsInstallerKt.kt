package com.norletor.bindings.magicmarker.internal.hwrservice

import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.Version

/**
 * Version of these installer settings, separate from the bundled recognition asset version below.
 */
internal val currentVersion = Version(1, 0, 0, 4)
private val currentMyscriptAssetVersion = Version(
    1, 4, 1
)

private const val TAG = "HWRAssetsInstaller"

/**
 * Folder name under the base folder; LocalHWRService resolves its conf and resources directories
 * inside it.
 */
internal const val recognitionAssetsText = "recognition_assets_text"
private const val installedAssetsKey = "installed_assets"
private const val currentPlatform = "iq"
private const val onlineLocalesManifestUrlProd =
    "https://downloads.vendor.example/software/cocoapods/sources/myscript-iink/$currentPlatform"
private const val manifest_prod = "resources_manifest.json"
private const val manifest_prod_iq4 = "resources_manifest_iq4.json"
