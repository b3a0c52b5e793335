/*
 * Callback for objects that must react when their owner resumes.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

public interface Ressumed {

    public void onResume();
}
