package pic.photoeditor.collagemaker.Utils.photo_service.photo_model;

/**
 * The data of the version check answer; no field of it is read.
 */
public class VersionUpdate {
}
