// Stand-in for the maker's SCCRM kit QR code service: keeps the code of the last check-in with its
// expiry, as a QR code image (drawn with ZXing) in the folder the app's check-in notification reads.
package mb.android.kits.sccrm.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import mb.android.kits.sccrm.SccrmKit
import java.io.File
import java.io.FileOutputStream

class QrCodeService {
    private val prefs = SccrmKit.context.getSharedPreferences(PREFS, 0)

    fun hasStoredCodeWithinTimeLimit(): Boolean =
        System.currentTimeMillis() < prefs.getLong(KEY_EXPIRES_AT, 0) && codeFile().exists()

    fun storeCode(code: String, expiresAt: Long) {
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, SIZE, SIZE)
        val pixels = IntArray(SIZE * SIZE) { if (matrix[it % SIZE, it / SIZE]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)

        // The notification attaches the first file of the folder, so only the newest code is kept.
        val folder = codeFolder()
        folder.listFiles()?.forEach { it.delete() }
        folder.mkdirs()
        FileOutputStream(codeFile()).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        prefs.edit().putLong(KEY_EXPIRES_AT, expiresAt).apply()
    }

    fun getStoredCodeImage(): Bitmap? = BitmapFactory.decodeFile(codeFile().path)

    private fun codeFolder() = File(SccrmKit.context.filesDir, "qr_code")

    private fun codeFile() = File(codeFolder(), "checkin_code.png")

    private companion object {
        const val SIZE = 480
        const val PREFS = "sccrm_qr_code"
        const val KEY_EXPIRES_AT = "expires_at"
    }
}
