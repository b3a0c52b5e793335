/*
 * Mutable record for one listed app: its name, package name, a link, an image link, an account
 * link and an image status. Each is a String with a plain getter and setter. Nothing is validated
 * or defaulted, so each field stays null until its setter is called.
 */
package pic.photoeditor.collagemaker.Utils;

public class DataAppList {
    /**
     * The fields are package-private, so code in the same package can also read or write them
     * without the accessors.
     */
    String App_Name;
    String App_Package;
    String App_Link;
    String App_ImageLink;
    String App_AccountLink;
    String App_ImageStatus;

    public String getApp_Name() {
        return this.App_Name;
    }

    public void setApp_Name(String App_Name) {
        this.App_Name = App_Name;
    }

    public String getApp_Package() {
        return this.App_Package;
    }

    public void setApp_Package(String App_Package) {
        this.App_Package = App_Package;
    }

    public String getApp_Link() {
        return this.App_Link;
    }

    public void setApp_Link(String App_Link) {
        this.App_Link = App_Link;
    }

    public String getApp_ImageLink() {
        return this.App_ImageLink;
    }

    public void setApp_ImageLink(String App_ImageLink) {
        this.App_ImageLink = App_ImageLink;
    }

    public String getApp_AccountLink() {
        return this.App_AccountLink;
    }

    public void setApp_AccountLink(String App_AccountLink) {
        this.App_AccountLink = App_AccountLink;
    }

    public String getApp_ImageStatus() {
        return this.App_ImageStatus;
    }

    public void setApp_ImageStatus(String App_ImageStatus) {
        this.App_ImageStatus = App_ImageStatus;
    }
}
