/*
 * Holds the banner settings: image URLs, scheme names, a link or app id for the buy button, and
 * two flags. The lists start empty and are replaced by reference through their setters.
 */
package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import java.util.ArrayList;
import java.util.List;

public class PhotoProBannerData {
	private List<String> images = new ArrayList<String>();
	private List<String> schemas = new ArrayList<String>();
	private String appLink;
	private String appId;
	private boolean enable;
	private boolean showBanner;
	public String getAppLink() {
		return appLink;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * A null schemas list gives an empty result; each "layapp" or "layapppro" entry, in any letter
	 * case, adds one package name in order, so duplicates repeat and other names are dropped.
	 */
	public List<String> getPackages() {
		List<String> packages = new ArrayList<String>();
		if (schemas != null){
			for(String scheme : schemas){
				if ("layapp".equalsIgnoreCase(scheme)){
					packages.add("layapp.collage.maker");
				}
				if ("layapppro".equalsIgnoreCase(scheme)){
					packages.add("layapp.pro.collage.maker");
				}
			}
		}
		return packages;
	}

	public List<String> getSchemas() {
		return schemas;
	}

    public void setSchemas(List<String> schemas) {
        this.schemas = schemas;
    }

    public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public boolean isShowBanner() {
		return showBanner;
	}
	public void setShowBanner(boolean showBanner) {
		this.showBanner = showBanner;
	}
}
