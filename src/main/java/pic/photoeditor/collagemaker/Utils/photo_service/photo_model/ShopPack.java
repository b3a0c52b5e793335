/*
 * Describes a shop entry with a cover, ribbon colours, a name and a list of FilterPack entries,
 * each holding an ordered list of Effect settings. getFilters and getPacks return the same list
 * object. Effect keeps its rotatable and cropable flags as strings and reads them as booleans
 * through a shared rule.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_model;

import java.util.ArrayList;
import java.util.List;

public class ShopPack {

    private String coverUrl;
    private String ribbonColor;
    private String ribbonCornersColor;
    private String name;

    /**
     * Starts empty; getFilters and getPacks both return this same live list, so a change made
     * through either one shows through the other.
     */
    private List<FilterPack> filters = new ArrayList<>();

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<FilterPack> getFilters() {
        return filters;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Same list as getFilters under another name.
     */
    public List<FilterPack> getPacks(){
        return filters;
    }

    public String getRibbonColor() {
        return ribbonColor;
    }

    public String getRibbonCornersColor() {
        return ribbonCornersColor;
    }

    public static class FilterPack{
        private String name;
        private List<Effect> effects = new ArrayList<>();

        public List<Effect> getEffects() {
            return effects;
        }

        public String getName() {
            return name;
        }

        public void setEffects(List<Effect> effects) {
            this.effects = effects;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Effect {
        private String acv;
        private String layer;
        private String mode;
        private String type;
        /**
         * Boxed and returned unchanged by getValue, so callers must check for null before
         * unboxing.
         */
        private Double value;
        private String rotatable;
        private String cropable;
        private String color;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getAcv() {
            return this.acv;
        }

        public String getLayer() {
            return layer;
        }

        public String getMode() {
            return mode;
        }

        /**
         * Only "true" or "1", in any letter case, give true. Null, "false", "yes" or " 1" with a
         * space all give false.
         */
        public boolean getRotatable() {
            if (rotatable == null)
                return false;
            else {
                return rotatable.equalsIgnoreCase("true")
                        || rotatable.equalsIgnoreCase("1");
            }
        }

        /**
         * Follows the same rule as getRotatable: only "true" or "1", ignoring case, count as true.
         */
        public boolean getCropable() {
            if (cropable == null)
                return false;
            else {
                return cropable.equalsIgnoreCase("true")
                        || cropable.equalsIgnoreCase("1");
            }
        }

        public String getType() {
            return type;
        }

        public Double getValue() {
            return value;
        }

        public void setAcv(String acv) {
            this.acv = acv;
        }

        public void setLayer(String layer) {
            this.layer = layer;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(Double value) {
            this.value = value;
        }

    }
}
