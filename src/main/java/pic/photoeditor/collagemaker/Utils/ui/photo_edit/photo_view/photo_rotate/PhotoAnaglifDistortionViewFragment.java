/*
 * Full-screen panel that previews an anaglyph-style distortion of the editor's current bitmap on a
 * GLSurfaceView through GPUImage, with four directional filters chosen by the direction of a drag.
 * show() attaches the panel to the activity, loads its bitmap and installs the starting left
 * filter; the touch listener then swaps and tunes the active filter and requests renders. Apply
 * renders the filtered bitmap back into the activity; on out-of-memory it falls back to a worker
 * that reloads the undo image at smaller sizes. Cancel, the back key and a successful apply end in
 * onCancel, which detaches the panel and sets isCanceled so the worker drops its result.
 * setActivity or show must run before layout, since onLayout reads the activity.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import imageloader.DisplayImageOptions;
import imageloader.ImageLoader;
import imageloader.ImageScaleType;
import imageloader.ImageSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortion;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionBotomFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionLeftFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionRightlFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionTopFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoAnaglifDistortionViewFragment extends FrameLayout implements View.OnClickListener,
		PhotoIBitmapLoadListener {

	public static final int MAX_ANGLE = 25;
	
	protected PhotoEditActivity activity;
	protected GPUImage gpuImage;
	protected GLSurfaceView glSurfaceView;

	private View cancelView;
	private View applayView;
	private View toolbarView;
	private ImageView gridView;
    /**
     * Toggled by the grid switcher; false until the first tap.
     */
    private boolean isGreedVisible;
    
    private View greedViewCenter;
    
    private Context context;
    private AdView adview_google;
    
    private FrameLayout relative_banner_ad;

    
	public PhotoAnaglifDistortionViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PhotoAnaglifDistortionViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoAnaglifDistortionViewFragment(Context context) {
		super(context);
		init();
	}

	/**
	 * Only the back key's down event is handled: it closes the panel and is consumed, and every
	 * other event returns false here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				close();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies all nine entries of the 3x3 matrix and returns the one at index, counted row by row
	 * from 0 to 8.
	 */
	private float getValue(Matrix matrix, int index) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[index];
	}
	
	/**
	 * Builds a native-ad loader for the unit in Utils.Native; when an app-install ad arrives it
	 * inflates the small banner layout, fills it and puts it in relative_banner_ad. Load failures
	 * are ignored, so the container keeps whatever it already holds.
	 */
	public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.item_download_small_banner, null);
  
                populateAppInstallAdView(appInstallAd, adView);
               
                // Clearing first makes a later load replace the banner instead of stacking a
                // second one.
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Each asset view is registered with the ad view before its content is set, and setNativeAd
     * runs last so the ad is bound once all assets are in place.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // The ad may come without images, so only show the first one if present.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }
	/**
	 * Runs from every constructor after super(), so the filter fields below are already created by
	 * their initializers when this body runs.
	 */
	protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_anaglif_distortion, this);
		context = getContext();

		relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        // Any exception from the online check or the ad request is swallowed so the rest of the
        // panel is still built.
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            } 
        } catch (Exception e) {
        }

		// INVISIBLE rather than GONE, so the scroller still takes its space in the layout.
		findViewById(R.id.scrollerID).setVisibility(View.INVISIBLE);
		glSurfaceView = (GLSurfaceView)findViewById(R.id.gl_surface_view);
		toolbarView = findViewById(R.id.toolbar);
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		greedViewCenter = findViewById(R.id.greedViewCenter);
		
		gpuImage = new GPUImage(getContext());
		gpuImage.setGLSurfaceView(glSurfaceView);
		// The whole image fits inside the surface without cropping.
		gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));	
		
		glSurfaceView.setOnTouchListener(new AreaTouchListener());
	}

    /**
     * One filter per drag direction; filter starts as the left one, which show() installs. The
     * right and left filters are replaced by new instances whenever the drag switches to them,
     * while top and bottom are reused.
     */
    private GPUImageAnaglifDistortionLeftFilter gpuImageAnaglifDistortionLeftFilter = new GPUImageAnaglifDistortionLeftFilter();
	private GPUImageAnaglifDistortion filter = gpuImageAnaglifDistortionLeftFilter;
    private GPUImageAnaglifDistortionRightlFilter gpuImageAnaglifDistortionRightlFilter = new GPUImageAnaglifDistortionRightlFilter();
    private GPUImageAnaglifDistortionTopFilter gpuImageAnaglifDistortionTopFilter = new GPUImageAnaglifDistortionTopFilter();
    private GPUImageAnaglifDistortionBotomFilter gpuImageAnaglifDistortionBotomFilter = new GPUImageAnaglifDistortionBotomFilter();

	/**
	 * Maps a drag on the surface to one directional filter and its parameters. Positions are
	 * fractions of the view size, and deltas are start minus current, so a drag towards the left
	 * or top gives positive values.
	 */
	class AreaTouchListener implements View.OnTouchListener {
		private int STATE_NONE = 0;
		private int STATE_RIGHT = 1;
		private int STATE_LEFT = 2;
		private int STATE_TOP = 3;
		private int STATE_BOTTOM = 4;
		/**
		 * Three percent of the view's width or height.
		 */
		private float TOUCH_SLOP = 0.03f;
		private float startX = 0f;
		private float startY = 0f;
		private int state = 0;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();

                // A new gesture first collapses the active filter's area to (0, 0) and re-renders,
                // before any direction is chosen.
                filter.setArea(0, 0);
                gpuImage.requestRender();

                state = STATE_NONE;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// currentX and currentY hold the start point, while delta1 and delta2 hold the
				// current point, all as fractions of the view size.
				float currentX = startX/view.getWidth();
				float currentY = startY/view.getHeight();
				float delta1 = event.getX()/view.getWidth();
				float delta2 = event.getY()/view.getHeight();
				float deltaX = currentX - delta1;
				float deltaY = currentY - delta2;

				// Keeps the sign but caps the size at half the view, e.g. -0.7 becomes -0.5.
				deltaX = Math.signum(deltaX) * Math.min(Math.abs(deltaX), 0.5f);
				deltaY = Math.signum(deltaY) * Math.min(Math.abs(deltaY), 0.5f);

				// The drag direction is chosen once per gesture, a vertical move wins over a horizontal one
				if (state == STATE_NONE) {
					if (Math.abs(deltaX) > TOUCH_SLOP) {
                        state = deltaX > 0 ? STATE_RIGHT : STATE_LEFT;
                    }
					if (Math.abs(deltaY) > TOUCH_SLOP) {
						state = deltaY > 0 ? STATE_BOTTOM : STATE_TOP;
					}
				}

				// Example: start x 0.7, now x 0.6 and y 0.4 gives deltaX 0.1, a centre of max(0.7,
				// 0.5) = 0.7, a shift of 0.01 and an area from 0.3 to 0.5 around the finger's y.
				if (state == STATE_RIGHT) {
                    if (filter != gpuImageAnaglifDistortionRightlFilter) {

                        gpuImageAnaglifDistortionRightlFilter = new GPUImageAnaglifDistortionRightlFilter();
                        filter = gpuImageAnaglifDistortionRightlFilter;
                        // Swapping the filter in GPUImage is needed for the new instance to be the
                        // one rendered.
                        gpuImage.setFilter(filter);
                    }
                    filter.setOrtogonalCenter(Math.max(currentX, 0.5f));
                    filter.setShift(deltaX*0.1f);
                    filter.setArea(delta2-deltaX, delta2+deltaX);

                    gpuImage.requestRender();
                }
                if (state == STATE_LEFT) {
                    if (filter != gpuImageAnaglifDistortionLeftFilter) {
                        gpuImageAnaglifDistortionLeftFilter = new GPUImageAnaglifDistortionLeftFilter();
                        filter = gpuImageAnaglifDistortionLeftFilter;
                        gpuImage.setFilter(filter);
                    }
                    // The left filter's centre is capped at 0.5, mirroring the right branch, which
                    // keeps it at 0.5 or above.
                    filter.setOrtogonalCenter(Math.min(currentX, 0.5f));
                    filter.setShift(deltaX*0.1f);
                    filter.setArea(delta2-deltaX, delta2+deltaX);

                    gpuImage.requestRender();
                }

                if (state == STATE_BOTTOM) {
                    if (filter != gpuImageAnaglifDistortionBotomFilter) {

                        filter = gpuImageAnaglifDistortionBotomFilter;
                        gpuImage.setFilter(filter);
                    }

                    // The vertical branches use y for centre and shift, with the area spread
                    // around the finger's current x.
                    filter.setOrtogonalCenter(Math.max(currentY, 0.5f));
                    filter.setShift(deltaY*0.1f);
                    filter.setArea(delta1-deltaY, delta1+deltaY);

                    gpuImage.requestRender();
                }
                if (state == STATE_TOP) {
                    if (filter != gpuImageAnaglifDistortionTopFilter) {
                        filter = gpuImageAnaglifDistortionTopFilter;
                        gpuImage.setFilter(filter);
                    }

                    filter.setOrtogonalCenter(Math.min(currentY, 0.5f));
                    filter.setShift(deltaY*0.1f);
                    filter.setArea(delta1-deltaY, delta1+deltaY);

                    gpuImage.requestRender();
                }

			}

			// Only the start point and direction are reset, so the filter keeps its last
			// parameters and the effect stays visible until the next touch down.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			    startX = 0f;
			    startY = 0f;
			    state = STATE_NONE;
			}

			// Consuming every event keeps the move and up events of the gesture coming to this
			// listener.
			return true;
		}
	}

	/**
	 * Puts the grid toggle into the activity's header; onCancel removes it again.
	 */
	private void initGridSwitcher(PhotoEditActivity activity) {
		LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_grid, activity.getHeaderLayout());
        gridView = (ImageView)activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);		
	}
	
	/**
	 * On a size change the activity's bitmap is handed to GPUImage again; null or recycled bitmaps
	 * are skipped.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
            Bitmap bitmap = activity.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
            	setBitmap(bitmap);
            }			
		}
	}
	
	/**
	 * After the normal pass, the surface and the grid overlay are measured again to fit the
	 * bitmap's aspect ratio. Example: a 1000x800 surface and a 2000x1000 bitmap give width 1600
	 * and height 500; the height fits and the width is capped to 1000, so both become exactly
	 * 1000x500.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
		
		if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
			Bitmap bitmap = gpuImage.getBitmapSrc();
			int parentWidthSize = glSurfaceView.getMeasuredWidth();
			int parentHeightSize = glSurfaceView.getMeasuredHeight();
			
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			
			// Fit the surface to the bitmap's aspect ratio within the available size
			int width = (int) (parentHeightSize * 1.0 / bitmapHeight * bitmapWidth);
			int height = (int) (bitmapHeight * (parentWidthSize * 1.0 / bitmapWidth));

			if (height > parentHeightSize) {
				height = parentHeightSize;
			}

			width = width>parentWidthSize?parentWidthSize:width;
			width =  MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

			glSurfaceView.measure(width, height);
			greedViewCenter.measure(width, height);
		}
	}
	

	/**
	 * Set false while an apply is running so repeated taps are ignored.
	 */
	protected boolean isClickable = true;

	@Override
	public void onClick(View v) {
		if (isClickable) {
			if (applayView == v) {
				onApplay();
			}

			if (cancelView == v) {
				close();
			}

			if (gridView == v) {
		    	switchGreed();
			}
		}
	}
	
	/**
	 * Renders the full-size filtered bitmap and hands it to the activity. On out-of-memory it
	 * frees caches and the editor's bitmap, then starts ReloadBitmapTask with clicks still
	 * disabled; any other error closes the panel without applying.
	 */
	protected void onApplay() {
		isClickable = false;
		try{
			gpuImage.requestRender();
			Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
			activity.setBitmap(bitmap);
			close();
		}catch(final OutOfMemoryError e){
			isClickable = true;
			ImageLoader.getInstance().clearMemoryCache();
			PhotoSvgHash.getInstance().getMap().clear();
			// The editor's current bitmap is recycled to free memory; the reload task or the
			// history reload after it gives the activity a new one.
			Utils.resycle(activity.getBitmap());
			System.gc();
			isClickable = false;
			new Thread(new ReloadBitmapTask()).start();
		}catch (final Throwable e){
			isClickable = true;
			e.printStackTrace();
			close();
		}
	}
	
	protected void close() {
		onCancel();
	}

	// Reloads the undo bitmap at decreasing sizes until the filter can be applied without running out of memory
	class ReloadBitmapTask implements Runnable {
	
		/**
		 * Runs on its own thread; every change to the activity after the load is posted to the
		 * main looper.
		 */
		@Override
		public void run() {
			activity.showWater();
			// Memory and disk caching, EXIF orientation and exact scaling to the target size.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	        builder.cacheInMemory = true;
	        builder.cacheOnDisk = true;
	        builder.considerExifParams = true;
	        builder.imageScaleType = ImageScaleType.EXACTLY;
	        DisplayImageOptions options = builder.build();
	        
	        // At most 24 attempts, with digit running from 6 to 29, each one smaller than the
	        // last.
	        int digit = 6;
	        Bitmap bitmap = null;
	        while (digit < 30) {
					// Each attempt first recycles the bitmap from the previous try and clears the
					// memory cache.
					Utils.resycle(bitmap);
					ImageLoader.getInstance().clearMemoryCache();
					System.gc();
				try{					

					PhotoEditActivity activity = (PhotoEditActivity) getContext();
					// Target size is the max size scaled by 5/digit, e.g. a max of 2048 gives 1706
					// at digit 6 and 1462 at digit 7; digit advances on a null or recycled load
					// or when memory runs out.
					int maxBitmapSize = (Utils.getImageMaxSize(getContext())*5/digit);
					bitmap = ImageLoader.getInstance().loadImageSync(activity.getUndoBitmapUrl(), 
							new ImageSize(maxBitmapSize, maxBitmapSize), 
							options);
					// If the panel was closed during the load, the result is dropped and nothing
					// is posted.
					if (isCanceled) {
						Utils.resycle(bitmap);
						return;
					}
					if (bitmap == null || bitmap.isRecycled()) {
						digit++;
						continue;
					}					
					// When filtering returns a new bitmap, the reloaded source is no longer needed
					// and is recycled.
					final Bitmap copy = gpuImage.getBitmapWithFilterApplied(bitmap);
					if (copy != bitmap && bitmap != null) {
						bitmap.recycle();
					}
					// isCanceled is checked again on the main thread because the panel can close
					// between the post and its run.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (!isCanceled) {
								activity.setBitmap(copy);
								isClickable = true;
								close();
							}
						}
					});
					return;										
				}catch(final OutOfMemoryError e){						
					e.printStackTrace();
					digit++;
					ImageLoader.getInstance().clearMemoryCache();
					PhotoSvgHash.getInstance().getMap().clear();
					System.gc();
				}catch (final Throwable e){
					new Handler(Looper.getMainLooper()).post(new FailureCloseTask());
					return;
				}	        	
	        }
	        
	        // Reached only when every size failed; clicks are re-enabled and the panel stays open.
	        isClickable = true;
	        // The editor's bitmap was recycled above, so it is loaded again from the last step.
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	                activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
	            }
	        });
		}

		/**
		 * Re-enables clicks and closes the panel after a failed reload.
		 */
		class FailureCloseTask implements Runnable {
			@Override
			public void run() {
				isClickable = true;
				close();
			}
		}
	}
	
	/**
	 * Set by onCancel and never reset, so a closed panel stays cancelled for any worker still
	 * running.
	 */
	private boolean isCanceled = false;
	
	/**
	 * Detaches the panel from its parent, shows the activity's back and share controls again,
	 * removes the grid toggle and calls hideWater.
	 */
	protected void onCancel() {
		isCanceled = true;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		activity.setBackAndShareVisibility(View.VISIBLE);
        activity.getHeaderLayout().removeView(gridView);
		activity.hideWater();		
	}
	
	public void setActivity(PhotoEditActivity activity) {
		this.activity = activity;
	}

	/**
	 * GPUImage renders the new image with whichever filter is current.
	 */
	public void setBitmap(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
	}

	/**
	 * The activity is stored before the bitmap is read from it; the current filter is then
	 * installed and the grid toggle added. If the activity has no bitmap yet, showWater is called,
	 * and onBitmapLoadedComplete loads the bitmap later.
	 */
	public void show(PhotoEditActivity activity) {
		setActivity(activity);
		setBitmap(activity.getBitmap());
		activity.getCenterView().addView(this);
		activity.setBackAndShareVisibility(View.GONE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		gpuImage.setFilter(filter);
		initGridSwitcher(activity);
		if (activity.getBitmap() == null) {
			activity.showWater();
		}
	}
	
	/**
	 * Flips the flag, then updates the toggle icon and shows or hides the grid overlay to match.
	 */
	private void switchGreed() {
		isGreedVisible = !isGreedVisible;
		gridView.setImageResource(isGreedVisible? R.drawable.edit_tool_mask_greed_on: R.drawable.edit_tool_mask_greed_off);
		greedViewCenter.setVisibility(isGreedVisible? View.VISIBLE: View.GONE);	
	}

	/**
	 * Touches the children leave unhandled are consumed here instead of going on to this panel's
	 * parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
	    return true;
	}

	/**
	 * Loads the activity's bitmap into GPUImage and calls hideWater, ending the wait begun in
	 * show().
	 */
	@Override
	public void onBitmapLoadedComplete() {
		setBitmap(activity.getBitmap());
	  	activity.hideWater();
	}
}
