/*
 * Shows file transfer log records, one per map, with a title, a formatted creation time, the
 * target device name and a status icon. getView reads string-convertible values for "_status",
 * "_type", "_id", "_createTime" and "_toDeviceName". It resolves the title through DataBaseUtils:
 * "MT" records look up a Plan by numeric id, while every other type looks up a MyRoute by id and
 * type. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.Plan;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.MyDevice;

import java.util.HashMap;
import java.util.List;

public class LogAdapter extends BaseAdapter {
    private List<HashMap> mlist;
    private Context mContext;
    private LayoutInflater mInflater;

    public LogAdapter(Context context, List<HashMap> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mlist = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data exists.
        if(mlist==null){
            return  0;
        }
        return mlist.size();
    }

    @Override
    public HashMap getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Views are looked up once per inflated row and cached in the tag, so recycled rows
            // skip findViewById.
            convertView = mInflater.inflate(R.layout.item_log, null);
            holder = new ViewHolder();
            holder.btn_Status = (ImageButton)convertView.findViewById(R.id.btnStatus);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_context1 = (TextView)convertView.findViewById(R.id.tv_context1);
            holder.tv_context2 = (TextView)convertView.findViewById(R.id.tv_context2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        HashMap file = getItem(position);
        if(file!=null){
            // A missing key makes toString throw NullPointerException, and a "_status" or
            // "_createTime" that is not numeric throws NumberFormatException. Neither is caught
            // here.
            int status = Integer.valueOf(file.get("_status").toString());
            String type = file.get("_type").toString();
            String id =file.get("_id").toString();
            String dtime = Utils.getDateTime("yyyy/MM/dd HH:mm", Long.valueOf(file.get("_createTime").toString()));
            String toName =file.get("_toDeviceName").toString();
            // Stays empty when the lookup finds nothing or throws; lookup exceptions are printed
            // and swallowed so one bad record does not stop the list.
            String title="";

            if(type.equals("MT")){
                try{
                    // For "MT" the id must parse as an int; a NumberFormatException falls into the
                    // catch below and leaves the title empty.
                    List<Plan> planList=DataBaseUtils.queryDataFromId(mContext,Integer.parseInt(id));
                    if(!planList.isEmpty()){
                        Plan myPlan = planList.get(0);
                        title = myPlan.getTitle();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }else{
                try{
                    MyRoute myRoute = DataBaseUtils.readMyRoute(mContext,id,type);
                    if(myRoute!=null){
                        title = myRoute.getName();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }


            holder.tv_title.setText(title);
            holder.tv_context1.setText(dtime);
            holder.tv_context2.setText(toName);

            // Reset first because a recycled row may still show the previous icon; any status
            // other than SUCCESS or FAIL keeps icn_unable.
            holder.btn_Status.setImageResource(R.drawable.icn_unable);
            if(status == MyDevice.FileUploadStatus.SUCCESS){
                holder.btn_Status.setImageResource(R.drawable.icn_sync);
            }else if(status == MyDevice.FileUploadStatus.FAIL){
                holder.btn_Status.setImageResource(R.drawable.icn_fail);
            }

        }

        return convertView;
    }

    private class ViewHolder {
        ImageButton btn_Status;
        TextView tv_title;
        TextView tv_context1;
        TextView tv_context2;
    }
}
