/*
 * Holds one entry's id, title, icon resource, description and position as public fields that the
 * constructor sets.
 */
package pic.photoeditor.collagemaker.Utils.photo_models;

public class Data {
    public int folderPath;
    public int iconRes;
    public int id;
    public int position;
    public String title;

    public Data(int id, String title, int iconRes, String description, int position) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        // folderPath is given the same value as iconRes.
        this.folderPath = iconRes;
        this.description = description;
        this.position = position;
    }

    public String description;
}
