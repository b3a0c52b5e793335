/*
 * Installs filter packs from a shop item onto the device and keeps the stored pack list in
 * SettingsApp up to date. For each pack, saveBundle checks the local record and files, then
 * downloads the pack's zip over HTTP, extracts it into the filters folder and reads the pack JSON.
 * It builds Pack, Filter and Effect models from that JSON and replaces any stored pack with the
 * same id. Every file name is resolved through getFilterFile against a "Filters" folder placed in
 * internal or external storage according to a setting. The instance fields listener and isCanceled
 * are shared by saveBundle and downloadFilterFile, and nothing in this class clears isCanceled
 * once cancelForce sets it.
 */
package pic.photoeditor.collagemaker.Utils.photo_storage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

import common.AppLogger;
import app.filters.JsonConverter;
import common.StringUtils;
import common.ZipArchive;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.ShopPack;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopItemModel;

public class FilterStorage {

    /**
     * Progress callbacks for saveBundle; position is the zero-based index of the pack in the shop
     * item's pack list, and onDownload receives a fraction from 0 to 1.
     */
    public interface Listener {
        public void onInit(int count);

        public void onStart(int position);

        public void onDownload(double progress);

        public void onUnZip(int position);

        public void onStore(int position);

        public void onFinish();
    }


    /**
     * Resolves a bare file name inside the filters folder, falling back to the download cache
     * directory when that folder cannot be created. For example, "pack.7.json" becomes
     * <root>/<package>/Filters/pack.7.json. An empty name yields the folder itself, which
     * saveBundle uses as its extraction target.
     */
    public static File getFilterFile(String fileName, Context context) {
        File root = getFiltersFolder(context);
        if (root == null) {
            root = Environment.getDownloadCacheDirectory();
        }

        if (root != null) {
            return new File(root.getAbsolutePath() + File.separator + fileName);
        } else {
            AppLogger.logError("Unable to get filter storage directory");
        }

        return null;
    }

    /**
     * Returns the stored packs, marking a pack free with a zero USD price when either all-free
     * setting is on or its system name is purchased. These changes are made on the returned
     * objects only and are not written back by this method.
     */
    public static List<Pack> getFilterPaks(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);

        List<Pack> packs = settingsApp.getFilterPacks();

        boolean isFreePurchase = settingsApp.isAllFree();
        if (settingsApp.isProductsFree()) {
            isFreePurchase = true;
        }

        if (packs != null && packs.size() > 0) {
            PhotoPurchaseManager photoPurchaseManager = new PhotoPurchaseManager(context);
            for (Pack pack : packs) {
                boolean isPurchase = photoPurchaseManager.isPurchased(pack.getSystemName());

                if (isFreePurchase || isPurchase) {
                    pack.setFree(true);
                    pack.setForShare(false);
                    pack.setTryPack(false);

                    pack.setPrice("0");
                    pack.setPriceCurrencyCode("USD");
                    pack.setPriceValue(0.0);
                }
            }
        }

        return packs;
    }

    /**
     * Set only by cancelForce; saveBundle and downloadFilterFile poll it between steps and stop
     * early.
     */
    private boolean isCanceled;
    private Listener listener;

    /**
     * Same as the full overload with isSub false.
     */
    public void saveBundle(PhotoShopItemModel shopItemModel, Context context, boolean isTry, boolean isBuy, String orderId,
                           boolean ignoreRemoved) throws ClientProtocolException, FileNotFoundException, IOException, ZipException {
        saveBundle(shopItemModel, context, isTry, isBuy, false, orderId, ignoreRemoved);
    }

    /**
     * Walks the shop item's packs in order and takes one of four paths for each. It skips packs on
     * the removed list unless ignoreRemoved is set, and does nothing for a local pack that is
     * free, not a trial, not for sharing and has all its files. A subscriber with a complete local
     * pack gets only a record update. Otherwise it downloads when the pack is missing, on a trial,
     * or when files are missing, and in any remaining case it clears the trial flags. Download,
     * zip and JSON errors propagate to the caller.
     */
    public void saveBundle(PhotoShopItemModel shopItemModel, Context context, boolean isTry, boolean isBuy, boolean isSub,
                           String orderId, boolean ignoreRemoved) throws ClientProtocolException, FileNotFoundException, IOException, ZipException {
        if (shopItemModel == null || shopItemModel.getPacks() == null) {
            return;
        }
        if (listener != null) {
            listener.onInit(shopItemModel.getPacks().size());
        }

        // Starts at -1 so the first onStart reports 0; it is advanced before the removed-pack
        // check, so reported indices stay aligned with the shop list even for skipped packs.
        int position = -1;

        SettingsApp settingsApp = new SettingsApp(context);
        List<Pack> removedPacks = settingsApp.getRemovedPacks();

        for (FilterPacks.Pack pfp : shopItemModel.getPacks()) {
            // Breaking here keeps packs already stored in earlier iterations.
            if (isCanceled) {
                break;
            }
            if (listener != null) {
                listener.onStart(++position);
            }

            // Matches either the id or the system name against either field of the removed packs.
            if (!ignoreRemoved && isPacksListContainsPack(removedPacks, pfp))
                continue;

            // проверяем есть ли фильтр в локальной базе
            Pack localPack = isFilterExist(pfp.getId(), context);
            // Defaults to true only so the checks below work when there is no local pack; in that
            // case localPack == null alone selects the download path.
            boolean localPackExists = true;
            if (localPack != null) {
                localPackExists = isAllFilesExitsForFilter(localPack, context);
            }

            // если все файлы фильтра есть в хранилище, и пак бесплатный, не пробный и не для шеринга - то
            // не качаем и ничего не делаем
            if (!(localPack != null && localPack.isFree() && !localPack.isTryPack() && !localPack.isForShare() && localPackExists)) {

                // Example: a complete local pack with isSub true is re-saved through
                // updateFilterPack without any network traffic.
                if ((localPack != null && isSub && localPackExists)) {  // есть пак и юзер оформил подписку
                    new SettingsApp(context).updateFilterPack(localPack);
                } else if (localPack == null || isTry || !localPackExists) {  // это проба или первое скачивание пака

                    if (isCanceled) {
                        break;
                    }
                    String id = pfp.getId();
                    String url = pfp.getBinaryUrl();
                    String path = FilterStorage.getFilterFile("archiv_" + id + ".zip", context).getAbsolutePath();
                    // Mode precedence is sub, then buy, then try. The order id is appended only
                    // when buying with a non-empty id, e.g. "A1" adds "&oid=A1".
                    String downloadMode = getDownloadMode(isTry, isBuy, isSub);
                    if (!TextUtils.isEmpty(downloadMode)) {
                        url += "";
                        if (isBuy && !TextUtils.isEmpty(orderId)) {
                            url += "&oid=" + orderId;
                        }
                    }

                    // Any earlier archive at this path is deleted first, and a partial file is
                    // removed if the transfer fails with an IOException.
                    downloadFilterFile(url, path, context);

                    if (listener != null) {
                        // Reported as 1 even when the server sent no Content-Length and no
                        // intermediate progress was shown.
                        listener.onDownload(1);
                    }

                    if (isCanceled) {
                        break;
                    }

                    // The password depends only on the pack id; it is applied only if the archive
                    // reports encryption, and an empty one aborts with NullPointerException.
                    String zipPassword = getZipPassword(id);

                    ZipArchive zipArchiv = new ZipArchive(path);

                    if (zipArchiv.isEncrypted()) {
                        if (StringUtils.isEmpty(zipPassword)) {
                            throw new NullPointerException();
                        }
                        zipArchiv.setPassword(zipPassword.toCharArray());
                    }

                    // Extracts into the filters folder root; the next step reads pack.<id>.json
                    // from there, so the archive must place it at its top level.
                    zipArchiv.extractAll(FilterStorage.getFilterFile("", context).toString());

                    if (listener != null) {
                        listener.onUnZip(position);
                    }

                    if (isCanceled) {
                        break;
                    }

                    JsonConverter jsonConverter = new JsonConverter();
                    ShopPack shopPack;

                    FileReader packReader = new FileReader(FilterStorage.getFilterFile("pack." + id + ".json", context));
                    try {
                        shopPack = jsonConverter.fromJson(packReader, ShopPack.class);
                    } finally {
                        packReader.close();
                    }

                    // A null free flag from the shop item counts as not free.
                    Boolean isFreeTemp = shopItemModel.getIsFree();
                    boolean isFreePack = isFreeTemp == null ? false : isFreeTemp;

                    Pack pack = new Pack();
                    pack.setId(pfp.getId());
                    pack.setUpdateDate(pfp.getUpdateDate());
                    // Example: a trial of a paid pack gives tryPack true and free false. A plain
                    // purchase with isTry and isSub false gives tryPack false and free true. A
                    // free pack is never a trial.
                    pack.setTryPack((isTry || isSub) && !isFreePack);
                    pack.setForShare(shopItemModel.isForShare());
                    pack.setPrice(shopItemModel.getPrice());
                    // isBuy forces free even when isTry or isSub is also set; a subscription
                    // without isBuy stays non-free and marked as a trial.
                    pack.setFree(isFreePack || (!(isTry || isSub)) || isBuy);

                    pack.setCoverUrl(shopPack.getCoverUrl());
                    pack.setName(shopPack.getName());
                    // Prefixes "#" to the color values taken from the pack JSON.
                    pack.setRibbonColor("#" + shopPack.getRibbonColor());
                    pack.setRibbonCornersColor("#" + shopPack.getRibbonCornersColor());
                    pack.setSystemName(pfp.getSystemName());

                    // Null filter entries in the JSON are skipped rather than stored.
                    for (ShopPack.FilterPack filterPack : shopPack.getPacks()) {
                        if (filterPack != null) {
                            pack.getFilters().add(createFilter(filterPack, context));
                        }
                    }

                    // Stored packs with the same id (case-insensitive) are removed, and i--
                    // re-checks the element shifted into slot i. The new pack is then appended, so
                    // a re-download replaces the old entry and moves it to the end.
                    List<Pack> packs = settingsApp.getFilterPacks();


                    for (int i = 0; i < packs.size(); i++) {
                        if (packs.get(i).getId().equalsIgnoreCase(pack.getId())) {
                            packs.remove(i);
                            i--;
                        }
                    }


                    packs.add(pack);
                    settingsApp.setFilterPacks(packs);

                    // убираем пак из списка удалённых
                    settingsApp.removeRemovedPacks(pack);

                    // The analytics event is sent only for trial downloads made without a
                    // subscription.
                    if (isTry && !isSub) {
                        Utils.googleActionSend("filterspack", "try", "", context);
                    }

                    if (listener != null) {
                        listener.onStore(position);
                    }

                    // после сохранения скачанного пака переходим к следующему паку набора
                    continue;
                } else {
                    // файлы пака уже загружены - снимаем пробный режим
                    localPack.setFree(true);
                    // Only the stored record changes; no files are touched on this path.
                    localPack.setTryPack(false);
                    new SettingsApp(context).updateFilterPack(localPack);
                }
            }
        }
    }

    public Pack saveFilter(ShopPack model, PhotoShopItemModel shopItemModel, Context context, boolean isSub) throws ClientProtocolException, FileNotFoundException, IOException {
        shopItemModel.isForShare();
        for (FilterPacks.Pack pfp : shopItemModel.getPacks()) {
        }
        return null;
    }

    /**
     * Copies name and effect fields from the JSON model into a new Filter, skipping null effects;
     * no file or network access happens here.
     */
    private Filter createFilter(ShopPack.FilterPack ffp, Context context) throws ClientProtocolException, FileNotFoundException, IOException {
        Filter filter = new Filter();
        filter.setName(ffp.getName());

        for (ShopPack.Effect fe : ffp.getEffects()) {
            if (fe == null) {
                continue;
            }
            Effect effect = new Effect();
            effect.setAcv(fe.getAcv());
            effect.setLayer(fe.getLayer());
            effect.setColor(fe.getColor());
            effect.setMode(fe.getMode());
            effect.setType(fe.getType());
            effect.setValue(fe.getValue());
            effect.setRotatable(fe.getRotatable());
            effect.setCropable(fe.getCropable());

            filter.getEffects().add(effect);
        }
        return filter;
    }

    /**
     * Streams the URL to path with a GET request carrying a custom user agent and app headers. Any
     * response other than 200 throws IOException with the code and reason. Progress is reported
     * per chunk when the length is known, and the method returns early if cancelled.
     */
    private void downloadFilterFile(String url, String path, Context context) throws ClientProtocolException, FileNotFoundException, IOException {
        File fa = new File(path);
        if (fa.exists()) {
            fa.delete();
        }

        String clientAppName = context.getString(R.string.app_name_for_useragent);
        String userAgent = null;
        String xAppVersion = Utils.getApplicationVersion(context);
        int appVersionCode = Utils.getApplicationVersionCode(context);
        String androidVersion = Build.VERSION.RELEASE;
        String androidDeviceName = Build.MODEL;
        Rect rect = Utils.getDisplaySize(context);
        String androidDisplay = rect.width() + "x" + rect.height();
        String androidLocale = Utils.getLocale();

        // Produces, for example, "<app> 1.2 (34) (Android; Android 10; <model>; 1080x1920;
        // en_US)".
        userAgent = String.format(
                "%s %s (%s) (Android; Android %s; %s; %s; %s)",
                clientAppName, xAppVersion, appVersionCode, androidVersion, androidDeviceName,
                androidDisplay, androidLocale
        );

        // The outer finally shuts down the connection manager on every exit, including
        // cancellation, HTTP errors and IO failures.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

        HttpUriRequest request = new HttpGet(url);
        request.getParams().setParameter("http.useragent", userAgent);
        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        request.addHeader("X-App-Id", "2");
        request.addHeader("X-App-Version", xAppVersion);
        request.addHeader("X-App-Language", "");
        request.addHeader("uid", new SettingsApp(context).getDeviceId());

        HttpResponse response = httpClient.execute(request);
        StatusLine status = response.getStatusLine();

        // Obtain the response code and if it is anything else than success (200), consider it failure.
        int statusCode = status.getStatusCode();
        if (statusCode != 200) {
            String reason = status.getReasonPhrase();
            throw new IOException("response code: " + statusCode + " reason:" + reason);
        }

        // Obtain the response entity. If there is one, write its content to the file.
        HttpEntity entity = response.getEntity();

        try {
            // Without a Content-Length header totalSize stays 0, which suppresses the per-chunk
            // progress callbacks below.
            int totalSize = response.containsHeader("Content-Length") ? Integer.parseInt(response.getHeaders("Content-Length")[0].getValue()) : 0;

            // With no entity nothing is written and the method returns normally.
            if (entity != null) {
                InputStream input = entity.getContent();
                // Copies in 1 KB chunks, tracking the running total for progress.
                byte data[] = new byte[1024];
                int readBytes;
                int totalReadBytes = 0;
                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(path));

                try {
                while ((readBytes = input.read(data)) > 0) {
                    out.write(data, 0, readBytes);
                    totalReadBytes += readBytes;

                    try {
                        // Example: 512 of 2048 bytes reports 0.25. Listener exceptions are caught
                        // so a failing callback cannot abort the transfer.
                        if (listener != null && totalSize > 0) {
                            listener.onDownload((1.0 * totalReadBytes) / totalSize);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // On cancel the streams are closed and the partial file is left in place.
                    // saveBundle then calls onDownload(1), sees the flag and stops.
                    if (isCanceled) {
                        try {
                            out.flush();
                            out.close();
                            input.close();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        return;
                    }

                    if (readBytes <= 0) {
                        break;
                    }
                }

                out.flush();
                out.close();
                try {
                    input.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                } catch (IOException e) {
                    closeSilently(out);
                    closeSilently(input);
                    throw e;
                }
            }
        } catch (IOException ex) {
            Utils.removeFileSafe(path);
            throw ex;
        }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Close failures are only printed, so cleanup never replaces the exception being rethrown.
     */
    private static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Derived deterministically from the pack id with Utils.md5, so the same id always yields the
     * same password.
     */
    public String getZipPassword(String packId) {
        return Utils.md5("pack" + packId + "ZIP_PASSWORD_SALT");
    }

    /**
     * A null pack is never contained; otherwise either its id or its system name may match.
     */
    public static boolean isPacksListContainsPack(List<Pack> packs, FilterPacks.Pack filterPack) {
        if (filterPack == null) {
            return false;
        }

        return isPacksListContainsPack(packs, filterPack.getId()) || isPacksListContainsPack(packs, filterPack.getSystemName());
    }


    /**
     * Case-insensitive comparison against both id and system name, skipping null entries; for
     * example, a stored id "abc" matches "ABC".
     */
    public static boolean isPacksListContainsPack(List<Pack> packs, String sId) {
        if (packs == null || packs.size() == 0 || sId == null) {
            return false;
        }

        for (Pack pack : packs) {
            if (pack != null && (pack.getId().equalsIgnoreCase(sId) || pack.getSystemName().equalsIgnoreCase(sId)))
                return true;
        }

        return false;
    }

    /**
     * Collects the cover value and every effect's acv and layer names, resolves each as a file in
     * the filters folder, and returns false on the first one missing. A pack that references no
     * files counts as complete.
     */
    public static boolean isAllFilesExitsForFilter(Pack pack, Context context) {
        ArrayList<String> filesList = new ArrayList<String>();
        if (!TextUtils.isEmpty(pack.getCoverUrl())) {
            filesList.add(pack.getCoverUrl());
        }
        for (Filter filter : pack.getFilters()) {
            if (filter == null)
                continue;
            for (Effect effect : filter.getEffects()) {
                if (effect == null)
                    continue;
                String files = effect.getAcv();
                if (!TextUtils.isEmpty(files))
                    filesList.add(files);
                files = effect.getLayer();
                if (!TextUtils.isEmpty(files))
                    filesList.add(files);
            }
        }

        ArrayList<File> filesDescriptorList = new ArrayList<File>();
        for (String fileName : filesList) {
            if (!TextUtils.isEmpty(fileName))
                filesDescriptorList.add(FilterStorage.getFilterFile(fileName, context));
        }

        for (File file : filesDescriptorList) {
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }


    /**
     * Takes effect at the next check in saveBundle or after the current chunk in
     * downloadFilterFile.
     */
    public void cancelForce() {
        isCanceled = true;
    }

    /**
     * Returns the first stored pack whose id matches case-insensitively, or null for an empty id
     * or no match; unlike isPacksListContainsPack, system names are not compared.
     */
    public static Pack isFilterExist(String shopId, Context context) {
        if (TextUtils.isEmpty(shopId)) {
            return null;
        }

        List<Pack> packs = new SettingsApp(context).getFilterPacks();
        for (Pack pack : packs) {
            if (pack.getId().equalsIgnoreCase(shopId))
                return pack;
        }
        return null;
    }

    /**
     * Clears only the stored list; files on disk and the removed-packs list are untouched.
     */
    public static void removeAllFilters(Context context) {
        new SettingsApp(context).setFilterPacks(new ArrayList<Pack>());
    }

    /**
     * Adds the pack to the removed list so saveBundle later skips it unless ignoreRemoved is set,
     * then deletes its media folder, JSON and archive. The stored pack list itself is not changed
     * here.
     */
    public void removeFilter(Pack pack, Context context) {
        if (pack != null) {
            new SettingsApp(context).addRemovedPacks(pack);

            File folder = getFilterFile("media." + pack.getId(), context);
            File json = getFilterFile("pack." + pack.getId() + ".json", context);
            File zip = getFilterFile("archiv_" + pack.getId() + ".zip", context);
            removeDir(folder);
            removeDir(json);
            removeDir(zip);
        }
    }

    /**
     * Deletes a file, or a directory after deleting its direct children; File.delete returns false
     * on a non-empty subdirectory, so nested content stays. Errors are printed and swallowed.
     */
    private void removeDir(File dir) {
        try {
            if (dir != null && dir.exists()) {
                if (dir.isDirectory()) {
                    for (String s : dir.list()) {
                        new File(dir, s).delete();
                    }
                }

                dir.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds <root>/<package>/Filters, where root is the app files directory or external storage's
     * Android/data depending on the setting. It returns null if the folder cannot be created. The
     * .nomedia marker is written only when the folder is first created, and failing to write it
     * only logs a warning.
     */
    private static File getFiltersFolder(Context context) {
        File root;

        SettingsApp settingsApp = new SettingsApp(context);
        if (settingsApp.isStoreFiltersAtInnerMemory()) {
            // используем внутреннею память
            root = context.getFilesDir();
        } else { // используем внешнюю память
            File externalStorage = Environment.getExternalStorageDirectory();
            File androidRoot = new File(externalStorage, "Android");
            root = new File(androidRoot, "data");

        }

        File customCacheDirectory = new File(root, context.getPackageName());
        File filterStorage = new File(customCacheDirectory, "Filters");


        if (!filterStorage.exists()) {
            if (!filterStorage.mkdirs()) {
                AppLogger.logError("Unable to create external cache directory");
                return null;
            }

            try {
                File noMedia = new File(filterStorage, ".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                AppLogger.logWarning("Can't create \".nomedia\" file in application external cache directory");
            }
        }

        return filterStorage;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private String getDownloadMode(boolean isTry, boolean isBuy) {
        String mode = null;
        if (isTry) {
            mode = "try";
        }
        if (isBuy) {
            mode = "buy";
        }
        return mode;
    }

    /**
     * Returns null when no flag is set, in which case saveBundle leaves the URL unchanged.
     */
    private String getDownloadMode(boolean isTry, boolean isBuy, boolean isSub) {
        String mode = null;

        if (isSub) {
            mode = "sub";
        } else if (isBuy) {
            mode = "buy";
        } else if (isTry) {
            mode = "try";
        }

        return mode;
    }
}
