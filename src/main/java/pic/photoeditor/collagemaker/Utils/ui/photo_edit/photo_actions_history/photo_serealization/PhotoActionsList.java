/*
 * Plain data holder that Gson reads and writes as the root of a saved history: the wrapped actions
 * in order plus the two image URLs. The list starts empty, so JSON text without an actionJsons key
 * yields no actions rather than null.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization;

import java.util.ArrayList;
import java.util.List;

public class PhotoActionsList {
    private List<PhotoActionJson> actionJsons = new ArrayList<>();
    private String initUrl;
    private String originalUrlForCrop;

    public List<PhotoActionJson> getActionJsons() {
        return actionJsons;
    }

    public void setActionJsons(List<PhotoActionJson> actionJsons) {
        this.actionJsons = actionJsons;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public String getOriginalUrlForCrop() {
        return originalUrlForCrop;
    }

    public void setOriginalUrlForCrop(String originalUrlForCrop) {
        this.originalUrlForCrop = originalUrlForCrop;
    }
}
