/*
 * Fills a list of saved routes. Each row shows the name, distance, ascent, creation time and a
 * thumbnail, plus a difficulty badge and a badge for the route's source. Badges are shown or
 * hidden on every bind, because recycled views keep the previous row's state. The upload button
 * passes the row's position to the UploadListener given at construction, and the caller handles
 * the upload itself.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;

import java.util.List;

public class MyRouteAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MyRoute> mlist;
    private UploadListener mUploadListener;

    /**
     * listener may be null, in which case taps on the upload button do nothing.
     */
    public MyRouteAdapter(Context context,List<MyRoute> mlist,UploadListener listener) {
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mlist = mlist;
        this.mUploadListener = listener;
    }
    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public MyRoute getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){

            convertView = mInflater.inflate(R.layout.item_myroute, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_context1 = (TextView)convertView.findViewById(R.id.tv_context1);
            holder.tv_context2 = (TextView)convertView.findViewById(R.id.tv_context2);
            holder.tv_context3 = (TextView)convertView.findViewById(R.id.tv_context3);
            holder.btn_difficulty = (ImageButton) convertView.findViewById(R.id.btnDifficulty);
            holder.btn_sourceType = (ImageButton) convertView.findViewById(R.id.btnSourceType);
            holder.btn_upload = (ImageButton) convertView.findViewById(R.id.btnUpload);
            convertView.setTag(holder);
        }else{

            holder = (ViewHolder)convertView.getTag();
        }

        MyRoute data = getItem(position);
        if(data != null){
            holder.tv_title.setText(data.getName());
            holder.tv_context1.setText(Utils.getDistance(data.getDistance()));
            double ascent = data.getAscent();
            // Ascent is shown only when positive. Zero or a negative value shows "N/A" and also
            // hides the difficulty badge below.
            if(ascent > 0){
                holder.tv_context2.setText(Utils.getDistance_m(ascent));
            }else{
                holder.tv_context2.setText("N/A");
            }

            holder.tv_context3.setText(data.getDatetimeCreate());
            // The thumbnail string goes through Utils.decodeBase64 on every bind. When that
            // returns null, the placeholder image is used instead.
            Bitmap bitmapThumbnail = Utils.decodeBase64(data.getThumbnail());
            if(bitmapThumbnail != null) {
                holder.iv_img.setImageBitmap(bitmapThumbnail);
            }else{
                holder.iv_img.setImageResource(R.drawable.noimg);
            }
            if(ascent > 0)
            {
                holder.btn_difficulty.setVisibility(View.VISIBLE);
                // Levels 1 to 5 pick the matching training-level icon. Any other value keeps the
                // badge visible but clears its image.
                switch (data.getDifficulty()) {
                    case 1: {
                        holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level01);
                    }
                    break;
                    case 2: {
                        holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level02);
                    }
                    break;
                    case 3: {
                        holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level03);
                    }
                    break;
                    case 4: {
                        holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level04);
                    }
                    break;
                    case 5: {
                        holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level05);
                    }
                    break;
                    default: {
                        holder.btn_difficulty.setImageBitmap(null);
                    }
                    break;
                }
            }
            else
            {
                holder.btn_difficulty.setVisibility(View.GONE);
            }
            // The badge is hidden by default and shown only for known source codes. "X" and "XCN"
            // both show the app logo and "S" shows a different logo. "EXT" or any other code
            // leaves it hidden.
            holder.btn_sourceType.setVisibility(View.GONE);
            if(data.getType().equals("X"))
            {
                holder.btn_sourceType.setVisibility(View.VISIBLE);
                holder.btn_sourceType.setImageResource(R.drawable.img_connect_logo_s);

            }
            else if(data.getType().equals("XCN"))
            {
                holder.btn_sourceType.setVisibility(View.VISIBLE);
                holder.btn_sourceType.setImageResource(R.drawable.img_connect_logo_s);
            }
            else if(data.getType().equals("S"))
            {
                holder.btn_sourceType.setVisibility(View.VISIBLE);
                holder.btn_sourceType.setImageResource(R.drawable.img_strava_logo_s);
            }
            else if(data.getType().equals("EXT"))
            {
            }

            // A new listener is set on every bind, so a recycled button reports the current row's
            // position rather than an old one.
            holder.btn_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, not at bind time.
                    if(mUploadListener != null){
                        mUploadListener.onUpload(position);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder{

        ImageView iv_img;
        TextView tv_title;
        TextView tv_context1;
        TextView tv_context2;
        TextView tv_context3;
        ImageButton btn_difficulty;
        ImageButton btn_sourceType;
        ImageButton btn_upload;
    }

    public interface MyPlaceDeleteListener{

        void onDelete(int position);
    }

    /**
     * Receives the position of the row whose upload button was tapped.
     */
    public interface UploadListener {
        void onUpload(int position);
    }
}
