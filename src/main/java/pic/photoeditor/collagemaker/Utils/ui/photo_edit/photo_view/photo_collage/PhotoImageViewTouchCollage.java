/*
 * A collage cell that shows one photo in a zoomable ImageViewTouch, with a "select image"
 * placeholder over it until a picture is chosen or set. Tapping the placeholder, or a long click
 * or a confirmed single tap from outside, opens a gallery-or-camera dialog. The result comes back
 * through PhotoEditActivity, where the cell registers as a result listener while it is attached to
 * a window. The chosen path is then loaded asynchronously with ImageLoader. Border insets define
 * an inner rectangle that clips the drawing, and the area outside its rounded corners is painted
 * in the border color. The image view's margins are recomputed so that it covers that inner
 * rectangle.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import lib.BitmapHolderDrawable;
import lib.DisplayOptions;
import lib.FailReason;
import lib.ImageLoader;
import lib.SimpleLoadingListener;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewAwareCenter;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.WaiterDrawable;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

public class PhotoImageViewTouchCollage extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
		PhotoEditActivity.OnActivityResultListener{

	/**
	 * Item 0 of the dialog starts the gallery picker and item 1 starts the camera; failures there
	 * are only printed. The camera output URI is also stored in global storage under
	 * "photoUriTemp", so onUriSelectedFromCamera can read it back when the field is null.
	 */
	class ImageChoiceListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 0 - gallery
			if (which == 0) {
				try {
					Utils.pickImage(requestPickImage, getActivity());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// 1- cam
			if (which == 1) {
				try {
					photoUriTemp = Utils.captureImage(requestCaptureImage,
							getActivity());
					if (photoUriTemp != null) PhotoBaseApplication
							.getInstance().getGlobalStorage()
							.put("photoUriTemp", photoUriTemp);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Перерисовывает вид после загрузки, при ошибке логирует подробности
	 */
	class ImageLoadListener extends SimpleLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap result) {
			// Invalidates both this cell and its parent, directly and by posting, so the loaded
			// bitmap shows up in the collage.
			super.onLoadingComplete(imageUri, view, result);
			PhotoImageViewTouchCollage.this.invalidate();
			PhotoImageViewTouchCollage.this.postInvalidate();
			if (getParent() instanceof View) {
				((View)getParent()).invalidate();
				((View)getParent()).postInvalidate();
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
			super.onLoadingFailed(imageUri, view, failReason);
			ImageViewAwareCenter ivAware = new ImageViewAwareCenter(imageView);

			// Builds a diagnostic text with the URL, the target view size and the fail reason,
			// then appends the cause's full stack trace when there is one.
			String errorMessage = " \nurl=\"" + imageUri + "\"" + " " + " \nwidth=" +
					ivAware.getWidth() + " height=" + ivAware.getHeight() +  " \nfailReason="
					+ failReason;
			if (failReason != null) {
				errorMessage += " \nfailReason.Type" + failReason.type + " \nfailReason.Cause" + failReason.cause;
				try {
					if (failReason.cause != null && failReason.cause
							.getStackTrace() != null) {
						errorMessage += " \nfailReason.Cause=\n";
						StringWriter result = new StringWriter();
						PrintWriter printWriter = new PrintWriter(result);
						failReason.cause.printStackTrace(printWriter);
						errorMessage += "\n" + result.toString() + "\n";
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// Casts the context to PhotoEditActivity so the log entry carries that activity's data
			// URL.
			PhotoHandledException.logHandled(
					errorMessage,
					((PhotoEditActivity)getContext()).getDataUrlIntent()
			);			
		}
	}
	
	/**
	 * Normalized window description assigned by the owning collage; this class only stores it.
	 */
	private PhotoViewRect viewRect;
	/**
	 * Display options
	 */
	protected DisplayOptions displayOptions;
	
	private ImageViewTouch imageView;
	private View imageChoice;
	/**
	 * Inner drawing rectangle in pixels: the left and top insets, then width minus the right inset
	 * and height minus the bottom inset.
	 */
	private Rect paddings;
	/**
	 * Raw border insets as passed to setBorder, kept so updateBorder can recompute paddings after
	 * the size changes.
	 */
	private Rect paddingsRect;
	private int color = Color.WHITE;
	/**
	 * Corner radius in pixels; dispatchDraw truncates it to an int.
	 */
	private double corners = 0f;
	private int requestCaptureImage;
	/**
	 * Random request codes that let onActivityResult recognize results started by this cell among
	 * those the activity forwards to every listener.
	 */
	private int requestPickImage;
	private Uri photoUriTemp;
	private boolean isUriChanged;
	private String selectedUrl;
	
	public PhotoImageViewTouchCollage(Context context) {
		super(context, null);

		
		// Loaded images are cached in memory and on disk, the view is reset before loading, and a
		// waiter drawable shows while the load runs.
		DisplayOptions.Builder builderDisplayBest = new DisplayOptions.Builder();
		builderDisplayBest.cacheInMemory = true;
		builderDisplayBest.cacheOnDisk =  true;
		builderDisplayBest.extraTag = "initialLoadCollage";
		builderDisplayBest.loadingDrawable = new WaiterDrawable(
				getResources().getDrawable(R.drawable.edit_image_waiter), getResources().getDrawable(R.drawable.edit_waiter_bg)
				);
		builderDisplayBest.resetViewBeforeLoading = true;
		displayOptions = builderDisplayBest.build();
		paddings = new Rect();
		paddingsRect = new Rect();
		requestCaptureImage = Utils.randomInt(65000);
		requestPickImage = Utils.randomInt(65000);
		isUriChanged = false;

		LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_collage_item, this);
		imageChoice = findViewById(R.id.select_image);
		imageView = (ImageViewTouch) findViewById(R.id.touch_image);
		// Double-tap zoom is turned off on the image view; dragging and pinching stay as the
		// library handles them.
		imageView.setDoubleTapEnabled(false);
		imageChoice.setOnClickListener(this);		
	}
	
	


	public void setViewRect(PhotoViewRect viewRect) {
		this.viewRect = viewRect;
	}




	public boolean isUriChanged() {
		return isUriChanged;
	}




	public String getSelectedUrl() {
		return selectedUrl;
	}




	public PhotoViewRect getViewRect() {
		return viewRect;
	}
	
	/**
	 * Maps the full bitmap bounds through the image view's current matrix, then divides them by
	 * the inner width and height. For example, with a 180×80 inner area, a mapped left edge of 90
	 * becomes 0.5. The bitmap comes from the current drawable, or else from the activity.
	 */
	public RectF getDrawRect01() {
		Bitmap bitmapTemp = null;
		if (imageView.getDrawable() instanceof BitmapHolderDrawable) bitmapTemp = ((BitmapHolderDrawable)imageView.getDrawable()).getBitmap();
		else if (imageView.getDrawable() instanceof BitmapDrawable) bitmapTemp = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
		if (bitmapTemp == null && getContext() instanceof PhotoEditActivity) 
			bitmapTemp = ((PhotoEditActivity)getContext()).getBitmap();
		RectF rectF = new RectF(0f, 0f, bitmapTemp.getWidth(), bitmapTemp.getHeight());
		imageView.getImageMatrix().mapRect(rectF);
		rectF.left /= paddings.width();
		rectF.right /= paddings.width();
		rectF.top /= paddings.height();
		rectF.bottom /= paddings.height();
		return rectF;
	}
	
	
	
	private void choiceImage() {
		AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		ad.setTitle(R.string.edit_collage_image_choice_title);
		CharSequence[] items = new CharSequence[]{
				getContext().getString(R.string.edit_collage_image_choice_gallery)
				, getContext().getString(R.string.edit_collage_image_choice_cam)
        };
		ImageChoiceListener imageChoiceListener = new ImageChoiceListener();
		ad.setItems(items, imageChoiceListener);
		ad.show();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Clipping to the inner rectangle hides the parts of the image view whose margins reach
		// past the border.
		canvas.clipRect(paddings);
		super.dispatchDraw(canvas);

		int radius = (int) corners;
		Path roundPath = new Path();
		// With INVERSE_EVEN_ODD the path fills everything outside the rounded rectangle, so only
		// the corners and edges within the clip get the border color.
		roundPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		RectF roundRect = new RectF(paddings);		
		roundPath.addRoundRect(roundRect, radius, radius, Path.Direction.CCW);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawPath(roundPath, paint);
		
        try{
        	canvas.restore();
        } catch (Exception e) {}
	}
	
	public PhotoEditActivity getActivity() {
		return (PhotoEditActivity) getContext();
	}

	
	/**
	 * True as soon as a URL is selected or a bitmap is set, because both hide the placeholder; it
	 * does not wait for the asynchronous load to finish.
	 */
	public boolean isImageLoaded() {
		return imageChoice.getVisibility() != View.VISIBLE;
	}


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two request codes are checked separately, and results that are not RESULT_OK are
		// ignored.
		if (requestCode == requestCaptureImage && resultCode == Activity.RESULT_OK) {
			onUriSelectedFromCamera(data);
		}
		if (requestCode == requestPickImage && resultCode == Activity.RESULT_OK) {
			onUriSelected(data);
		}
	}


	@Override
	protected void onAttachedToWindow() {
		getActivity().addOnActivityResult(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		choiceImage();
	}

	

	@Override
	protected void onDetachedFromWindow() {
		getActivity().removeOnActivityResult(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);	
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Recomputes paddings and image margins for the current size before the children are laid
		// out.
		updateBorder();
		super.onLayout(changed, left, top, right, bottom);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		// Lays the image view out again by hand using the margins that updateBorderMergins
		// computed.
		imageView.layout(params.leftMargin, params.topMargin, getWidth() - params.rightMargin, getHeight() - params.bottomMargin);
	}
	
	@Override
    public boolean onLongClick(View v) {
        choiceImage();
		return true;
	}
	
	public void onSigleTapConfirmed(MotionEvent e) {
		choiceImage();
	}
	
	/**
	 * Вызывается на onActivityResult в случае выбора картинки для пикчура из галереи
	 * @param data
	 */
	private void onUriSelected(Intent data) {
		Uri selectedImageUri = data != null ? data.getData() : null;
		if (selectedImageUri != null) {
			String selectedImagePath = Utils.getPathFromURI(getActivity(), selectedImageUri);
			onUrlSelected(selectedImagePath);
		} else {
			Toast.makeText(getContext(), R.string.edit_collage_gallery_cannot_receive_image, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Вызывается на onActivityResult в случае выбора картинки для пикчура из камеры
	 * @param data
	 */
	private void onUriSelectedFromCamera(Intent data) {
		
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("data", String.valueOf(data));
		dataMap.put("photoUri", "" + photoUriTemp);
		if (data != null) {
			dataMap.put("data_uri", "" + data.getData());
			dataMap.put("data_path", "" + Utils.getPathFromURI(getContext(), data.getData()));
			Bundle bundle = data.getExtras();
			if (bundle != null) for (String s : bundle.keySet()) {
				dataMap.put(s, "" + bundle.get(s));
			}
		}
		// If the field is null, the camera URI is taken back from global storage.
		if (photoUriTemp == null) photoUriTemp = (Uri) PhotoBaseApplication.getInstance().getGlobalStorage().get("photoUriTemp");
		Uri selectedImageUri  = data != null ? data.getData() : null;
		if (selectedImageUri == null && photoUriTemp != null) {
			String selectedImagePath = photoUriTemp.toString().replaceAll("file://", "");
			onUrlSelected(selectedImagePath);
			Utils.copyImageToGalleryAsync(selectedImagePath, getContext());
		} else if (selectedImageUri != null) {
			String selectedImagePath = Utils.getPathFromURI(getActivity(), selectedImageUri);
			String newPath = Utils.getOutputMediaFileHash("temp"
					+ System.currentTimeMillis(), getActivity())
					.getAbsolutePath();
			// The returned image is copied to a new temp file; the original entry is deleted
			// through the content resolver, and the temp path used, only when the copy succeeds.
			if (Utils.copy(selectedImagePath, newPath)) {
				try {
					getActivity().getContentResolver().delete(
							selectedImageUri, null, null);
					selectedImagePath = newPath;
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
			onUrlSelected(selectedImagePath);
			Utils.copyImageToGalleryAsync(selectedImagePath, getContext());
		} else {
			Toast.makeText(getContext(), R.string.edit_collage_camera_cannot_receive_image, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * При выборе картинки загружает её в окно
	 * @param selectedImagePath
	 */
	private void onUrlSelected(String selectedImagePath) {
		if (!TextUtils.isEmpty(selectedImagePath)) {
			if (selectedImagePath.startsWith("/")) selectedImagePath = "file://" + selectedImagePath;
			if (!selectedImagePath.equals(selectedUrl)) { 
				// Set only when the new path differs from the previous one; nothing in this class
				// resets it.
				isUriChanged = true;
			}
			selectedUrl = selectedImagePath;
			ImageViewAwareCenter ivAware = new ImageViewAwareCenter(imageView);
			ImageLoader.getInstance().displayImage(selectedUrl, ivAware, displayOptions, new ImageLoadListener());
			imageChoice.setVisibility(View.GONE);
			// Marks a parent PhotoCollageView dirty after a new image is chosen.
			if (getParent() instanceof PhotoCollageView) ((PhotoCollageView) getParent()).setDirty(true);
		}
	}


	public void setBitmap(Bitmap bitmap) {
		// A null bitmap shows the waiter drawable instead of an image; in both cases the
		// placeholder is hidden.
		if (bitmap == null)
			imageView.setImageDrawable(new WaiterDrawable(getResources().getDrawable(R.drawable.edit_image_waiter), getResources().getDrawable(R.drawable.edit_waiter_bg)));
		else
			imageView.setImageBitmap(bitmap);
		imageChoice.setVisibility(View.GONE);
	}


	public void setBorder(int left, int top, int right, int bottom) {
		paddingsRect.set(left, top, right, bottom);
		// The margins are only updated once the view has a size; before that, onLayout calls
		// updateBorder, which reapplies the stored insets.
		paddings.set(left, top, getWidth() - right, getHeight() - bottom);
		imageChoice.setPadding(left, top, right, bottom);
		
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) updateBorderMergins(left, top, right, bottom, width, height);
	}


	public void setColor(int color) {
		this.color = color;
	}


	public void setCorners(double corners) {
		this.corners = corners;
	}


	private void updateBorder() {
		setBorder(paddingsRect.left, paddingsRect.top, paddingsRect.right, paddingsRect.bottom);
	}


	private void updateBorderMergins(int left, int top, int right, int bottom,
			int width, int height) {
		// The image view keeps the cell's aspect ratio, is scaled by the larger inner-to-outer
		// ratio, and is centered on the inner rectangle. With a 200×100 cell and insets of 10, the
		// ratios are 0.9 and 0.8, so it becomes 180×90 with margins left 10, top 5, right 10,
		// bottom 5. It fills the inner width exactly and runs past the inner height, where the
		// clip hides it.
		float innerWidth = width - left - right;
		float innerHeight = height - top - bottom;
		float ix = ((float) innerWidth) / 2 + left;
		float iy = ((float) innerHeight) / 2 + top;
		float zooming = Math.max((innerWidth / (float)width),(innerHeight / (float)height));
		float newHeight = height * zooming;
		float newWidth = width * zooming;
		float newTop = iy - newHeight / 2;
		float newBottom = iy + newHeight / 2;
		float newLeft = ix - newWidth / 2;
		float newRight = ix + newWidth / 2;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		params.topMargin = (int) newTop;
		params.leftMargin = (int) newLeft;
		params.rightMargin = (int) (width - newRight);
		params.bottomMargin = (int) (height- newBottom);
		
		imageView.setLayoutParams(params);
	}

	
	

}
