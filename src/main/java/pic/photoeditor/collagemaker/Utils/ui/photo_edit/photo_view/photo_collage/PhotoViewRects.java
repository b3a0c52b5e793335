/*
 * Holds a fixed catalogue of collage layouts as static data. Each layout is an array of
 * PhotoViewRect entries, and each entry is built from four fractions of the frame plus a flag. The
 * table at the end lists all thirty-five layouts in order, so a caller can pick one by index.
 * Nothing here computes anything or keeps changing state; the arrays are built once, when the
 * class is initialised.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage;

/**
 * Read each entry's four numbers as left, top, right and bottom. In every layout the rects tile
 * the unit square with no gap or overlap, so every right or bottom edge equals a neighbour's left
 * or top or the frame edge 1. Only the first rect of each layout passes true; a new layout should
 * keep both rules.
 */
public class PhotoViewRects {

    /*
     * Collage layouts; each rect is given in fractions of the whole frame.
     */
    public static final PhotoViewRect[] VIEW_RECTS_1 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 0.5f, 1,true),
            new PhotoViewRect(0.5f, 0, 1, 1,false),
    };
    /**
     * A horizontal split into a top half and a bottom half. Both rects keep right at 1 so each
     * spans the full width.
     */
    public static final PhotoViewRect[] VIEW_RECTS_2 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 0.5f,true),
            new PhotoViewRect(0, 0.5f, 1, 1,false),
    };
    /**
     * The left half at full height, with the right half cut at y 0.5 into two quarters. The areas
     * 0.5, 0.25 and 0.25 sum to 1, which is a quick check for any new layout.
     */
    public static final PhotoViewRect[] VIEW_RECTS_3 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 0.5f, 1,true),
            new PhotoViewRect(0.5f, 0, 1, 0.5f,false),
            new PhotoViewRect(0.5f, 0.5f, 1, 1,false),
    };
    /**
     * The mirror of the layout above: the two quarters sit in the left column and the full-height
     * half sits on the right.
     */
    public static final PhotoViewRect[] VIEW_RECTS_4 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 0.5f, 0.5f,true),
            new PhotoViewRect(0, 0.5f, 0.5f, 1,false),
            new PhotoViewRect(0.5f, 0, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_5 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 0.5f, 0.5f,true),
            new PhotoViewRect(0.5f, 0, 1, 0.5f,false),
            new PhotoViewRect(0, 0.5f, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_6 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 0.5f,true),
            new PhotoViewRect(0, 0.5f, 0.5f, 1,false),
            new PhotoViewRect(0.5f, 0.5f, 1, 1,false),
    };
    /**
     * A 2x2 grid listed column by column: top-left, bottom-left, top-right, then bottom-right.
     * Array order does not follow reading order, so an index does not map to a row.
     */
    public static final PhotoViewRect[] VIEW_RECTS_7 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 0.5f, 0.5f,true),
            new PhotoViewRect(0, 0.5f, 0.5f, 1,false),
            new PhotoViewRect(0.5f, 0, 1, 0.5f,false),
            new PhotoViewRect(0.5f, 0.5f, 1, 1,false),
    };
    /**
     * Three equal columns. 1f/3 is float division, about 0.33333334; writing 1/3 would be integer
     * division and give 0, collapsing the first column to zero width. Each shared edge uses the
     * same expression on both sides, so neighbouring columns meet exactly.
     */
    public static final PhotoViewRect[] VIEW_RECTS_8 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1f/3, 1,true),
            new PhotoViewRect(1f/3, 0, 2f/3, 1,false),
            new PhotoViewRect(2f/3, 0, 1, 1,false),

    };
    public static final PhotoViewRect[] VIEW_RECTS_9 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 1f/3,true),
            new PhotoViewRect(0, 1f/3, 1, 2f/3,false),
            new PhotoViewRect(0, 2f/3, 1, 1,false),
    };
    /**
     * A full-width top band of height 1/3 over three equal columns that fill the remaining 2/3.
     */
    public static final PhotoViewRect[] VIEW_RECTS_10 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 1f/3,true),
            new PhotoViewRect(0, 1f/3, 1f/3, 1,false),
            new PhotoViewRect(1f/3, 1f/3, 2f/3, 1,false),
            new PhotoViewRect(2f/3, 1f/3, 1, 1,false),
    };
    /**
     * The flagged first rect need not be top-left. Here it is the bottom band from y 2/3 to 1, and
     * the three columns above it come after.
     */
    public static final PhotoViewRect[] VIEW_RECTS_11 = new PhotoViewRect[]{
            new PhotoViewRect(0, 2f/3, 1, 1,true),
            new PhotoViewRect(0, 0, 1f/3, 2f/3,false),
            new PhotoViewRect(1f/3, 0, 2f/3, 2f/3,false),
            new PhotoViewRect(2f/3, 0, 1, 2f/3,false),
    };
    /**
     * A wide right part of width 2/3, with a left strip split into three cells of height 1/3.
     */
    public static final PhotoViewRect[] VIEW_RECTS_12 = new PhotoViewRect[]{
            new PhotoViewRect(1f/3, 0, 1, 1,true),
            new PhotoViewRect(0, 0, 1f/3, 1f/3,false),
            new PhotoViewRect(0, 1f/3, 1f/3, 2f/3,false),
            new PhotoViewRect(0, 2f/3, 1f/3, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_13 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 2f/3, 1,true),
            new PhotoViewRect(2f/3, 0, 1, 1f/3,false),
            new PhotoViewRect(2f/3, 1f/3, 1, 2f/3,false),
            new PhotoViewRect(2f/3, 2f/3, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_14 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 2f/3,true),
            new PhotoViewRect(0, 2f/3, 1f/3, 1,false),
            new PhotoViewRect(1f/3, 2f/3, 2f/3, 1,false),
            new PhotoViewRect(2f/3, 2f/3, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_15 = new PhotoViewRect[]{
            new PhotoViewRect(0, 1f/3, 1, 1,true),
            new PhotoViewRect(0, 0, 1f/3, 1f/3,false),
            new PhotoViewRect(1f/3, 0, 2f/3, 1f/3,false),
            new PhotoViewRect(2f/3, 0, 1, 1f/3,false),
    };
    /**
     * Two unequal columns: the flagged rect takes the right 2/3 and the plain rect takes the left
     * 1/3, so the flagged rect is again not at the origin.
     */
    public static final PhotoViewRect[] VIEW_RECTS_16 = new PhotoViewRect[]{
            new PhotoViewRect(1f/3, 0, 1, 1,true),
            new PhotoViewRect(0, 0, 1f/3, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_17 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 2f/3, 1,true),
            new PhotoViewRect(2f/3, 0, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_18 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 2f/3,true),
            new PhotoViewRect(0, 2f/3, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_19 = new PhotoViewRect[]{
            new PhotoViewRect(0, 1f/3, 1, 1,true),
            new PhotoViewRect(0, 0, 1, 1f/3,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_20 = new PhotoViewRect[]{
            new PhotoViewRect(1f/3, 0, 1, 2f/3,true),
            new PhotoViewRect(0, 0, 1f/3, 1,false),
            new PhotoViewRect(1f/3, 2f/3, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_21 = new PhotoViewRect[]{
            new PhotoViewRect(0, 1f/3, 2f/3, 1,true),
            new PhotoViewRect(0, 0, 1, 1f/3,false),
            new PhotoViewRect(2f/3, 1f/3, 1, 1,false),
    };
    /**
     * An L shape. The 2/3 by 2/3 square at top-left is flagged, a full-height strip sits on the
     * right, and a short band fills the bottom-left gap.
     */
    public static final PhotoViewRect[] VIEW_RECTS_22 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 2f/3, 2f/3,true),
            new PhotoViewRect(2f/3, 0, 1, 1,false),
            new PhotoViewRect(0, 2f/3, 2f/3, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_23 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 2f/3, 2f/3,true),
            new PhotoViewRect(0, 2f/3, 1, 1,false),
            new PhotoViewRect(2f/3, 0, 1, 2f/3,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_24 = new PhotoViewRect[]{
            new PhotoViewRect(0, 1f/3, 1, 1,true),
            new PhotoViewRect(0, 0, 0.5f, 1f/3,false),
            new PhotoViewRect(0.5f, 0, 1, 1f/3,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_25 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1, 2f/3,true),
            new PhotoViewRect(0, 2f/3, 0.5f, 1,false),
            new PhotoViewRect(0.5f, 2f/3, 1, 1,false),
    };
    /**
     * A 3x3 grid listed row by row. With nine rects it has the most entries in the table; each
     * cell is 1/3 by 1/3.
     */
    public static final PhotoViewRect[] VIEW_RECTS_26 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1f/3, 1f/3,true),
            new PhotoViewRect(1f/3, 0, 2f/3, 1f/3,false),
            new PhotoViewRect(2f/3, 0, 1, 1f/3,false),
            new PhotoViewRect(0, 1f/3, 1f/3, 2f/3,false),
            new PhotoViewRect(1f/3, 1f/3, 2f/3, 2f/3,false),
            new PhotoViewRect(2f/3, 1f/3, 1, 2f/3,false),
            new PhotoViewRect(0, 2f/3, 1f/3, 1,false),
            new PhotoViewRect(1f/3, 2f/3, 2f/3, 1,false),
            new PhotoViewRect(2f/3, 2f/3, 1, 1,false),
    };
    /**
     * The first two rows of the 3x3 grid plus one full-width bottom band, seven rects in all.
     */
    public static final PhotoViewRect[] VIEW_RECTS_27 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1f/3, 1f/3,true),
            new PhotoViewRect(1f/3, 0, 2f/3, 1f/3,false),
            new PhotoViewRect(2f/3, 0, 1, 1f/3,false),
            new PhotoViewRect(0, 1f/3, 1f/3, 2f/3,false),
            new PhotoViewRect(1f/3, 1f/3, 2f/3, 2f/3,false),
            new PhotoViewRect(2f/3, 1f/3, 1, 2f/3,false),
            new PhotoViewRect(0, 2f/3, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_28 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1f/3, 1,true),
            new PhotoViewRect(1f/3, 0, 1, 1f/3,false),
            new PhotoViewRect(1f/3, 1f/3, 1, 2f/3,false),
            new PhotoViewRect(1f/3, 2f/3, 1, 1,false),

    };
    public static final PhotoViewRect[] VIEW_RECTS_29 = new PhotoViewRect[]{
            new PhotoViewRect(2f/3, 0, 1, 1,true),
            new PhotoViewRect(0, 0, 2f/3, 1f/3,false),
            new PhotoViewRect(0, 1f/3, 2f/3, 2f/3,false),
            new PhotoViewRect(0, 2f/3, 2f/3, 1,false),
    };
    /**
     * Two rows split at y 0.5 with staggered column breaks: at 1/3 in the top row and at 2/3 in
     * the bottom row.
     */
    public static final PhotoViewRect[] VIEW_RECTS_30 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 1f/3, 0.5f,true),
            new PhotoViewRect(1f/3, 0, 1, 0.5f,false),
            new PhotoViewRect(0, 0.5f, 2f/3, 1,false),
            new PhotoViewRect(2f/3, 0.5f, 1, 1,false),
    };
    public static final PhotoViewRect[] VIEW_RECTS_31 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 2f/3, 0.5f,true),
            new PhotoViewRect(2f/3, 0, 1, 0.5f,false),
            new PhotoViewRect(0, 0.5f, 1f/3, 1,false),
            new PhotoViewRect(1f/3, 0.5f, 1, 1,false),
    };

    /**
     * A 2/3 by 2/3 square at bottom-right, wrapped by three rects. The areas are 4/9 + 1/9 + 2/9 +
     * 2/9 = 1.
     */
    public static final PhotoViewRect[] VIEW_RECTS_32 = new PhotoViewRect[]{
            new PhotoViewRect(1f/3, 1f/3, 1, 1,true),
            new PhotoViewRect(0, 0, 1f/3, 1f/3,false),
            new PhotoViewRect(0, 1f/3, 1f/3, 1,false),
            new PhotoViewRect(1f/3, 0, 1, 1f/3,false),
    };

    public static final PhotoViewRect[] VIEW_RECTS_33 = new PhotoViewRect[]{
            new PhotoViewRect(1f/3, 0, 1, 2f/3,true),
            new PhotoViewRect(0, 2f/3, 1f/3, 1,false),
            new PhotoViewRect(0, 0, 1f/3, 2f/3,false),
            new PhotoViewRect(1f/3, 2f/3, 1, 1,false),
    };

    /**
     * A 2x2 grid with unequal tracks. The breaks at 2/3 on both axes give cells of 4/9, 2/9, 2/9
     * and 1/9.
     */
    public static final PhotoViewRect[] VIEW_RECTS_34 = new PhotoViewRect[]{
            new PhotoViewRect(0, 0, 2f/3, 2f/3,true),
            new PhotoViewRect(2f/3, 0, 1, 2f/3,false),
            new PhotoViewRect(0, 2f/3, 2f/3, 1,false),
            new PhotoViewRect(2f/3, 2f/3, 1, 1,false),
    };

    public static final PhotoViewRect[] VIEW_RECTS_35 = new PhotoViewRect[]{
            new PhotoViewRect(0, 1f/3, 2f/3, 1,true),
            new PhotoViewRect(0, 0, 2f/3, 1f/3,false),
            new PhotoViewRect(2f/3, 0, 1, 1f/3,false),
            new PhotoViewRect(2f/3, 1f/3, 1, 1,false),
    };

    /**
     * Index i holds VIEW_RECTS_(i+1), so valid indices run from 0 to 34. A new layout must be
     * appended here as well, or it cannot be reached through the table. The initializer stores
     * references to the same arrays as the named fields.
     */
    public static final PhotoViewRect[][] VIEW_RECTS= {VIEW_RECTS_1,VIEW_RECTS_2,VIEW_RECTS_3,VIEW_RECTS_4,VIEW_RECTS_5,
            VIEW_RECTS_6,VIEW_RECTS_7,VIEW_RECTS_8,VIEW_RECTS_9,VIEW_RECTS_10,VIEW_RECTS_11,VIEW_RECTS_12,
            VIEW_RECTS_13,VIEW_RECTS_14,VIEW_RECTS_15,VIEW_RECTS_16,VIEW_RECTS_17,VIEW_RECTS_18,
            VIEW_RECTS_19,VIEW_RECTS_20,VIEW_RECTS_21,VIEW_RECTS_22,VIEW_RECTS_23,VIEW_RECTS_24,
            VIEW_RECTS_25,VIEW_RECTS_26,VIEW_RECTS_27,VIEW_RECTS_28,VIEW_RECTS_29,VIEW_RECTS_30,
            VIEW_RECTS_31,VIEW_RECTS_32,VIEW_RECTS_33,VIEW_RECTS_34,VIEW_RECTS_35};

}
