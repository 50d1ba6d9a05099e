// Stand-in for the maker's SCCRM kit QR code service: keeps the code of the last check-in with its
// expiry, as an image (the code's text, not a real QR code) in the folder the app's check-in
// notification reads.
package mb.android.kits.sccrm.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import mb.android.kits.sccrm.SccrmKit
import java.io.File
import java.io.FileOutputStream

class QrCodeService {
    private val prefs = SccrmKit.context.getSharedPreferences(PREFS, 0)

    fun hasStoredCodeWithinTimeLimit(): Boolean =
        System.currentTimeMillis() < prefs.getLong(KEY_EXPIRES_AT, 0) && codeFile().exists()

    fun storeCode(code: String, expiresAt: Long) {
        val bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 34f; textAlign = Paint.Align.CENTER }
        // A UUID does not fit one line, so the code is drawn in lines of 18 characters.
        code.chunked(18).forEachIndexed { i, line -> canvas.drawText(line, 240f, 220f + i * 48f, paint) }

        // The notification attaches the first file of the folder, so only the newest code is kept.
        val folder = codeFolder()
        folder.listFiles()?.forEach { it.delete() }
        folder.mkdirs()
        FileOutputStream(codeFile()).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        prefs.edit().putLong(KEY_EXPIRES_AT, expiresAt).apply()
    }

    fun getStoredCodeImage(): Bitmap? = BitmapFactory.decodeFile(codeFile().path)

    // The app reads this folder as filesDir + "qr_code", with no separator.
    private fun codeFolder() = File(SccrmKit.context.filesDir.toString() + "qr_code")

    private fun codeFile() = File(codeFolder(), "checkin_code.png")

    private companion object {
        const val PREFS = "sccrm_qr_code"
        const val KEY_EXPIRES_AT = "expires_at"
    }
}
