/*
 * Sends a batch of named on/off actions to the server's actions.track method and parses a boolean
 * status reply. Callers pass the actions as varargs, as a name-to-Boolean map or as a prepared
 * Actions holder. Each form is wrapped into Actions, serialized to JSON with Gson and posted
 * through PhotoBaseInvoker. PhotoBaseInvoker later calls parseResponse on the reply bytes and
 * hands the result to the listener.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import app.filters.aou;
import app.filters.RequestParams;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoActionsTrackInvokerPhoto extends PhotoBaseInvoker<PhotoActionsTrackInvokerPhoto.Response> {

    public static class Response {
        public Boolean status;
    }

    public PhotoActionsTrackInvokerPhoto(Context context, PhotoApiListener<Response> listener) {
        super(context, listener);
    }

    public static class Actions {

        private List<Action> actions = new ArrayList<>();

        /**
         * Keeps the caller's list itself, so later changes to that list change this batch.
         */
        public Actions(List<Action> actions) {
            this.actions = actions;
        }

        /**
         * Copies the array elements into the initial ArrayList, so later changes to the array do
         * not affect this batch.
         */
        public Actions(Action[] actions) {
            this.actions.addAll(Arrays.asList(actions));
        }

        public Actions(Map<String, Boolean> actions) {
            for (String name : actions.keySet()) {
                // Each entry becomes value 1 for true and 0 for false. A null Boolean value throws
                // NullPointerException while unboxing.
                Action action = new Action(name, actions.get(name) ? 1 : 0);
                this.actions.add(action);
            }
        }

        public List<Action> getActions() {
            return actions;
        }

        public void setActions(List<Action> actions) {
            this.actions = actions;
        }
    }

    public static class Action {
        private String name;
        private int value;

        public Action(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }


    public void send(Action... actions){
        send(new Actions(actions));
    }


    public void send(Map<String, Boolean> actions) {
        send(new Actions(actions));
    }

    /**
     * Throws IllegalStateException from PhotoBaseInvoker if cancel() was called on this instance
     * earlier.
     */
    public void send(Actions actions) {
        // The whole Actions object is converted by Gson and sent as the single "actions" parameter.
        RequestParams params = new RequestParams("actions", new Gson().toJson(actions));

        executePost("actions.track", params);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] bytes) {
        // Decodes the bytes with the platform default charset, then lets Gson build the reply from
        // the type returned by the token's getType().
        return (HttpResponse<Response>) new Gson().fromJson(new String(bytes), new ActionsTrackResponseToken().getType());
    }

    class ActionsTrackResponseToken extends aou<HttpResponse<Response>> {
    }
}
