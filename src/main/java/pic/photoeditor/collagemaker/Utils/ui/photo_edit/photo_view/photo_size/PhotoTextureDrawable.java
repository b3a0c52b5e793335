/*
 * Tiles one inner drawable over its own bounds in a set number of columns. Each tile is as wide as
 * the bounds width divided by the column count, and as tall as the inner drawable's aspect ratio
 * gives. Rows are added until the bounds height is covered. drawForResult swaps in an alternative
 * drawable for a single draw pass and then puts the tile drawable back, so on-screen tiles and
 * final output can come from different sources. Alpha and color filters are ignored.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoBackgroundItem;

public class PhotoTextureDrawable extends Drawable {

	/**
	 * Column count, 4 by default; the heightCount passed to the constructors is never stored.
	 */
	private int itemsCountWidth = 4;
	private PhotoBackgroundItem backgroundItem;
	private Drawable drawableForResult;
	private Drawable mDrawable;

	public PhotoTextureDrawable() {
	}

	public PhotoTextureDrawable(int widthCount, int heightCount) {
		itemsCountWidth = widthCount;
	}

	public PhotoTextureDrawable(int widthCount, int heightCount, Drawable drawable) {
		itemsCountWidth = widthCount;
		mDrawable = drawable;
	}

	public PhotoBackgroundItem getBackgroundItem() {
		return backgroundItem;
	}

	public int getItemsCountWidth() {
		return itemsCountWidth;
	}

	public void recycle(){
		// Only a bitmap-backed inner drawable is handed to Utils.resycle; other drawable types are
		// left alone.
		if(mDrawable instanceof BitmapDrawable)	Utils.resycle( ((BitmapDrawable)mDrawable).getBitmap());
	}

	public void setBackgroundItem(PhotoBackgroundItem backgroundItem) {
		this.backgroundItem = backgroundItem;
	}

	public void setItemsCountWidth(int itemsCountWidth) {
		this.itemsCountWidth = itemsCountWidth;
	}

	public void setDrawableForResult(Drawable drawableForResult) {
		this.drawableForResult = drawableForResult;
	}

	public void drawForResult(Canvas canvas) {
		if(drawableForResult != null) {
			// draw reads the mDrawable field, so the result drawable is swapped into that field
			// for one pass and the tile drawable is restored right after.
			final Drawable d =	mDrawable;
			mDrawable = drawableForResult;
			draw(canvas);
			mDrawable = d;
		}else draw(canvas);
	}


	@Override
	public void setAlpha(final int alpha) {

	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void draw(Canvas canvas) {
		if(mDrawable == null){
			return;
		}
		// Example: bounds of 1000x600 with 4 columns give tiles 250 wide; an inner drawable of
		// 100x50 makes them 125 tall, so ceil(600/125) = 5 rows are drawn, and the last row ends
		// 25px below the bounds.
		int width = (int) Math.ceil((float)getBounds().width()/itemsCountWidth);
		final int height = (int) Math.ceil(1.0 * width / mDrawable.getIntrinsicWidth() * mDrawable.getIntrinsicHeight());

		int countWidth = (int) Math.ceil(1.0 * getBounds().height() / height);
        final int top = getBounds().top;
        final int left = getBounds().left;
        for (int i = 0; i < itemsCountWidth; i++) {
            for (int j = 0; j < countWidth; j++) {
				int top1 = top+j*height;
				int left1 = left+i*width;

				// The inner drawable's bounds are reused for each tile and are left set to the
				// last tile after drawing.
				mDrawable.setBounds(left1, top1, left1+width,top1+height);
                mDrawable.draw(canvas);
            }
        }

    }

	public void setDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}

	public void setRepeatCopunt(int countWidth) {
		this.itemsCountWidth = countWidth;
	}

}
