/*
 * Installs the filter packs bundled in the app's assets. It first decides whether any asset pack
 * is missing from the stored settings. If one is, a background task joins the archive parts under
 * preinstall/zip into one zip file, extracts that zip next to itself, and merges the packs listed
 * in preinstall/filters.json into the stored pack list. These steps must run in that order,
 * because extraction reads the file the copy wrote. Progress goes to an optional Listener, and a
 * broadcast is sent when the task ends, whether it failed or not.
 */
package pic.photoeditor.collagemaker.Utils.photo_storage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;
import app.filters.aou;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PreinstallManager {

	private static final String TAG = PreinstallManager.class.getSimpleName();

	/**
	 * Set on the first preinstall run and never cleared, so each manager instance starts at most
	 * one task.
	 */
	private AsyncTask<Void, Void, Object> task;
	private Context context;

	private static final int PREINSTALL_PACKS_COUNT = 4;
	private Listener listener;

	public PreinstallManager(Context context) {
		this.context = context;
	}

	private void addFiltersToSettings(final List<Pack> filters) {
		for (Pack f : filters) {
			addFilterToSettings(f);
		}
	}

	/**
	 * Replaces by id: every stored pack whose id equals the new one, ignoring case, is removed,
	 * then the new pack is appended and the list is saved, so a reinstalled pack moves to the end.
	 * Settings are read again for each pack, so later packs in a batch see the earlier ones.
	 */
	private void addFilterToSettings(final Pack filter) {
		SettingsApp settings = new SettingsApp(context);
		List<Pack> listPacks = settings.getFilterPacks();
		for (int i = 0; i < listPacks.size(); ++i) {
			Pack item = listPacks.get(i);
			if (item.getId().equalsIgnoreCase(filter.getId())) {
				listPacks.remove(i);
				i--;
			}
		}
		listPacks.add(filter);

		settings.setFilterPacks(listPacks);
	}

	private void copyZip() throws Throwable {
		try {
			File zipfile = FilterStorage.getFilterFile("archive.zip", context);
			if (zipfile == null) return;

			if (zipfile.exists()) {
				// Removing the old archive means that with no asset parts no archive is left, and
				// the later unpack then fails on the missing file.
				zipfile.delete();
			}

			String[] files = context.getAssets().list("preinstall/zip");
			// String sorting is lexicographic, so a part named part10 sorts before part2.
			Arrays.sort(files);
			// the archive parts are joined in sorted order into one zip file
			if (files.length > 0) {
				zipfile.getParentFile().mkdirs();

				FileOutputStream output = new FileOutputStream(zipfile.getAbsolutePath());
				try {
					for (String file : files) {
						InputStream input = context.getAssets().open("preinstall/zip/" +
								file);
						try {
							int size = 0;
							byte[] buffer = new byte[1024];
							while ((size = input.read(buffer)) != -1) {
								output.write(buffer, 0, size);
							}
							output.flush();
						} finally {
							input.close();
						}
					}
				} finally {
					output.close();
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Returns Utils.md5 of the value placed between a fixed prefix and a fixed suffix, so the
	 * result depends only on value.
	 */
	public String getZipPassword(String value) {
		return Utils.md5("pack" + value + "cml7");
	}

	/**
	 * True when nothing is stored yet, false when the asset list is empty, and otherwise true only
	 * if some asset pack's system name matches no stored pack. Example: stored a and b with assets
	 * a, b and c removes a and b, leaves c, and returns true.
	 */
	private boolean isPacksPreInstallNeed() {
		SettingsApp settings = new SettingsApp(context);
		List<Pack> currentFilters = settings.getFilterPacks();
		if (currentFilters != null && currentFilters.size() > 0) {
			List<Pack> listPreInstalledFilters = readFiltersFromAssets();
			if (listPreInstalledFilters != null && listPreInstalledFilters.size() > 0) {
				for (Pack currentDirPack : currentFilters) {
					if (currentDirPack != null) {
						String systemNameCurrent = currentDirPack.getSystemName();
						if (!TextUtils.isEmpty(systemNameCurrent)) {
							for (int i = 0; i < listPreInstalledFilters.size(); ++i) {
								Pack preinstallPack = listPreInstalledFilters.get(i);
								if (currentDirPack != null) {
									String systemNamePreinstalled = preinstallPack.getSystemName();
									if (!TextUtils.isEmpty(systemNamePreinstalled)) {
										if (systemNamePreinstalled.equals(systemNameCurrent)) {
											listPreInstalledFilters.remove(i);
											i--;
											if (listPreInstalledFilters.size() <= 0) {
												return false;
											}
										}
									}
								}
							}
						}
					}
				}
				return listPreInstalledFilters.size() > 0;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private void preinstallFilters() {
		if (task == null) {
			task = new PreinstallTask();
			task.execute();
		}
	}

	public void preinstallFiltersIfNeeded() {
		if (isPacksPreInstallNeed()) {
			preinstallFilters();
		}

	}

	/**
	 * Never returns null, because a null parse result also becomes an empty list. Only IOException
	 * is caught, so a Gson syntax error reaches the caller.
	 */
	public List<Pack> readFiltersFromAssets() {
		InputStream inputStream = null;
		List<Pack> result = null;
		try {
			inputStream = context.getAssets().open("preinstall/filters.json");
			// PackListTypeToken supplies the generic List<Pack> type, which Gson needs in order to
			// build Pack elements.
			result = (List<Pack>) new Gson().fromJson(new InputStreamReader(inputStream), new PackListTypeToken().getType());
		} catch (IOException e) {
			// a missing asset yields an empty list
		} finally {
			Utils.closeStream(inputStream);
		}
		if (result != null) {
			return result;
		} else {
			return new ArrayList<>();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void unpackZip() throws IOException {
		File zipfileFile = FilterStorage.getFilterFile("archive.zip", context);
		if (zipfileFile != null) {
			String location = zipfileFile.getParentFile().getAbsolutePath() + "/";
			String zipfile = "archive.zip";
			unpackZip(location, zipfile);
		}
	}

	/**
	 * Entry names are appended to path, so path must end with a separator. A file entry needs its
	 * parent directory to exist already.
	 */
	private void unpackZip(String path, String zipname) throws IOException {
		InputStream is;
		ZipInputStream zis;
		is = new FileInputStream(path + zipname);
		zis = new ZipInputStream(new BufferedInputStream(is));
		try {
		ZipEntry ze;

		byte[] buffer = new byte[1024];
		int count;
		while ((ze = zis.getNextEntry()) != null) {
			String filename = ze.getName();
			if (ze.isDirectory()) {
				File fmd = new File(path + filename);
				fmd.mkdirs();
				continue;
			}

			FileOutputStream fout = new FileOutputStream(path + filename);
			try {
				// On a ZipInputStream, read returns -1 at the end of the current entry, not at the
				// end of the archive.
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
			} finally {
				fout.close();
			}
			zis.closeEntry();
		}
		} finally {
			zis.close();
		}
	}

	public interface Listener {

		public void onError();

		public void onFinish();

		public void onStart();

		public void onSuccess();
	}

	class PackListTypeToken extends aou<List<Pack>> {
	}

	class PreinstallTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPostExecute(final Object result) {
			if (result instanceof Throwable) {
				if (listener != null) {
					listener.onError();
				}
			} else {
				if (listener != null) {
					listener.onSuccess();
				}
			}
			if (listener != null) {
				listener.onFinish();
			}
			// Sent after either outcome, even when no listener is set.
			context.sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));
		}

		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		protected Object doInBackground(final Void... dirs) {
			try {
				copyZip();
				unpackZip();
				// Settings change only after both file steps succeed, so an exception leaves the
				// stored list untouched.
				addFiltersToSettings(readFiltersFromAssets());
				return null;
			} catch (Throwable ex) {
				// Exceptions go to onPostExecute, which calls onError. Any other Throwable is only
				// printed and null is returned, so it is reported as success.
				if (ex instanceof Exception) {
					return ex;
				} else {
					ex.printStackTrace();
				}
			}
			return null;
		}
	}
}
