/*
 * Converts a PhotoHistory to and from JSON text with Gson, through PhotoActionsList and one
 * PhotoActionJson wrapper per action, so each action keeps its concrete type.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;

public class PhotoHistoryToJson {
    public PhotoHistory fromJson(String json, Context context) {
        PhotoActionsList actionsList = (new Gson()).fromJson(json, PhotoActionsList.class);

        List<PhotoActionJson> actionJsons = actionsList.getActionJsons();

        List<PhotoAction> photoActions = new ArrayList<>();

        for (PhotoActionJson actionJson : actionJsons) {
            // Keeps the saved order. One entry with no recognised action key throws and aborts the
            // whole load.
            photoActions.add(actionJson.getNotNullAction(context));
        }

        PhotoHistory history = new PhotoHistory(actionsList.getInitUrl(), actionsList.getOriginalUrlForCrop());
        // The actions are appended to the list that the new history already holds once it is built
        // from the two URLs.
        history.getActions().addAll(photoActions);

        return history;
    }

    public String toJson(PhotoHistory history) {
        List<PhotoActionJson> actionJsons = new ArrayList<>();

        for (int i = 0; i < history.getActions().size(); i++) {
            // Throws if any action is of a type that PhotoActionJson has no field for.
            actionJsons.add(PhotoActionJson.create(history.getActions().get(i)));
        }

        PhotoActionsList actionsList = new PhotoActionsList();

        actionsList.setActionJsons(actionJsons);

        actionsList.setInitUrl(history.innerGetInitUrl());
        actionsList.setOriginalUrlForCrop(history.innerGetOriginalUrlForCrop());

        return (new Gson()).toJson(actionsList);
    }
}
