/*
 * Opens the newest server news page at most once per news id, by comparing the id in the reply
 * with the id saved in SettingsApp.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.content.Context;
import android.text.TextUtils;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoApiListener;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoNewsInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_about.PhotoWebActivity;

public class PhotoNewsManager {

	public void checkNews(final Context context) {
		checkNews(context, false);
	}

	/**
	 * The isNewTask flag picks PhotoWebActivity.showNewTask instead of show when the page is
	 * opened.
	 */
	public void checkNews(final Context context, final boolean isNewTask) {
		SettingsApp sh = new SettingsApp(context);
		int currentID = sh.getNewsId();
		// A negative stored id is reset to 0 and this call makes no request, so news is fetched
		// only from the next call on.
		if (currentID < 0) {
			sh.setNewsId(0);
			return;
		}

		new PhotoNewsInvokerPhoto(context, new PhotoApiListener<PhotoNewsInvokerPhoto.Responce>() {

			@Override
			public void onDataLoad(PhotoNewsInvokerPhoto.Responce data, Throwable ex) {
				// A failed request, a missing id or an empty URL does nothing.
				if (ex == null && data != null && data.getId() != null && !TextUtils.isEmpty(data.getUrl())) {
					int id = data.getId();
					String url = data.getUrl();
					// Settings are read again here, so the comparison uses the value at reply time
					// rather than at request time.
					SettingsApp sh = new SettingsApp(context);
					// The id is saved before the page opens; for example, a stored id of 3 and a
					// reply of 5 saves 5 and shows the page, and a later reply of 5 shows nothing.
					if (sh.getNewsId() < id) {
						sh.setNewsId(id);
						if (isNewTask) {
							PhotoWebActivity.showNewTask(context, url);
						} else {
							PhotoWebActivity.show(context, url);
						}
					}
				}
			}
		}).getNews();
	}


}
