/*
 * Models a catalog of filter offerings: the outer holder keeps a list of Bundle entries, and each
 * Bundle carries display text, offer flags, before/after image pairs and a list of Pack entries
 * that describe individual filter sets. Bundle's flag readers turn a missing Boolean into false,
 * and its copy constructor builds new lists over shared elements. A bundle whose type is "simple"
 * is read through its first pack for an id and a filter count. Pack turns a string update date and
 * a nullable start date into primitive longs, using 0 when the value is absent.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterPacks {

    /**
     * Starts empty and getList hands out this same list, so anything a caller adds or removes
     * changes this object.
     */
    private List<Bundle> list = new ArrayList<>();

    public List<Bundle> getList(){
        return list;
    }

    public static class Bundle{
        private String coverUrl;
        private String type;
        private String systemName;
        private String name;
        private String htmlBannerUrl;
        private String description;
        private Boolean isFree = false;
        private Boolean isForShare = false;
        private Boolean isNew = false;
        private Boolean isTryable;
        private List<ImagePair> images = new ArrayList<>();
        private List<Pack> packs = new ArrayList<>();

        /**
         * Strings are shared with the source, while each flag is rebuilt through the null-safe isX
         * readers, so a null flag in the source (isTryable has no default) becomes false in the
         * copy. A null argument throws NullPointerException at the first field read.
         */
        public Bundle(Bundle bundle){
            this.coverUrl = bundle.coverUrl;
            this.type = bundle.type;
            this.systemName = bundle.systemName;
            this.name = bundle.name;
            this.htmlBannerUrl = bundle.htmlBannerUrl;
            this.description = bundle.description;
            this.isFree = new Boolean(bundle.isFree());
            this.isForShare = new Boolean(bundle.isForShare());
            this.isNew = new Boolean(bundle.isNew());
            this.isTryable = new Boolean(bundle.isTryable());
            // Fresh lists mean adding or removing entries on the copy leaves the source's lists
            // alone, though the ImagePair and Pack objects inside are still shared by both.
            this.images = new ArrayList<>();
            // setImages and setPacks accept null, so the source list may be absent; the copy then
            // ends up with an empty list rather than null.
            if (bundle.getImages() != null){
                this.images.addAll(bundle.getImages());
            }
            this.packs = new ArrayList<>();
            if (bundle.getPacks() != null){
                this.packs.addAll(bundle.getPacks());
            }
        }

        /**
         * Reads and writes the htmlBannerUrl field under a shorter name.
         */
        public String getHtmlUrl(){
            return htmlBannerUrl;
        }

        public void setHtmlUrl(String htmlUrl){
            this.htmlBannerUrl = htmlUrl;
        }

        /**
         * Only index 0 is checked: packs [null, p] gives "" even though p exists. A null or empty
         * list also gives "", while a first pack whose id is null returns null.
         */
        public String getIdForSimple() {
            return getPacks() != null && getPacks().size() > 0 && getPacks().get(0) != null
                    ? getPacks().get(0).getId()
                    : "";
        }

        /**
         * Uses the same first-pack rule and falls back to 0 when the list is null or empty, the
         * first pack is null or its count is null. Example: packs [Pack with countFilters 12]
         * gives 12.
         */
        public int getFiltersCountForSimple() {
            List<Pack> packs = getPacks();
            if (packs != null && packs.size()>0) {
                Pack pack = packs.get(0);
                if (pack != null && pack.getCountFilters() != null) return pack.getCountFilters();
                else                  return 0;
            }
            return 0;
        }

        /**
         * The getIsX methods return the raw Boolean, which may be null because the setters accept
         * null; the isX methods further down return false instead.
         */
        public Boolean getIsForShare() {
            return isForShare;
        }

        public void setIsForShare(Boolean isForShare) {
            this.isForShare = isForShare;
        }

        public Boolean getIsFree() {
            return isFree;
        }

        public Boolean getIsNew() {
            return isNew;
        }

        public void setIsNew(Boolean isNew) {
            this.isNew = isNew;
        }

        public Boolean getIsTryable() {
            return isTryable;
        }

        public void setIsTryable(Boolean isTryable) {
            this.isTryable = isTryable;
        }

        public void setIsFree(Boolean isFree) {
            this.isFree = isFree;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSystemName() {
            return systemName;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<ImagePair> getImages() {
            return images;
        }

        public void setImages(List<ImagePair> images) {
            this.images = images;
        }

        public List<Pack> getPacks() {
            return packs;
        }

        public void setPacks(List<Pack> packs) {
            this.packs = packs;
        }

        /**
         * The comparison ignores case, so "Bundle" or "BUNDLE" also match. A null type, or any
         * other value, makes both isBundle and isSimple false.
         */
        public boolean isBundle(){
            return "bundle".equalsIgnoreCase(type);
        }

        public boolean isSimple(){
            return "simple".equalsIgnoreCase(type);
        }

        /**
         * Unboxes with a null guard, so a flag that was never set reads as false instead of
         * throwing.
         */
        public boolean isNew(){
            return isNew == null ? false : isNew.booleanValue();
        }

        public boolean isFree(){
            return isFree == null ? false : isFree.booleanValue();
        }

        public boolean isForShare(){
            return isForShare == null ? false : isForShare.booleanValue();
        }

        public boolean isTryable(){
            return isTryable == null ? false : isTryable.booleanValue();
        }

    }

    public static class Pack{
        private String id;
        private String name;
        private String price;
        private String systemName;
        private String coverUrl;
        private String binaryUrl;
        private String updateDate;
        private Long fromDate;
        /**
         * Primitive, so it defaults to false; unlike the boxed fields it can never be null.
         */
        private boolean isByed;
        private boolean isSynchronized = false;
        private Integer countFilters;

        /**
         * updateDate is parsed as a decimal long only when read. Null or "" gives 0, while a value
         * such as "abc" throws NumberFormatException to the caller.
         */
        public long getUpdateDate() {
            return TextUtils.isEmpty(updateDate) ? 0 : Long.parseLong(updateDate);
        }

        public String getBinaryUrl() {
            return binaryUrl;
        }

        public void setBinaryUrl(String binaryUrl) {
            this.binaryUrl = binaryUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSystemName() {
            return systemName;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }

        public Integer getCountFilters() {
            return countFilters;
        }

        public void setCountFilters(Integer countFilters) {
            this.countFilters = countFilters;
        }

        public boolean isByed() {
            return isByed;
        }

        public void setByed(boolean byed) {
            isByed = byed;
        }

        /**
         * Example: fromDate null gives 0, and fromDate 1500 gives 1500.
         */
        public long getFromDateValue() {
            return fromDate == null ? 0 : fromDate;
        }

        public void setFromDate(Long fromDate) {
            this.fromDate = fromDate;
        }

        public boolean isSynchronized() {
            return isSynchronized;
        }

        public void setSynchronized(boolean isSynchronized) {
            this.isSynchronized = isSynchronized;
        }
    }

    /**
     * One before/after pair of image strings. A Bundle's images list holds these in order.
     */
    public static class ImagePair{
        private String before;
        private String after;

        public String getAfter() {
            return after;
        }

        public void setAfter(String after) {
            this.after = after;
        }

        public String getBefore() {
            return before;
        }

        public void setBefore(String before) {
            this.before = before;
        }
    }
}
