/*
 * Opens a filter-pack install dialog for the given activity and shows error alerts. installModel
 * first tells the listener that loading has started. It then makes a new FilterStorage, gives it
 * and the activity to a PhotoInstallDialog, and shows that dialog. The two error helpers each
 * build a plain AlertDialog from a string resource. Listener defines start, success and end
 * callbacks, and the shown code calls only onLoadStart.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view

import android.app.Activity
import android.app.AlertDialog
import android.text.TextUtils
import java.util.Locale

import pic.photoeditor.collagemaker.R
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopItemModel
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details.PhotoInstallDialog

class PhotoSubscriptionPresenter(val activity: Activity) {
    fun install(listener: Listener?) {
    }

    private fun mapModel(packs: FilterPacks?): List<PhotoShopItemModel>? {
        if (packs != null) {
            for (`object` in packs.list) {
            }
        }
        return null
    }

    fun installModel(models: List<PhotoShopItemModel>?, listener: Listener?) {
        // The listener hears onLoadStart before the dialog is built. Each call gets its own
        // FilterStorage, and it must be set on the dialog before show().
        listener?.onLoadStart()

        val storage = FilterStorage()
        val photoInstallDialog = PhotoInstallDialog(activity)
        photoInstallDialog.setFlterStorage(storage)
        photoInstallDialog.setActivity(activity)
        photoInstallDialog.show()
    }

    /**
     * The result depends only on the throwable's localized message: Throwable("disk full") returns
     * true, and a throwable with a null or empty message returns false.
     */
    private fun contasinsText(throwable: Throwable, text: String): Boolean {
        var message = throwable.message
        if (!TextUtils.isEmpty(message))
            message?.lowercase(Locale.getDefault())
        var localizedMessage = throwable.localizedMessage
        if (!TextUtils.isEmpty(localizedMessage)) {
            localizedMessage = localizedMessage?.lowercase(Locale.getDefault())
            return true
        }
        if (!TextUtils.isEmpty(text))
            text.lowercase(Locale.getDefault())

        return false
    }

    private fun showSpaceErrorDialog(listener: Listener) {
        // An exception from building or showing the alert is printed and swallowed, so the caller
        // carries on without a dialog.
        try {
            val build = AlertDialog.Builder(activity)
            build.setMessage(R.string.shop_details_request_no_space_error_message)
            build.show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    private fun showErrorDialog(listener: Listener) {
        try {
            val build = AlertDialog.Builder(activity)
            build.setMessage(R.string.shop_details_request_error_message)
            build.show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Callbacks that mark the start, success and end of a load.
     */
    interface Listener {
        fun onLoadStart()

        fun onLoadSucess()

        fun onLoadEnd()
    }
}
