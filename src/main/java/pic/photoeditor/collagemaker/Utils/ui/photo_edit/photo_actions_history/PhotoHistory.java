/*
 * Keeps an ordered list of edit actions plus a redo stack, and derives from them the source URL,
 * preview URL and crop transform the editor should use next. addAction stamps each new action with
 * the transform and original URL of the current last action, appends it and empties the redo
 * stack, so redo only ever follows a chain of undos. undo moves the last action onto actionsRedo,
 * redo moves it back, and undoToAction cuts off an action and everything after it. apply replays
 * all actions in order over a bitmap, and removeFiles deletes the files the actions saved.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;

public class PhotoHistory {

    /**
     * Fallback URL returned by getLastOriginalUrl while the action list is empty.
     */
    private String initUrl;

    /**
     * Returned instead of the last original URL for cropping, but only while that URL still equals
     * initUrl.
     */
    private String originalUrlForCrop;
    private List<PhotoAction> actions = new ArrayList<>();
    /**
     * Marked transient, so serializers that honour the modifier leave it out; undo, redo and
     * undoToAction check it for null before use.
     */
    private transient List<PhotoAction> actionsRedo = new ArrayList<>();

    /**
     * Skips null entries and returns true at the first action whose class passes isAssignableFrom
     * against the given class; a null list yields false.
     */
    public boolean containsAction(Class clazz) {
        if (getActions() == null) {
            return false;
        }
        for (PhotoAction photoAction : getActions()) {
            if (photoAction == null) {
                continue;
            }
            if (photoAction.getClass().isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    public String innerGetInitUrl() {
        return initUrl;
    }

    public String innerGetOriginalUrlForCrop() {
        return originalUrlForCrop;
    }

    public PhotoHistory() {
    }

    public PhotoHistory(String initUrl, String originalUrlForCrop) {
        this.initUrl = initUrl;
        this.originalUrlForCrop = originalUrlForCrop;
    }

    public PhotoHistory(String initUrl) {
        this.initUrl = initUrl;
    }

    public List<PhotoAction> getActions() {
        return actions;
    }

    /**
     * Order matters: both update steps read the current last action, so they must run before the
     * append, or the new action would read its own unset values. Clearing redo afterwards ends any
     * redo chain once a fresh edit is made.
     */
    public void addAction(PhotoAction action) {
        updateTransform(action);
        updateOriginalUri(action);
        actions.add(action);
        actionsRedo.clear();
    }

    public String getLastOriginalUrl() {
        String url = initUrl;
        if (actions.size() > 0) {
            url = actions.get(actions.size() - 1).getOriginalUri();
        }
        return url;
    }

    /**
     * With no actions, or when the last action inherited initUrl (compared ignoring case), the
     * crop source is swapped for originalUrlForCrop when one is set.
     */
    public String getLastOriginalUrlForCrop() {
        String url = getLastOriginalUrl();

        if (url.equalsIgnoreCase(initUrl) && originalUrlForCrop != null) {
            url = originalUrlForCrop;
        }
        return url;
    }

    public void innerSetInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public void setOriginalUrlForCrop(String originalUrlForCrop) {
        this.originalUrlForCrop = originalUrlForCrop;
    }

    /**
     * With actions, the last preview URI wins; with none, the crop-aware original URL serves as
     * the preview.
     */
    public String getLastPreviewUrl() {
        String url = getLastOriginalUrlForCrop();
        if (actions.size() > 0) {
            url = actions.get(actions.size() - 1).getPreviewUri();
        }
        return url;
    }

    public boolean hasRedo() {
        if (actionsRedo.size() > 0) {
            PhotoAction last = actionsRedo.get(actionsRedo.size() - 1);
            if (last != null && last.getPreviewUri() != null && new File(last.getPreviewUri().replace("file://", "")).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUndo() {
        if (actions.size() > 0) {
            // undo needs the preview of the previous action to still exist on disk
            if (actions.size() > 1) {
                PhotoAction lastPreview = actions.get(actions.size() - 2);
                if (lastPreview != null && lastPreview.getPreviewUri() != null && new File(lastPreview.getPreviewUri().replace("file://", "")).exists()) {
                    return true;
                }
            } else {
                // With a single action there is no earlier preview to need; undoing it falls back
                // to the initial URLs.
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the given action and all later ones, walking from the end so lower indices stay
     * valid; e.g. with 5 actions and index 2, entries 4, 3 and 2 go, leaving 2. An action not in
     * the list returns false, and the redo stack is cleared so a cut can't be redone.
     */
    public boolean undoToAction(PhotoAction action) {
        if (actions == null || actionsRedo == null) {
            return false;
        }
        if (actions.size() > 0) {
            int index = actions.indexOf(action);
            if (index >= 0 && index < actions.size()) {
                for (int i = actions.size() - 1; i >= index; i--) {
                    actions.remove(i);
                }
                actionsRedo.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Only an empty or null URI is filled, from the action that was last before this one; an
     * action that brings its own URI keeps it.
     */
    private void updateOriginalUri(PhotoAction action) {
        String lastUrl = getLastOriginalUrl();
        if (TextUtils.isEmpty(action.getOriginalUri())) {
            action.setOriginalUri(lastUrl);
        }
    }

    /**
     * The action maps the previous crop quad (or the start rectangle when there is none) through
     * its own change, so each stored transform is cumulative and is what getLastCropData hands to
     * the next action.
     */
    private void updateTransform(PhotoAction action) {
        PointF[] transformLast = action.applyTransform(getLastCropData());
        action.setTransform(UtilsRect.clonePoints(transformLast));
    }

    /**
     * Each action receives the previous action's output, so rendering follows history order; with
     * no actions the input bitmap itself is returned.
     */
    public Bitmap apply(Bitmap originalBitmap) throws IOException {
        Bitmap bitmap = originalBitmap;
        for (PhotoAction action : actions) {
            bitmap = action.apply(bitmap);
        }
        return bitmap;
    }

    public PointF[] getLastCropData() {
        PointF[] result = UtilsRect.createStartRect10();
        if (actions.size() > 0) {
            PhotoAction action = actions.get(actions.size() - 1);
            PointF[] oldCrop = action.getTransform();
            return UtilsRect.clonePoints(oldCrop);
        }
        return result;
    }

    /**
     * Last undone comes back first; the action keeps the transform and URLs stamped when it was
     * first added.
     */
    public boolean redo() {
        if (actions == null || actionsRedo == null) {
            return false;
        }
        if (actionsRedo.size() > 0) {
            PhotoAction action = actionsRedo.get(actionsRedo.size() - 1);
            actionsRedo.remove(actionsRedo.size() - 1);
            actions.add(action);
            return true;
        }
        return false;
    }

    /**
     * The action's files are kept so redo can restore it, which is why hasRedo checks its preview
     * on disk.
     */
    public boolean undo() {
        if (actions == null || actionsRedo == null) {
            return false;
        }
        if (actions.size() > 0) {
            PhotoAction action = actions.get(actions.size() - 1);
            actions.remove(action);
            actionsRedo.add(action);
            return true;
        }
        return false;
    }

    /**
     * Redo actions get only their own removeFiles, while listed actions also lose their preview
     * file; any exception stops the remaining deletions and is just printed.
     */
    public void removeFiles() {
        try {
            Utils.removeFileFromUndo(originalUrlForCrop);
            for (PhotoAction action : actions) {
                Utils.removeFileFromUndo(action.getPreviewUri());
                action.removeFiles();
            }
            for (PhotoAction action : actionsRedo) {
                action.removeFiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
