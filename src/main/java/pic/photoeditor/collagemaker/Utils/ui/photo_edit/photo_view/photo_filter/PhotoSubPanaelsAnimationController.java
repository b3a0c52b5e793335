/*
 * Keeps a group of sub-panels so that showing one of them hides the others. Each added view gets
 * its own PhotoSubPanaelAnimationController, and panels are matched by view identity. showPanel
 * opens or toggles the chosen panel and then force-hides every other panel.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PhotoSubPanaelsAnimationController {
    private List<PhotoSubPanaelAnimationController> controllers = new ArrayList<>();

    public PhotoSubPanaelsAnimationController() {
    }

    public void addView(View view) {
        controllers.add(new PhotoSubPanaelAnimationController(view));
    }

    public void addView(View view, boolean isVisible) {
        controllers.add(new PhotoSubPanaelAnimationController(view, isVisible));
    }

    private void hideForce(List<PhotoSubPanaelAnimationController> list) {
        for (PhotoSubPanaelAnimationController panaelAnimationController : list) {
            panaelAnimationController.hideForce();
        }
    }

    /**
     * Checks the intended flags, whereas isVisibleSame reads the views' actual visibility.
     */
    public boolean isSamePanelVisible() {
        for (PhotoSubPanaelAnimationController panaelAnimationController : controllers) {
            boolean visible = panaelAnimationController.isVisibleVaraible();
            if (visible) {
                return true;
            }
        }

        return false;
    }

    private boolean isVisibleSame(List<PhotoSubPanaelAnimationController> list) {
        for (PhotoSubPanaelAnimationController panaelAnimationController : list) {
            if (panaelAnimationController.isVisible()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Show panel
     */
    public void showPanel(View view) {
        List<PhotoSubPanaelAnimationController> list = new ArrayList<>();
        PhotoSubPanaelAnimationController controlleToShow = null;

        for (PhotoSubPanaelAnimationController controlle : controllers) {
            if (controlle.getView() == view) {
                controlleToShow = controlle;
            } else {
                list.add(controlle);
            }
        }

        if (isVisibleSame(list)) {
            controlleToShow.showForce();
        } else {
            controlleToShow.switchSubPanel();
        }

        // Runs after the visibility check, since hiding the other panels first would make
        // isVisibleSame always false.
        hideForce(list);
    }
}
