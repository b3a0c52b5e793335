/*
 * Adapts a list of DataAppList entries for an AdapterView. Each item shows the app name, an icon
 * and a status image loaded through ImageRequests, and the first six icons get a shake animation.
 * Tapping an icon opens the entry's link when the device is online.
 */
package pic.photoeditor.collagemaker.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lib.ImageRequests;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class MoreAppAdapter extends BaseAdapter {

    Context context;
    ArrayList<DataAppList> DataList;
    LayoutInflater inflter;

    public MoreAppAdapter(Context applicationContext, ArrayList<DataAppList> DataList) {
        this.context = applicationContext;
        this.DataList = DataList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the entry at that position.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater infal = LayoutInflater.from(context);
        View view1 = infal.inflate(R.layout.splash_grid_item, viewGroup, false);

        final ImageView appicon = (ImageView) view1.findViewById(R.id.appicon);
        ImageView status = (ImageView) view1.findViewById(R.id.status);

        // The first six icons shake
        if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 5) {
            appicon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_animation));
        } else {
            appicon.clearAnimation();
        }

        TextView txt_app = (TextView) view1.findViewById(R.id.txt_app_1);
        // The "" + concatenation turns a null name into the text "null".
        txt_app.setText("" + DataList.get(position).getApp_Name());

        // Failures starting either image load are swallowed, leaving that image as inflated.
        try {
            ImageRequests.with(context).load(DataList.get(position).getApp_ImageLink()).into(appicon);
        } catch (Exception e) {

        }
        try {
            ImageRequests.with(context).load(DataList.get(position).getApp_ImageStatus()).into(status);

        } catch (Exception e) {

        }

        appicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline taps only show a toast. Online, the link is parsed and opened with
                // ACTION_VIEW. A null link, or no activity able to handle the URI, throws, and
                // that exception is swallowed.
                if (Utils.userOnlineOrNot(context)) {
                    try {
                        Uri uri = Uri.parse(DataList.get(position).getApp_Link().toString());

                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(goToMarket);
                    } catch (Exception e) {

                    }

                } else {
                    Toast.makeText(context, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view1;
    }
}
