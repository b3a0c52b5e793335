/*
 * Holds one optional-field promo offer, derives its active window from startTime plus duration,
 * and wraps its push message in a broadcast PendingIntent for the click receiver.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import app.filters.EnablePeriod

import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler.PhotoSchedulePushClickReceiver

data class PhotoPromoItem(
    val id: Long? = null,
    val sku: String? = null,
    val skuOriginal: String? = null,
    val startTime: Long? = null,
    val duration: Long? = null,
    val trialPeriod: String? = null,
    val pushMessage: String? = null,
    val url: String? = null,
    val urlOnLaunch: String? = null,
    val urlAfterSave: String? = null,
    val urlShort: String? = null
) {
    /**
     * Null unless both startTime and duration are set; for example start 1000 with duration 500
     * gives 1500.
     */
    val endTime: Long?
        get() {
            if (startTime != null && duration != null) {
                return startTime + duration
            }
            return null
        }

    val enablePeriod: EnablePeriod?
        get() {
            if (startTime != null && duration != null) {
                return EnablePeriod(startTime, startTime + duration)
            }
            return null
        }

    /**
     * The original SKU, trial period and the extra URLs may stay null.
     */
    val isValid: Boolean
        get() = id != null && sku != null && startTime != null && duration != null && pushMessage != null && url != null

    fun toPendingIntent(context: Context): PendingIntent {
        val i = Intent(context, PhotoSchedulePushClickReceiver::class.java)
        i.putExtra("pushType", -1000)
        i.putExtra("text", this.pushMessage ?: "")
        // The id, truncated to Int, is the request code, so distinct ids give distinct
        // PendingIntents; a null id uses -1.
        return PendingIntent.getBroadcast(context, this.id?.toInt() ?: -1,i, 0)
    }
}
