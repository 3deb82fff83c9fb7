/*
 * Lists a sequence of places, with pin icons that mark the first and last entries. Each row shows
 * the place name, or its address when there is no name, plus a formatted distance. When a delete
 * listener is registered, every row gets a delete button that reports its position to that
 * listener.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyPlace;

import java.util.List;

public class MyPlaceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list is used directly. Changes to it appear only after notifyDataSetChanged.
     */
    private List<MyPlace> mlist;

    public MyPlaceAdapter(Context context,List<MyPlace> mlist) {
        this.mInflater = LayoutInflater.from(context);
        this.mlist = mlist;
    }
    /**
     * Only one listener is held, and registering again replaces it. Until one is set, no delete
     * buttons are shown.
     */
    private MyPlaceDeleteListener mdeleteListener;
    public void addMyPlaceDeleteListener(MyPlaceDeleteListener listener){
        mdeleteListener = listener;
    }
    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public MyPlace getItem(int position) {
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

            convertView = mInflater.inflate(R.layout.item_myplace, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_context = (TextView)convertView.findViewById(R.id.tv_context);
            holder.bt_delete = (ImageButton)convertView.findViewById(R.id.bt_delete);

            convertView.setTag(holder);
        }else{

            holder = (ViewHolder) convertView.getTag();
        }

        MyPlace data = getItem(position);
        if(data != null){

            String address = data.getAddress();
            String name = data.getName();
            double distance = data.getDistance();
            String title = name != null ? name : address;
            holder.tv_title.setText(title);
            // The first row and any row with zero distance show empty text. Every other row goes
            // through Utils.getDistance.
            if(position != 0 && distance != 0) {
                holder.tv_context.setText(Utils.getDistance(distance));
            }else{
                holder.tv_context.setText("");
            }
            // The button is hidden first because rows are recycled, and a reused view must not
            // keep a button from an earlier bind.
            holder.bt_delete.setVisibility(View.GONE);
            if(mdeleteListener != null){
                holder.bt_delete.setVisibility(View.VISIBLE);
                holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when this row was bound.
                        mdeleteListener.onDelete(position);
                    }
                });
            }
            // Reset to the plain pin before the start and end checks, since a recycled view may
            // still show a start or end pin. With a single place, position 0 is also the last, but
            // the start pin wins because it is checked first.
            holder.iv_img.setImageResource(R.drawable.icn_mappin);
            if(position == 0){
                holder.iv_img.setImageResource(R.drawable.icn_mappin_start);
            }else if(position == (getCount()-1)){
                holder.iv_img.setImageResource(R.drawable.icn_mappin_end);
            }
        }

        return convertView;
    }

    private class ViewHolder{

        ImageView iv_img;
        TextView tv_title;
        TextView tv_context;
        ImageButton bt_delete;
    }

    public interface MyPlaceDeleteListener{

        void onDelete(int position);
    }
}
