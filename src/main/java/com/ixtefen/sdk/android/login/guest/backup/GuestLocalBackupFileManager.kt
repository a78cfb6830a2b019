package com.ixtefen.sdk.android.login.guest.backup

import android.os.Environment
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.io.File

/**
 * Where the guest backup file lies: in Documents from Android 11, in the storage root before.
 */
internal object GuestLocalBackupFileManager {

    class BackupFile(private val directory: () -> File, val fileName: String) {
        fun toFile(): File = File(directory(), fileName)
    }

    private const val FOLDER = "msdk"

    val relativeFilePath: String
        get() = "${Environment.DIRECTORY_DOCUMENTS}/$FOLDER/"

    /** The configured name, else one per app. */
    val file: BackupFile
        get() = BackupFile(
            { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), FOLDER) },
            MSDK.configs.guestLoginConfigs.customExternalFileName.ifEmpty { "guest_${MetaDataProvider.appId}.dat" },
        )

    @Suppress("DEPRECATION")
    val v4LegacyFile: BackupFile
        get() = BackupFile({ File(Environment.getExternalStorageDirectory(), FOLDER) }, file.fileName)
}
