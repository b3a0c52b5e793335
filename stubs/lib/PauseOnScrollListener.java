// Facade over Universal Image Loader PauseOnScrollListener: pauses the one engine while a list
// flings.
package lib;

import uilbridge.Engine;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

    public PauseOnScrollListener(ImageLoaderManager manager) {
        super(Engine.loader(), false, true);
    }
}
