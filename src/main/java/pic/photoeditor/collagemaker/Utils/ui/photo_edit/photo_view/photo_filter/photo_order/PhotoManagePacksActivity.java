/*
 * Lists the user's filter packs plus one fixed built-in "Vincent" row, lets rows be swiped away
 * with an undo and reordered by dragging, and writes the result back to settings when the screen
 * is paused. onResume calls updateFilterPacks, which builds mItemWrappers from SettingsApp,
 * inserts the Vincent row at its saved position and wires the list view and adapter; a broadcast
 * receiver rebuilds the list the same way. The swipe callback marks rows deleted and keeps one
 * pending deleted row showing its undo view, and swiping away a second row removes the first.
 * onPause unregisters the receiver, then updateFiltersListInSettings deletes the removed packs,
 * saves the order and the Vincent position, and broadcasts only if something changed. A native
 * app-install ad is loaded into a container on creation.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoButtonBottomView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemAdapter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemListViewOrder;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemWrapper;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoJBHorizontalSwipe;

public class PhotoManagePacksActivity extends PhotoBaseActivity {
    private final String TAG_BOTTOM_VIEW = "BottomView";
    private final String TAG_LOG = "MainActivity";
    /**
     * Row id of the built-in Vincent entry; it matches the string id "-123" given to its Pack, and
     * updateFiltersListInSettings uses it to keep that row out of the saved pack list.
     */
    private static final int VINCENT_PACK_ID = -123;
    /**
     * Vincent position as loaded in updateFilterPacks; on pause it is compared with the new
     * position to decide whether settings must be rewritten.
     */
    private int initialVincentPositionInFiltersList;
    private Context mContext;
    private PhotoItemListViewOrder mFiltersListView;
    private ViewGroup mSwipedViewGroup;
    /**
     * The row most recently swiped away whose undo view is still shown; cleared by undo, by
     * swiping it back, or once it is removed from the adapter.
     */
    private PhotoItemWrapper mPrevDeletedItemWrapper;
    private PhotoItemAdapter mAdapterPerson;
    /**
     * Set in the swipe callback when a different row is deleted while an earlier one is pending,
     * and read after the fade to remove that earlier row.
     */
    private boolean mRemovePrevDeleted;
    /**
     * Rebuilds the list whenever the pack broadcast arrives; registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver filterUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFilterPacks();
        }
    };
    private PhotoJBHorizontalSwipe mJBHorizontalSwipe;
    private PhotoJBHorizontalSwipe.IJBHorizontalSwipe ijbHorizontalSwipe = new PhotoJBHorizontalSwipe.IJBHorizontalSwipe() {
        @Override
        public void onReposition(float dragDistance, boolean moveToRight, float velocityX) {
        }

        @Override
        public void onTopViewVisibilityChange(View topView, boolean visible) {
            // The swiped view's parent is the row, and its tag carries the PhotoItemWrapper for
            // that row.
            mSwipedViewGroup = (ViewGroup) topView.getParent();
            PhotoItemWrapper itemWrapper = (PhotoItemWrapper) mSwipedViewGroup.getTag();
            itemWrapper.deleted = !visible;
            mRemovePrevDeleted = false;
            topView.setPressed(false);
            mFiltersListView.setPressed(false);
            // Swiping the pending row back into view means no deleted row is waiting any more.
            if (itemWrapper == mPrevDeletedItemWrapper && !itemWrapper.deleted) {
                mPrevDeletedItemWrapper = null;
            }

            // Example: row A is deleted and pending, then row B is deleted; the flag is set, A is
            // removed after the fade, and B becomes the pending row.
            if (itemWrapper.deleted && mPrevDeletedItemWrapper != null && itemWrapper != mPrevDeletedItemWrapper) {
                mRemovePrevDeleted = true;
            }

            View bottomView = mSwipedViewGroup.findViewWithTag(TAG_BOTTOM_VIEW);
            mAdapterPerson.onItemSwiped(itemWrapper, (PhotoButtonBottomView) bottomView.findViewById(R.id.btnUndo));
            // On API 11 and later the same removal logic runs after a 300 ms fade of the bottom
            // view; older versions run it at once, with no fade.
            if (Build.VERSION.SDK_INT >= 11) {
                // The bottom (undo) view fades in when the row is deleted and fades out when it is
                // restored.
                PropertyValuesHolder abovealpha = itemWrapper.deleted ? PropertyValuesHolder.ofFloat("alpha", 0f, 1f) : PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(bottomView, abovealpha);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300);
                animation.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        if (mRemovePrevDeleted) {
                            // The pending row is animated out only if it is on screen; the child
                            // index is position minus first visible, e.g. position 7 with first
                            // visible 5 gives child 2. Off-screen rows are removed from the
                            // adapter directly.
                            int position = mAdapterPerson.getPosition(mPrevDeletedItemWrapper);
                            if (position >= mFiltersListView.getFirstVisiblePosition() && position <= mFiltersListView.getLastVisiblePosition()) {
                                View viewDel = mFiltersListView.getChildAt(position - mFiltersListView.getFirstVisiblePosition());
                                if (viewDel != null) {
                                    mAdapterPerson.animateRemoval(viewDel);
                                }
                            } else {
                                mAdapterPerson.remove(mPrevDeletedItemWrapper);
                            }
                        }

                        // Recorded only after the removal step, so the block above still works on
                        // the earlier pending row.
                        if (itemWrapper.deleted) {
                            mPrevDeletedItemWrapper = itemWrapper;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });

                animation.start();
            } else {

                if (mRemovePrevDeleted) {
                    int position = mAdapterPerson.getPosition(mPrevDeletedItemWrapper);
                    if (position >= mFiltersListView.getFirstVisiblePosition() && position <= mFiltersListView.getLastVisiblePosition()) {
                        View viewDel = mFiltersListView.getChildAt(position - mFiltersListView.getFirstVisiblePosition());
                        if (viewDel != null) {
                            mAdapterPerson.animateRemoval(viewDel);
                        }
                    } else {
                        mAdapterPerson.remove(mPrevDeletedItemWrapper);
                    }
                }

                if (itemWrapper.deleted) {
                    mPrevDeletedItemWrapper = itemWrapper;
                }
            }
        }
    };
    private ArrayList<PhotoItemWrapper> mItemWrappers = new ArrayList<>();
    private LinearLayout linear_google_ad;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Caught broadly because unregistering a receiver that was never registered throws,
            // for example if registration in onResume did not run.
            unregisterReceiver(filterUpdate);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Runs after unregistering, so the broadcast this call may send does not make this
        // activity rebuild its own list.
        updateFiltersListInSettings();
        super.onPause();
    }

    /**
     * Reconciles settings with the rows on screen: packs no longer shown are deleted from storage,
     * shown packs are saved in row order, the Vincent position is stored, and listeners are told
     * only when the order or that position differs from what was loaded.
     */
    private void updateFiltersListInSettings() {
        ArrayList<Pack> packs = new ArrayList<>();
        if (mItemWrappers != null) {
            SettingsApp settingsApp = new SettingsApp(mContext);
            List<Pack> listPacks = settingsApp.getFilterPacks();
            List<Pack> deletedPacks = new ArrayList<>();
            // Only packs whose files are all present can be deleted here; packs with missing files
            // never had a row, so they are left alone.
            for (Pack pack : listPacks) {
                if (!isPackExist(mItemWrappers, pack) && FilterStorage.isAllFilesExitsForFilter(pack, this)) {
                    deletePack(pack);
                    deletedPacks.add(pack);
                }
            }
            // index starts at -1 so the first row not marked deleted counts as 0. Example: rows
            // [P1, deleted P2, Vincent, P3] give P1 index 0, P2 leaves it at 0, and Vincent gets
            // 1.
            int vincentPositionInFiltersList = 0, index = -1;
            for (PhotoItemWrapper photoItemWrapper : mItemWrappers) {
                if (!photoItemWrapper.deleted) {
                    index++;
                }
                if (photoItemWrapper.id == VINCENT_PACK_ID) {
                    // This index counts only rows not marked deleted. The
                    // Vincent row itself is skipped, so its built-in pack is never saved.
                    vincentPositionInFiltersList = index;
                    continue;
                }
                if (photoItemWrapper != null) {
                    if (photoItemWrapper.object instanceof Pack) {
                        Pack pack = (Pack) photoItemWrapper.object;
                        if (!photoItemWrapper.deleted) {
                            packs.add(pack);
                        }
                    }
                }
            }
            // The position is saved on every pause, even when the pack list is not rewritten
            // below.
            new SettingsApp(this).setVincentPositionInFiltersList(vincentPositionInFiltersList);
            // Packs hidden for incomplete files keep their place in settings, appended after the
            // visible ones; the packs just deleted are not among them.
            for (Pack pack : listPacks) {
                if (!FilterStorage.isAllFilesExitsForFilter(pack, this) && !deletedPacks.contains(pack)) {
                    packs.add(pack);
                }
            }
            // Rewrites settings and sends the pack broadcast only when the saved list changes or
            // the Vincent row moved.
            if (!isPacksEquals(listPacks, packs) || initialVincentPositionInFiltersList != vincentPositionInFiltersList) {
                settingsApp.setFilterPacks(packs);
                this.sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));
            }
        }
    }

    /**
     * True when a row not marked deleted holds a Pack whose id matches srcPack's, ignoring case;
     * false for a null or empty list or a null srcPack.
     */
    private boolean isPackExist(ArrayList<PhotoItemWrapper> personList, Pack srcPack) {
        if (personList != null && personList.size() > 0 && srcPack != null) {
            for (PhotoItemWrapper photoItemWrapper : personList) {
                if (photoItemWrapper.object instanceof Pack) {
                    Pack pack = (Pack) photoItemWrapper.object;
                    if (pack.getId().equalsIgnoreCase(srcPack.getId()) && !photoItemWrapper.deleted) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Equal when both lists are non-null, the same size, and ids match pairwise ignoring case; a
     * pair where either id is null is treated as matching, so only order and size of id-bearing
     * packs matter.
     */
    private boolean isPacksEquals(List<Pack> oldPacks, ArrayList<Pack> newPacks) {
        if (oldPacks != null && newPacks != null && newPacks.size() == oldPacks.size()) {
            for (int i = 0; i < oldPacks.size(); i++) {
                Pack oldPack = oldPacks.get(i);
                Pack newPack = newPacks.get(i);
                if (oldPack.getId() != null && newPack.getId() != null && !oldPack.getId().equalsIgnoreCase(newPack.getId())) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Removes the pack's stored filter through a fresh FilterStorage; the settings list itself is
     * updated separately by the caller.
     */
    private void deletePack(Pack pack) {
        FilterStorage filterStorage = new FilterStorage();
        filterStorage.removeFilter(pack, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // swipe handling is skipped while a cell is being dragged
        if (!(mFiltersListView.isHoverCellEnable() && event.getAction() == MotionEvent.ACTION_MOVE) && mJBHorizontalSwipe != null) {
            // Every event goes to the swipe helper before normal dispatch, so horizontal swipes
            // are seen even when child views consume the touch.
            mJBHorizontalSwipe.onRootDispatchTouchEventListener(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Starts this screen from any Context with a plain explicit intent.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, PhotoManagePacksActivity.class);
        context.startActivity(intent);
    }

    /**
     * Requests a native app-install ad using the unit id in Utils.Native; on load it inflates the
     * banner layout, fills it and replaces whatever the container held. A failed load is ignored,
     * leaving the container as it was.
     */
    public void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(PhotoManagePacksActivity.this, Utils.Native);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.photo_item_banner, null);
                populateAppInstallAdView(nativeAppInstallAd, adView);
                linear_google_ad.removeAllViews();
                linear_google_ad.addView(adView);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset view to the ad view, fills text and icon, and sets the main image only when
     * the ad supplies one; setNativeAd is called last, after all views are assigned.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Get the views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();

        // The image list can be empty, in which case the layout's image view keeps its default
        // content.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filters_manage);
        mContext = this;
        linear_google_ad = (LinearLayout) findViewById(R.id.linear_google_ad);
        try {
            // Any exception from starting the ad load is swallowed, so the screen still opens
            // without an ad.
            refreshAd();
        } catch (Exception e) {
            e.getMessage();
        }
        // The swipe helper is created here, before onResume builds the adapter that receives it
        // and before touches are forwarded to it.
        mJBHorizontalSwipe = new PhotoJBHorizontalSwipe(ijbHorizontalSwipe);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            updateFilterPacks();
            registerReceiver(filterUpdate, new IntentFilter("pic.photoeditor.collagemaker.PACK_BY"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows from settings, dropping null packs and packs whose files are not all
     * present. Each row id is the pack's index in the settings list, so skipped packs leave gaps
     * in the ids.
     */
    private void updateFilterPacks() {
        mItemWrappers.clear();
        SettingsApp settingsApp = new SettingsApp(this);
        List<Pack> filterPacks = settingsApp.getFilterPacks();
        if (!(filterPacks == null || filterPacks.size() <= 0)) {
            for (int i = 0; i < filterPacks.size(); i++) {
                Pack pack = filterPacks.get(i);
                if (pack != null && FilterStorage.isAllFilesExitsForFilter(pack, this)) {
                    mItemWrappers.add(new PhotoItemWrapper((long) i, pack, isPackDeletable(pack)));
                }
            }
        }
        // The saved position is used as an insertion index, which List.add accepts from 0 up to
        // mItemWrappers.size(); a position equal to the size appends the Vincent row at the end.
        int vincentPositionInFiltersList = Utils.clamp(settingsApp.getVincentPositionInFiltersList(), 0, mItemWrappers.size());
        initialVincentPositionInFiltersList = vincentPositionInFiltersList;
        Pack vincentPack = new Pack();
        vincentPack.setId("-123");
        // The cover points at a bundled drawable rather than a downloaded image, and the row is
        // created as not deletable.
        vincentPack.setCoverUrl("drawable://" + R.drawable.vs_order_paint_vincent);
        vincentPack.setName(getResources().getString(R.string.filters_tensor_paint_button));
        mItemWrappers.add(vincentPositionInFiltersList, new PhotoItemWrapper((long) VINCENT_PACK_ID, vincentPack, false));
        // A new adapter is built on every rebuild, bound to the freshly cleared and refilled
        // mItemWrappers.
        mFiltersListView = (PhotoItemListViewOrder) findViewById(R.id.lvPersons);
        mFiltersListView.setPersonList(mItemWrappers);
        mAdapterPerson = new PhotoFiltersAdapter(this, mItemWrappers, mJBHorizontalSwipe, mFiltersListView, new PhotoItemAdapter.IListItemControls() {
            @Override
            public void onUndoClicked(View bottomView) {
                // Undo restores the pending row, so nothing is left to remove later.
                mRemovePrevDeleted = false;
                mPrevDeletedItemWrapper = null;
            }
        });
        mFiltersListView.setAdapter(mAdapterPerson);
        mFiltersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.getTag();
            }
        });
        mFiltersListView.setVerticalScrollCallback(new PhotoItemListViewOrder.IVerticalScrollCallback() {
            @Override
            public void onVerticalScroll() {
            }
        });

        mFiltersListView.setDragListener(new PhotoItemListViewOrder.onDragListener() {
            @Override
            public void onDradCellStart() {
                // Starting a drag first removes the pending deleted row, so it does not take part
                // in the reorder.
                removeUndoRow();
            }

            @Override
            public void onDradCellEnd() {
            }
        });
    }

    /**
     * Removes the pending deleted row with an animation if its view is on screen; pending state is
     * cleared only in that case, while the list view is refreshed whenever a row was pending.
     */
    private void removeUndoRow() {
        if (mPrevDeletedItemWrapper != null) {
            View view_remove = mFiltersListView.getChildAt(mAdapterPerson.getPosition(mPrevDeletedItemWrapper) - mFiltersListView.getFirstVisiblePosition());
            if (view_remove != null) {
                mAdapterPerson.animateRemoval(view_remove);
                mRemovePrevDeleted = false;
                mPrevDeletedItemWrapper = null;
            }
            mFiltersListView.externalUpdate();
        }
    }

    /**
     * Packs with id "0" or "1" cannot be swiped away; a null pack or a pack with a null id counts
     * as deletable.
     */
    private boolean isPackDeletable(Pack pack) {
        List<String> packIdList = new ArrayList<>();
        packIdList.add("0");
        packIdList.add("1");
        if (pack != null && pack.getId() != null) {
            return !packIdList.contains(pack.getId());
        }
        return true;
    }
}
