/*
 * Holds subscription settings (SKUs, main SKU and URLs, clear settings, promo items) and picks the
 * promo item active at a moment.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers

import android.text.TextUtils

data class PhotoSubscriptionConfig(
    val subscriptionSkus: List<String>? = null,
    val mainSubscriptionSku: String? = null,
    val startPoint: String? = null,
    val mainSubscriptionUrl: String? = null,
    val mainSubscriptionUrlShort: String? = null,
    val mainSubscriptionUrlOnLaunch: String? = null,
    val mainSubscriptionUrlAfterSave: String? = null,
    val clear: Boolean? = null,
    val clearTime: Long? = null,
    val promo: List<PhotoPromoItem>? = null
) {
    /**
     * The main SKU must be non-empty and contained in a non-empty SKU list.
     */
    val isValid: Boolean
        get() = subscriptionSkus?.size ?: 0 > 0 && !TextUtils.isEmpty(mainSubscriptionSku)
                && !TextUtils.isEmpty(mainSubscriptionUrl) && subscriptionSkus?.contains(mainSubscriptionSku) == true

    fun totalPromoPeriod(): Long {
        promo?.let {
            for (p in it) {
                p?.endTime?.let {

                }
            }
        }
        // Parses as (clearTime ?: 0) * 1000, so clearTime 60 gives 60000 and null gives 0.
        return (clearTime ?: 0L + 0L)  * 1000L
    }

    fun getCurrentPromoItem(moment: Long?): PhotoPromoItem? {
        // A negative moment returns null, while a null moment means now.
        if ((moment ?: 0L) < 0L)
            return null
        val currentMoment: Long = moment ?: System.currentTimeMillis()
        return promo?.let { items ->
            items.filter {
                // Bounds are exclusive, and a missing endTime becomes 0, so that item never
                // matches; the first match in list order wins.
                currentMoment > it.startTime ?: 0L && currentMoment < it.endTime ?: 0L
            }.firstOrNull()
        } ?: null
    }
}
