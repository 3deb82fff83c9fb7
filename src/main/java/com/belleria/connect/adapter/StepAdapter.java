/*
 * Shows the steps of a training plan as rows, each with a vertical index marker and a one-line
 * summary of the step's targets. getView picks one of four marker layouts from the row's place in
 * the list. It then builds the summary from helpers that each turn a min/max pair into a label
 * plus range text, or an empty string. In those pairs -1 means no bound, and -2 on both sides
 * yields the text "MAX".
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Step;

import java.util.List;

public class StepAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used as given. It may be null, which makes the list empty.
     */
    private List<Step> mlist;

    public StepAdapter(Context context,List<Step> mlist) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mlist = mlist;
    }


    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Step getItem(int position) {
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

            convertView = mInflater.inflate(R.layout.item_topicsteps, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_context1 = (TextView)convertView.findViewById(R.id.tv_context1);
            holder.tv_context2 = (TextView)convertView.findViewById(R.id.tv_context2);
            // Left Indexes
            holder.l_indexOne = (LinearLayout)convertView.findViewById(R.id.l_indexOne);
            holder.l_indexStart = (LinearLayout)convertView.findViewById(R.id.l_indexStart);
            holder.l_indexMiddle = (LinearLayout)convertView.findViewById(R.id.l_indexMiddle);
            holder.l_indexEnd = (LinearLayout)convertView.findViewById(R.id.l_indexEnd);

            convertView.setTag(holder);
        }else{

            holder = (ViewHolder)convertView.getTag();
        }

        // All four markers are hidden first, because a recycled row keeps whichever marker it
        // showed before.
        holder.l_indexOne.setVisibility(View.GONE);
        holder.l_indexStart.setVisibility(View.GONE);
        holder.l_indexMiddle.setVisibility(View.GONE);
        holder.l_indexEnd.setVisibility(View.GONE);
        // With three steps, positions 0, 1 and 2 get the start, middle and end markers. A single
        // step gets its own one-step marker instead of the start marker.
        if(position == 0){
            if(getCount() == 1){
                holder.l_indexOne.setVisibility(View.VISIBLE);
            }else {
                holder.l_indexStart.setVisibility(View.VISIBLE);
            }
        }else if(position == (getCount()-1)){
            holder.l_indexEnd.setVisibility(View.VISIBLE);
        }else{
            holder.l_indexMiddle.setVisibility(View.VISIBLE);
        }

        Step data = getItem(position);
        if(data != null){
            holder.tv_title.setText(data.getTitle());

            // Duration, FTP, HRM, SPD, RPM, Gear
            String strTargetValue = "";
            // A space is appended after each segment once the text is non-empty. Because the
            // duration segment always carries its label, a space follows every segment except the
            // gear text, even when a segment is empty.
            strTargetValue += getDurationText(data.getDuration());
            strTargetValue += strTargetValue.isEmpty() ? "" : " ";

            strTargetValue += getFTPText(data.getFtpMin(), data.getFtpMax());
            strTargetValue += strTargetValue.isEmpty() ? "" : " ";

            strTargetValue += getHRMText(data.getHrmMin(), data.getHrmMax());
            strTargetValue += strTargetValue.isEmpty() ? "" : " ";

            strTargetValue += getSPDText(data.getSpdMin(), data.getSpdMax());
            strTargetValue += strTargetValue.isEmpty() ? "" : " ";

            strTargetValue += getRPMText(data.getRpmMin(), data.getRpmMax());
            strTargetValue += strTargetValue.isEmpty() ? "" : " ";

            strTargetValue += getGearText(data.getGearRatioMax());

            holder.tv_context1.setText(strTargetValue);
        }

        return convertView;
    }

    /**
     * Always returns the duration label followed by Utils.getDuration's formatting, so it is never
     * empty.
     */
    private String getDurationText(int duration) {
        String strDuration = "";
        strDuration += mContext.getString(R.string.step_Duration);
        strDuration += Utils.getDuration(duration);

        return strDuration;
    }

    /**
     * Turns a percentage range into text. Both -1 gives "" and both -2 gives "MAX". Only max set
     * gives "<max%", only min set gives ">min%", and two values give "min~max%". Example: (-1, 80)
     * gives "<80%" and (60, 80) gives "60~80%". Non-empty results are prefixed with the FTP label.
     */
    private String getFTPText(int ftpMin, int ftpMax) {
        if(ftpMin == -1 && ftpMax == -1) {
            return "";
        }

        String strFtp = "";
        int mIntValue = 0;
        if(ftpMin == -2 && ftpMax == -2) {
            strFtp += "MAX";
        } else if(ftpMin == -1 && ftpMax != -1) {
            mIntValue = ftpMax;
            strFtp += "<" + mIntValue + "%";
        } else if(ftpMin != -1 && ftpMax == -1) {
            mIntValue = ftpMin;
            strFtp += ">" + mIntValue + "%";
        } else {
            strFtp += ftpMin + "~" + ftpMax + "%";
        }

        return mContext.getString(R.string.step_FTP) + strFtp;
    }

    /**
     * Follows the same rules as getFTPText, with the heart-rate label. For example, (70, -1) gives
     * ">70%".
     */
    private String getHRMText(int hrmMin, int hrmMax) {
        if(hrmMin == -1 && hrmMax == -1) {
            return "";
        }

        String strHrm = "";
        int mIntValue = 0;
        if(hrmMin == -2 && hrmMax == -2) {
            strHrm += "MAX";
        } else if(hrmMin == -1 && hrmMax != -1) {
            mIntValue = hrmMax;
            strHrm += "<" + mIntValue + "%";
        } else if(hrmMin != -1 && hrmMax == -1) {
            mIntValue = hrmMin;
            strHrm += ">" + mIntValue + "%";
        } else {
            strHrm += hrmMin + "~" + hrmMax + "%";
        }

        return mContext.getString(R.string.step_HRM) + strHrm;
    }

    /**
     * Follows the same range rules, including the percent sign, prefixed with the record_speed
     * string.
     */
    private String getSPDText(int spdMin, int spdMax) {
        if(spdMin == -1 && spdMax == -1) {
            return "";
        }

        String strSpd = "";
        int mIntValue = 0;
        if(spdMin == -2 && spdMax == -2) {
            strSpd += "MAX";
        } else if(spdMin == -1 && spdMax != -1) {
            mIntValue = spdMax;
            strSpd += "<" + mIntValue + "%";
        } else if(spdMin != -1 && spdMax == -1) {
            mIntValue = spdMin;
            strSpd += ">" + mIntValue + "%";
        } else {
            strSpd += spdMin + "~" + spdMax + "%";
        }

        return mContext.getString(R.string.record_speed) + strSpd;
    }

    /**
     * Follows the same range rules but adds no percent sign. For example, (80, 95) gives "80~95".
     */
    private String getRPMText(int rpmMin, int rpmMax) {
        if(rpmMin == -1 && rpmMax == -1) {
            return "";
        } else {

            String strRpm = "";
            int mIntValue = 0;
            if(rpmMin == -2 && rpmMax == -2) {
                strRpm += "MAX";
            } else if(rpmMin == -1 && rpmMax != -1) {
                mIntValue = rpmMax;
                strRpm += "<" + mIntValue;
            } else if(rpmMin != -1 && rpmMax == -1) {
                mIntValue = rpmMin;
                strRpm += ">" + mIntValue;
            } else {
                // Assigns rather than appends, which gives the same result because strRpm is still
                // empty at this point.
                strRpm = rpmMin + "~" + rpmMax;
            }
            return mContext.getString(R.string.step_RPM) + strRpm;
        }
    }

    /**
     * 1 selects the low-gear label and 2 the high-gear label. Any other value gives an empty
     * segment.
     */
    private String getGearText(int gearRatioMax){
        String strGearRatio = "";
        if(gearRatioMax == 1) {
            strGearRatio += mContext.getString(R.string.step_Gear_L);
        } else if(gearRatioMax == 2) {
            strGearRatio += mContext.getString(R.string.step_Gear_H);
        }

        return strGearRatio;
    }

    private class ViewHolder{

        ImageView iv_img;
        TextView tv_title;
        TextView tv_context1;
        TextView tv_context2;
        // Left indexes
        LinearLayout l_indexOne;
        LinearLayout l_indexStart;
        LinearLayout l_indexMiddle;
        LinearLayout l_indexEnd;
    }


}
