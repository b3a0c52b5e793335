/*
 * Shows a preview thumbnail of a background texture item and builds the tiling drawable used to
 * paint that texture at full size. setBackgroundItem tags the view and starts loading the preview.
 * SVG URIs are parsed on a background executor and posted back to the main thread as a
 * PhotoSvgDrawable. Other URIs are decoded from a scaled disk-cache entry or loaded through the
 * image loader, which then saves a scaled copy under a derived key. onDraw fits the drawable to a
 * centered square clip and adds a star badge for items that are not free. getDrawableTexture
 * branches on the preview drawable's type, so it returns a useful texture only once loading has
 * finished.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import library.ImageOptions;
import library.ImageLoaderEngine;
import library.ImageScaling;
import library.TargetSize;
import library.LoadingListenerAdapter;
import library.SvgDocument;

import pic.caverock.androidsvg.SVGParseException;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewAwareCenter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoBackgroundItem;

public class PhotoTextureView extends ImageView {
	/**
	 * Preview edge in dp; showPng doubles its pixel value to get the requested decode size.
	 */
	public static final int SIZE = 25;
	private float cornerRadius;
	/**
	 * The loader's disk cache is off for previews; showPng stores its own scaled copy under a
	 * "_scaled" key instead.
	 */
	ImageOptions displayOptions;
	{
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.cacheInMemory = true;
		builder.cacheOnDisk = false;
		builder.imageScaleType = ImageScaling.IN_SAMPLE_POWER_OF_2;
		displayOptions = builder.build();
	}
	/**
	 * Created lazily as a single-thread executor unless one is injected; SVG parsing and
	 * cached-file decoding share it, so they run in the order they are submitted.
	 */
	private ExecutorService executorService;
	private PhotoBackgroundItem backgroundItem;
	private Drawable startDrawable;
	private int starPadding = 10;
	private int starSize = 10;


	public PhotoTextureView(Context context) {
		super(context);
		init();
	}

	public PhotoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PhotoBackgroundItem getBackgroundItem() {
		return backgroundItem;
	}

	public void setBackgroundItem(PhotoBackgroundItem objectsBackground) {
		this.backgroundItem = objectsBackground;
		setTag(backgroundItem);
		showBackgroundItem(backgroundItem);
	}

	/**
	 * backgroundItem must already be set, since it is dereferenced at once; view supplies the
	 * width used to size SVG tiles.
	 */
	public Drawable getDrawableTexture(View view){
		PhotoTextureDrawable drawable = new PhotoTextureDrawable();

		drawable.setBackgroundItem(backgroundItem);
		int widthCount = backgroundItem.getRepeatCount();
		drawable.setRepeatCopunt(widthCount);


		if(getDrawable() instanceof BitmapDrawable){
			// Loads the large image synchronously on the calling thread; the preview bitmap is not
			// reused.
			Bitmap bitmap = ImageLoaderEngine.getInstance().loadImageSync(backgroundItem.getUriLarge(),(TargetSize)null, (ImageOptions)null);
			drawable.setDrawable(new BitmapDrawable(getResources(), bitmap));
		}
		if(getDrawable() instanceof PhotoSvgDrawable){
			PhotoSvgDrawable i = (PhotoSvgDrawable) getDrawable();
			// Example: a view 1080 wide with a repeat count of 4 gives tiles 270 wide; an SVG of
			// 100x200 then needs a bitmap 540 tall.
			int widthByCount = (int) Math.ceil((1.0 * view.getWidth() / widthCount));
			int heightRatio = (int) Math.ceil(1.0 * widthByCount  * i.getIntrinsicHeight() / i.getIntrinsicWidth());
			Bitmap bitmap = null;
			// Allows up to 10 allocation attempts; any error other than running out of memory
			// returns a plain SVG copy instead of a tiled drawable.
			int retryCount = 10;
			int w = widthByCount;
			// Halve the width after each out-of-memory failure and try again
			while(retryCount-->0) {
				try {
					heightRatio = (int) Math.ceil((1.0 * w * i.getIntrinsicHeight() / i.getIntrinsicWidth()));
					bitmap = Bitmap.createBitmap
							(w, heightRatio, Bitmap.Config.ARGB_8888);
					break;
				} catch (OutOfMemoryError oom){
                    oom.printStackTrace();
                }catch(Throwable e){
					return new PhotoSvgDrawable(i);
				}

				w = w/2;
			}
			// Sizing the SVG bounds to the final bitmap size makes its draw scale the vector to
			// fill the bitmap exactly.
			i.setBounds(0, 0, w, heightRatio);
			final Canvas canvas = new Canvas(bitmap);
			i.draw(canvas);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			drawable.setDrawable(bitmapDrawable);
			final PhotoSvgDrawable photoSvgDrawable = new PhotoSvgDrawable(i);
			// The tiles show the raster bitmap, while drawForResult renders from the vector copy,
			// so the final output does not depend on the bitmap size reached after halving.
			drawable.setDrawableForResult(photoSvgDrawable);
			return drawable;


		}
		return drawable;
	}


	public void showBackgroundItem(PhotoBackgroundItem item) {
		String uri = item.getUriPreview();
		// The extension of the preview URI alone decides between the SVG path and the bitmap path.
		boolean showSvgInAssets = uri.endsWith("svg");
		if (showSvgInAssets) {
			showSvg(uri);
		} else {
			showPng(uri);
		}
	}

	private void showPng(String url) {
		// The dp value is cast to int before doubling; at a density of 3 that is 75 * 2 = 150 px
		// square.
		final int size = (int) Utils.dpToPx(SIZE, getContext()) * 2;
		final String imageUriCached = url + "_scaled";
		File file = ImageLoaderEngine.getInstance().getDiskCache()
				.get(imageUriCached);
		if (file != null && file.exists()) {
			// show generated from cached file
			showGeneratedFile(file);
			return;
		}
		// not exists need generate
		generateFile(url, size, imageUriCached);
	}

	private void generateFile(String url, final int size,
			final String imageUriCached) {

		// The loader places the image into this view through the centering wrapper; the listener
		// only persists the loaded bitmap.
		ImageLoaderEngine.getInstance().displayImage(url, new ImageViewAwareCenter(PhotoTextureView.this, size,
				size), displayOptions, new LoadingListenerAdapter() {
			@Override
			public void onLoadingComplete(String imageUri, final View view,
					final Bitmap loadedImage) {
                // A null or recycled bitmap is not saved, and save errors are only logged.
                if(loadedImage != null && !loadedImage.isRecycled()) {
                    try {
                        ImageLoaderEngine.getInstance().getDiskCache()
                             .save(imageUriCached, loadedImage);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

			}

		});
	}

	private void showGeneratedFile(final File file) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Decoding runs on the executor thread; setting the drawable is posted to the main
				// looper, because the view may only be changed on the UI thread.
				final Bitmap bitmap = BitmapFactory.decodeFile(file
						.getAbsolutePath());
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
                        if(bitmap != null && !bitmap.isRecycled()) {
                            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
					}
				});
			}
		};
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		executorService.submit(runnable);
	}

	


	@Override
	protected void onDraw(Canvas canvas) {
		// Any failure while drawing is logged, and whatever was already drawn stays on the canvas.
		try {
            Drawable db = getBackground();
            if (db != null) {
                db.draw(canvas);
            }
            final Drawable drawable = getDrawable();
            if (drawable != null) {
                // The square side is the smaller padded dimension, so a 100x80 view with 5px
                // padding gives 70.
                float viewSize = Math.min(
                        getWidth() - getPaddingLeft() - getPaddingRight(),
                        getHeight() - getPaddingTop() - getPaddingBottom());
                RectF vRect = new RectF(0, 0, viewSize, viewSize);
                RectF iRect = new RectF(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                // Both rects are centered on the whole view rather than the padded area, which
                // lines up only because the padding is equal on all sides.
                centerize(vRect);
                centerize(iRect);
                RectF result = Utils.getOuterRect(vRect, iRect);
                canvas.save();
                canvas.clipRect(vRect);
                // The original bounds are restored after drawing, so the preview geometry never
                // leaks into other uses of the drawable.
                Rect bounds = drawable.copyBounds();
                drawable.setBounds((int) result.left, (int) result.top,
                        (int) result.right, (int) result.bottom);
                drawable.draw(canvas);
                drawable.setBounds(bounds);
                canvas.restore();
            }
            // The badge sits in the top-right corner, inset by starPadding and sized to the star's
            // intrinsic width.
            if (backgroundItem != null && !backgroundItem.isFree()) {
                startDrawable.setBounds(getWidth() - starPadding - starSize,
                        starPadding, getWidth() - starPadding, starPadding
                                + starSize);
                startDrawable.draw(canvas);
            }

        }catch(Throwable e){
	        e.printStackTrace();
        }
	}

	private void centerize(RectF rect) {
		// Example: a view 120 wide and a rect 70 wide give a shift of 25.
		int dw = (int) (getWidth() - rect.width()) / 2;
		int dh = (int) (getHeight() - rect.height()) / 2;
		rect.left = rect.left + dw;
		rect.right = rect.right + dw;
		rect.top = rect.top + dh;
		rect.bottom = rect.bottom + dh;
	}

	private void init() {
		startDrawable = getContext().getResources().getDrawable(
				R.drawable.edit_shop_stickers_start);
		cornerRadius = Utils.dpToPx(5, getContext());
		starPadding = (int) Utils.dpToPx(0, getContext());
		starSize = startDrawable.getIntrinsicWidth();
		int padding = (int) Utils.dpToPx(5, getContext()) ;
		setPadding(padding, padding, padding, padding);
		setScaleType(ScaleType.CENTER_INSIDE);
		try {
			// Software rendering lets the SVG Picture draw on canvases that would otherwise be
			// hardware-accelerated.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}



	private void showSvg(final String uri) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					SvgDocument svg = SvgDocument.fromAsset(
							getContext().getAssets(), uri.replace("assets://", ""));
					final PhotoSvgDrawable pictureDrawable = new PhotoSvgDrawable(svg.renderToPicture(),
							svg.getDocumentWidth(), svg.getDocumentHeight());
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							setImageDrawable(pictureDrawable);
						}
					});
				} catch (SVGParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		executorService.submit(runnable);
	}

}
