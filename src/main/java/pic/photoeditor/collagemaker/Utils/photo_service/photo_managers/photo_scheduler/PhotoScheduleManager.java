/*
 * Plans two one-shot wake-up alarms that deliver the stored push configuration to
 * PhotoScheduleAlarmReceiver, and enables PhotoScheduleBootReceiver while they are planned.
 * updateSchedules always cancels first, then runs isScheduleNeed against SettingsApp (free state,
 * push config, shows already counted, upgrade banner data). If every check passes, it sets the
 * alarms fTime and sTime seconds from now. createIntents runs again before each cancel and set, so
 * the PendingIntents carry the current config JSON.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.filters.JsonConverter;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoScheduleManager {
    private static final String TAG = "PhotoScheduleManager";
    public static final String KEY_PUSH_CONFIG = "pushConfig";
    private Context context;
    /**
     * Both alarms share one Intent and differ only by request code 0 and 1, which keeps them as
     * two separate PendingIntents.
     */
    private PendingIntent alarmIntent1;
    private PendingIntent alarmIntent2;
    private AlarmManager alarmManager;

    /**
     * The intents are built before the AlarmManager is looked up, so SettingsApp must be readable
     * at construction.
     */
    public PhotoScheduleManager(Context context) {
        this.context = context;
        createIntents(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * With a null context nothing happens. Without an AlarmManager, only the boot receiver is
     * disabled.
     */
    public void cancelSchedules() {
        if (context != null) {
            if (alarmManager != null) {
                // PendingIntent matching ignores extras, so the rebuilt intents match the pending
                // alarms by receiver class and request code even if the config JSON has changed.
                createIntents(context);
                alarmManager.cancel(alarmIntent1);
                alarmManager.cancel(alarmIntent2);
                // The PendingIntents are cancelled as well because getBroadcast with flags 0 would
                // otherwise return the existing ones with their old extras.
                alarmIntent1.cancel();
                alarmIntent2.cancel();
            }
            setBootReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
    }

    private void createIntents(Context context) {
        Intent photoIntent = new Intent(context, PhotoScheduleAlarmReceiver.class);
        SettingsApp settingsApp = new SettingsApp(context);
        PhotoConfig.PushConfig pushConfig = settingsApp.getPushConfig();
        JsonConverter jsonConverter = new JsonConverter();
        String pushConfigJson = jsonConverter.toJson(pushConfig);
        photoIntent.putExtra(KEY_PUSH_CONFIG, pushConfigJson);

        // Flags 0 return any existing matching PendingIntent unchanged, which is why
        // cancelSchedules cancels them before updateSchedules builds them again.
        alarmIntent1 = PendingIntent.getBroadcast(context, 0, photoIntent, 0);
        alarmIntent2 = PendingIntent.getBroadcast(context, 1, photoIntent, 0);
    }

    /**
     * Returns false at the first condition that fails and true only when all of them hold.
     */
    private boolean isScheduleNeed() {
        boolean isNeed = true;

        SettingsApp settingsApp = new SettingsApp(context);
        boolean isAllFree = settingsApp.isAllFree();
        if (isAllFree) return false;

        boolean isProductsFree = settingsApp.isProductsFree();

        PhotoConfig.PushConfig pushConfig = settingsApp.getPushConfig();
        if (pushConfig == null) return false;
        if (pushConfig.getfTime() == null || pushConfig.getsTime() == null) return false;
        // Type -1 disables scheduling, and PhotoSchedulePushClickReceiver also treats -1 as a
        // request to cancel.
        if (pushConfig.getType() == -1) return false;
        if (TextUtils.isEmpty(pushConfig.getMessage())) return false;

        int countShows = settingsApp.getSchedulePushShowsCount();
        int countDeclared = pushConfig.getCountShowsValue();

        // For example, with 3 shows declared and 3 already counted, 3 >= 3 stops scheduling.
        if (countShows >= countDeclared) return false;

        UpgradeBannerModel upgradeBannerModel = settingsApp.getUpgradeBannerModel();
        if (upgradeBannerModel == null) return false;
        if (upgradeBannerModel.isBuyed()) return false;
        if (upgradeBannerModel.isByedAll()) return false;
        if (TextUtils.isEmpty(upgradeBannerModel.getCurrency())) return false;
        if (upgradeBannerModel.getPriceSubItems() <= 0) return false;
        if (upgradeBannerModel.getPriceUpgrade() <= 0) return false;
        if (upgradeBannerModel.getPriceUpgradeSale() <= 0) return false;
        if (upgradeBannerModel.getProducts() == null) return false;
        if (upgradeBannerModel.getProducts().size() <= 0) return false;

        boolean isProButtonShow = upgradeBannerModel.isProButtonShow();
        if (!isProButtonShow) return false;
        boolean isInstalledAndFreeAll = upgradeBannerModel.isInstalledAndFreeAll(context);
        if (isInstalledAndFreeAll) return false;

        return isNeed;
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes.
     */
    private void setBootReceiverState(int state) {
        ComponentName receiver = new ComponentName(context, PhotoScheduleBootReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Because it cancels first, repeated calls never stack alarms, and a failed check leaves none.
     */
    public void updateSchedules() {
        cancelSchedules();

        boolean isNeed = isScheduleNeed();
        if (isNeed) {
            SettingsApp settingsApp = new SettingsApp(context);
            PhotoConfig.PushConfig pushConfig = settingsApp.getPushConfig();

            long now = System.currentTimeMillis();
            // fTime and sTime are seconds, so fTime 3600 places alarm 1 one hour from now.
            // Multiplying by 1000L does the arithmetic in long.
            long delay1 = pushConfig.getfTime() * 1000L;
            long delay2 = pushConfig.getsTime() * 1000L;
            long plannedShowTime1 = now + delay1;
            long plannedShowTime2 = now + delay2;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            new StringBuilder("updateSchedules alarm1 plan at ").append(simpleDateFormat.format(new Date(plannedShowTime1)));
            new StringBuilder("updateSchedules alarm2 plan at ").append(simpleDateFormat.format(new Date(plannedShowTime2)));

            // Rebuilt after cancelSchedules cancelled the old PendingIntents, so these carry the
            // current config JSON.
            createIntents(context);
            // RTC_WAKEUP uses wall-clock time and wakes the device. set is one-shot, so each alarm
            // fires at most once per update.
            alarmManager.set(AlarmManager.RTC_WAKEUP, plannedShowTime1, alarmIntent1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, plannedShowTime2, alarmIntent2);

            // Enabled only after both alarms are set, so PhotoScheduleBootReceiver receives
            // broadcasts only while a schedule is active.
            setBootReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
    }
}
