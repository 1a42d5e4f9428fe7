/*
 * Lets the user pick separate save folders for photos and videos with the system folder picker,
 * which opens at the primary DCIM folder. A picked tree URI from the external storage provider is
 * reduced to its document ID. That ID goes to MediaDirectoryProvider.parseDestination along with
 * the mounted volume names and the SDK level. A null result shows a hint toast; otherwise the
 * destination is saved and the path labels are refreshed. The labels are also refreshed on
 * creation and on every resume.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import app.binding.SavePathSettingBinding
import app.ui.setupPageStatusBar
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.MediaDirectoryProvider
import com.braviro.photo.watermark_camera.utils.SaveMediaType
import com.braviro.photo.watermark_camera.utils.ToastHelper

class SavePathSettingActivity : BaseActivity() {
    private lateinit var binding: SavePathSettingBinding

    /**
     * Both launchers are registered as field initializers, so they exist before the activity
     * starts, as the result API requires. A cancelled picker delivers null, which is ignored.
     */
    private val photoFolderPicker = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) saveSelectedFolder(uri, SaveMediaType.PHOTO)
    }
    private val videoFolderPicker = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) saveSelectedFolder(uri, SaveMediaType.VIDEO)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPageStatusBar()
        binding = SavePathSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.closeLayout.setOnClickListener { finish() }
        binding.photoPathLayout.setOnClickListener {
            // The URI only sets where the picker opens; the user can move to any folder from
            // there.
            photoFolderPicker.launch(primaryDcimDocumentUri())
        }
        binding.videoPathLayout.setOnClickListener {
            videoFolderPicker.launch(primaryDcimDocumentUri())
        }

        refreshPaths()
    }

    override fun onResume() {
        super.onResume()
        // This guard keeps refreshPaths from touching the lateinit binding before it is set.
        if (::binding.isInitialized) {
            refreshPaths()
        }
    }

    private fun primaryDcimDocumentUri(): Uri {
        return DocumentsContract.buildDocumentUri(
            EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY,
            PRIMARY_DCIM_DOCUMENT_ID,
        )
    }

    private fun refreshPaths() {
        binding.photoPath.text = MediaDirectoryProvider.describeStorage(SaveMediaType.PHOTO)
        binding.videoPath.text = MediaDirectoryProvider.describeStorage(SaveMediaType.VIDEO)
    }

    private fun saveSelectedFolder(uri: Uri, type: SaveMediaType) {
        // Only tree URIs from the external storage provider yield an ID such as "primary:DCIM".
        // Other URIs give null, and runCatching also turns a thrown exception into null.
        val documentId = runCatching {
            if (uri.authority == EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY && DocumentsContract.isTreeUri(uri)) {
                DocumentsContract.getTreeDocumentId(uri)
            } else {
                null
            }
        }.getOrNull()
        val directory = MediaDirectoryProvider.parseDestination(
            stored = documentId,
            type = type,
            mounted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // getExternalVolumeNames exists from API 29, so older devices pass an empty set.
                MediaStore.getExternalVolumeNames(this)
            } else {
                emptySet()
            },
            sdk = Build.VERSION.SDK_INT,
        )

        if (directory == null) {
            val expectedTypeName = when (type) {
                SaveMediaType.PHOTO -> "DCIM 或 Pictures"
                // The video hint text on API 29 differs from the one on every other level.
                SaveMediaType.VIDEO -> if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    "DCIM 或 Movies"
                } else {
                    "DCIM、Movies 或 Pictures"
                }
            }
            ToastHelper.showCenterToast(this, "请选择可用存储中的 $expectedTypeName 文件夹")
            return
        }

        // The destination is saved only after parseDestination accepted the folder, and the labels
        // are refreshed before the confirmation toast.
        MediaDirectoryProvider.saveDestination(type, directory)
        refreshPaths()
        ToastHelper.showCenterToast(this, "保存路径已更新")
    }

    companion object {
        private const val EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY = "com.android.externalstorage.documents"
        private const val PRIMARY_DCIM_DOCUMENT_ID = "primary:DCIM"
        fun start(context: Context) {
            val intent = Intent(context, SavePathSettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
