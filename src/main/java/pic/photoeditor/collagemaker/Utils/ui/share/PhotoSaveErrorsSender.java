/*
 * Collects diagnostic details about a photo save (appended log text, history JSON, sizes, target,
 * uri) and stores the whole object as JSON in SettingsApp under one fixed key each time
 * updateAction runs. The static send reads that JSON back, rebuilds an instance and hands it to
 * sendErrorToAcra, then clears the key. clearAction clears the same key from an instance.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.content.Context;
import android.text.TextUtils;

import app.filters.JsonConverter;

import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoSaveErrorsSender{

    private transient Context context;
    private transient SettingsApp settingsApp;
    private String historyJson = "";
    private String log = "";
    private String originalSize = "";
    private String target;
    private String uri = "";
    private String sizeType;

    public PhotoSaveErrorsSender(Context context){
        this.context = context;
        settingsApp = new SettingsApp(context);
    }

    public void addLog(String log){
        // Appends with no separator, so repeated calls run their text together in one string.
        this.log = this.log + log;
    }

    public void setHistoryJson(String historyJson){
        this.historyJson = historyJson;
    }
    public void setOriginalSize(String orginalSize){
        this.originalSize = orginalSize;
    }
    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }
    public void setTarget(String target) {
        this.target = target;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Each call overwrites the previously stored snapshot, so it must be called after the last
     * change that should be kept.
     */
    public void updateAction(){
        JsonConverter gson = new JsonConverter();
        String json = gson.toJson(this);
        settingsApp.setString("PhotoSaveErrorsSender", json);
    }

    public static void send(Context context){
        if(context != null){
            SettingsApp settingsApp = new SettingsApp(context);
            PhotoSaveErrorsSender sender = null;
            try {
                String json = settingsApp.getString("PhotoSaveErrorsSender", "");
                if(!TextUtils.isEmpty(json)){
                    JsonConverter gson = new JsonConverter();
                    sender = gson.fromJson(json, PhotoSaveErrorsSender.class);
                    sendErrorToAcra(context, sender);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs whether decoding succeeded or threw, so an unreadable stored record is dropped
            // and not tried again on the next send.
            settingsApp.setString("PhotoSaveErrorsSender", "");
        }

    }

    private static final void sendErrorToAcra(Context context, PhotoSaveErrorsSender sender){
    }

    public void clearAction(){
        // Guards instances whose settingsApp was never set, such as ones not built through the
        // constructor.
        if(settingsApp != null){
            settingsApp.setString("PhotoSaveErrorsSender", "");
        }
    }

}
