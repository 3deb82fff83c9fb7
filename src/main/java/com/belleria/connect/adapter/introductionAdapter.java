/*
 * Backs a list of training plan introductions. Callers add plans, which are merged into one list
 * and sorted newest first by an update time parsed according to each plan's source. getView binds
 * each row's title, duration, distance, image, difficulty, sport and accessory icons. The source
 * is derived from the plan id through TrainingFrom and decides both the date format and the image
 * shown. Each row's download and upload buttons get a downloadButtonListener that starts
 * FitService with the plan and an autosync flag, using an action chosen by source; the holder
 * field is shared between getView and those listeners.
 */
package com.belleria.connect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belleria.connect.FitService;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Introduction;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.training.TrainingFrom;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class introductionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Plans in display order. setMlist replaces this reference outright and getMlist hands it out
     * directly, so changes made through either show up in getCount and getView.
     */
    private List<Introduction> mlist;
    /**
     * Holder of the row most recently bound by getView. The click listener reads button ids from
     * it, which works for any row because every row inflates the same layout and so has the same
     * ids.
     */
    private ViewHolder holder;
    private Context mContext;

    public introductionAdapter(Context context){
        mInflater = LayoutInflater.from(context) ;
        mlist = new ArrayList<>();
        mContext = context;
    }


    /**
     * Appends the given plans and then re-sorts the whole list, so new plans interleave by date
     * rather than sitting at the end. Neither this method nor clearList calls
     * notifyDataSetChanged.
     */
    public void addIntroduction(List<Introduction> mlist) {
        this.mlist.addAll(mlist);
        sortListWithUpdateTime();
    }

    /**
     * Sorts newest first: sDate2.compareTo(sDate1) puts the later update time ahead. Plans whose
     * date cannot be derived sort after all dated plans and compare as equal among themselves.
     */
    public void sortListWithUpdateTime()
    {
        Collections.sort(mlist, new Comparator<Introduction>(){
            @Override
            public int compare(Introduction obj1, Introduction obj2){
                Date sDate1=getUpdateDateTime(obj1);
                Date sDate2=getUpdateDateTime(obj2);
                if(sDate1==null && sDate2==null)
                    return 0;
                if(sDate1==null)
                    return 1;
                if(sDate2==null)
                    return -1;
                return sDate2.compareTo(sDate1);
            }
        });
    }

    /**
     * The timestamp format depends on the source. Belleria uses "2020-01-02 03:04:05" and
     * Trainingpeaks uses "2020-01-02T03:04:05+0000". Any other source yields null, which the sort
     * places last.
     */
    private Date getUpdateDateTime(Introduction introduction)
    {
        TrainingFrom trainingFrom =TrainingFrom.getTrainningFrom(introduction.getId());
        if(trainingFrom ==TrainingFrom.Belleria)
        {
            return  Utils.stringToDate(introduction.getDatetimeUpdate(), "yyyy-MM-dd HH:mm:ss");
        }
        else if(trainingFrom ==TrainingFrom.Trainingpeaks)
        {
            return  Utils.stringToDate(introduction.getDatetimeUpdate(), "yyyy-MM-dd'T'HH:mm:ssZ");
        }
        return null;
    }

    public void clearList(){
        mlist.clear();
    }

    public int getCount() {

        // mlist is null only after setMlist(null). Reporting zero rows then keeps the list view
        // from calling getItem.
        if(mlist == null) return 0;
        return mlist.size() ;
    }

    public Introduction getItem(int position) {
        return mlist.get(position);
    }

    public long getItemId(int position) {

        // Ids are positions, so an item's id changes whenever the list is re-sorted.
        return position ;
    }

    public View getView(final int position, View view, ViewGroup parent) {


        // A fresh view has its child views looked up once and cached as a ViewHolder tag; a
        // recycled view reuses that holder.
        if (view == null) {

            view = mInflater.inflate(R.layout.item_plan_introduction, null) ;
            holder = new ViewHolder();
            holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            holder.downlode_button = (ImageButton) view.findViewById(R.id.downlode_button);
            holder.btnUpload = (ImageButton) view.findViewById(R.id.btnUpload);
            holder.btn_difficulty = (ImageButton) view.findViewById(R.id.btnDifficulty);
            holder.btn_sport = (ImageButton) view.findViewById(R.id.btnSport);
            holder.btn_accessories = (ImageButton) view.findViewById(R.id.btnAccessories);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        final Introduction introduction = mlist.get(position);

        if (introduction != null) {
            TrainingFrom trainingFrom =TrainingFrom.getTrainningFrom(introduction.getId());
            // Buttons are re-enabled on every bind because a recycled row may carry a disabled
            // state left by a click or by an earlier plan. The download button is then disabled
            // again if the database already holds this plan's id.
            holder.downlode_button.setEnabled(true);
            if(DataBaseUtils.cheakDataidExist(mContext, introduction.getId())) {
                holder.downlode_button.setEnabled(false);
            }
            holder.downlode_button.setImageResource(R.drawable.btn_download_seletor);
            // Download passes autosync false and upload passes true. Both listeners keep the row
            // position, not the plan itself.
            holder.downlode_button.setOnClickListener(new downloadButtonListener(position, trainingFrom,false));
            holder.btnUpload.setEnabled(true);
            holder.btnUpload.setOnClickListener(new downloadButtonListener(position, TrainingFrom.getTrainningFrom(introduction.getId()),true));
            holder.tv_title.setText(introduction.getTitle());

            int min = 0;
            String duration = "";
            double distance = introduction.gettotalDistance();


            try
            {
                // gettotalTime holds JSON with integer keys sec and week, and week takes
                // precedence when it is -1 or more. For example, {"sec":3600,"week":2} shows 2
                // followed by the week string, while {"sec":3600,"week":-1} goes to
                // Utils.getDuration(3600). A missing key or bad JSON lands in the catch with
                // duration still empty, and sec 0 with week -1 also leaves it empty.
                JSONObject object = new JSONObject(introduction.gettotalTime());
                min = object.getInt("sec");
                int week = object.getInt("week");
                if(week>-1)
                {
                    duration = String.valueOf(object.getInt("week"))+mContext.getString(R.string.week);
                }
                else if(min > 0)
                {
                    duration = Utils.getDuration(min);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // An empty duration hides the view, so a recycled row never shows the previous plan's
            // text.
            if (!TextUtils.isEmpty(duration)) {
                TextView textView = holder.tv_duration;
                duration = view.getResources().getText(R.string.step_Duration) + " " + duration;
                textView.setText(duration);
                textView.setVisibility(View.VISIBLE);
            } else {
                TextView textView = holder.tv_duration;
                textView.setVisibility(View.GONE);
            }

            // A distance of zero or less hides the distance text.
            if (distance > 0) {
                TextView textView = holder.tv_distance;
                String dis = view.getResources().getText(R.string.step_Distance) + " " + Utils.getDistance(distance);
                textView.setText(dis);
                textView.setVisibility(View.VISIBLE);
            } else {
                TextView textView = holder.tv_distance;
                textView.setVisibility(View.GONE);
            }

            // Only Belleria plans load a remote image, with noimg on error. Trainingpeaks shows a
            // fixed logo.
            Picasso.with(mContext).cancelRequest(holder.iv_img);
            // The cancel just above stops any image load still pending from the plan this recycled
            // row showed before, so that load cannot overwrite the image set here.
            switch (trainingFrom)
            {
                case Belleria:
                    Picasso.with(mContext).load(introduction.getImage()).error(mContext.getResources().getDrawable(R.drawable.noimg)).into(holder.iv_img);
                    break;
                case Trainingpeaks:
                    holder.iv_img.setImageResource(R.drawable.img_tp_logo);
                    break;
                default:
                    holder.iv_img.setImageResource(R.drawable.noimg);
                    break;
            }

            // Levels 1 to 5 each have an icon. Any other value, such as 0, clears the image so a
            // recycled row shows none.
            switch (introduction.getLevel()) {
                case 1:
                    holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level01);
                    break;
                case 2:
                    holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level02);
                    break;
                case 3:
                    holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level03);
                    break;
                case 4:
                    holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level04);
                    break;
                case 5:
                    holder.btn_difficulty.setImageResource(R.drawable.path_icn_training_level05);
                    break;
                default:
                    holder.btn_difficulty.setImageBitmap(null);
                    break;
            }
            String sport = introduction.getSport();
            // The sport icon is hidden first so a recycled row loses any earlier icon. Only
            // "cycling" makes it visible, with the bike image; running and swimming keep it
            // hidden.
            holder.btn_sport.setVisibility(View.INVISIBLE);
            if (sport != null && !sport.isEmpty()) {
                if (sport.equals("cycling")) {
                    holder.btn_sport.setImageResource(R.drawable.img_bike);
                    holder.btn_sport.setVisibility(View.VISIBLE);
                }
                if (sport.equals("running")) {
                    holder.btn_sport.setVisibility(View.INVISIBLE);
                }
                if (sport.equals("swimming")) {
                    holder.btn_sport.setVisibility(View.INVISIBLE);
                }
            }
            String accessories = introduction.getAccessories();
            // accessories must parse as a JSON array. Its text is searched for "power" before
            // "hrm", so ["hrm","power"] shows the dynamometer. Any exception from parsing leaves
            // the icon hidden.
            holder.btn_accessories.setVisibility(View.INVISIBLE);
            JSONArray jarr;
            try {
                jarr = new JSONArray(accessories);
                if (jarr.toString().contains("power")) {
                    holder.btn_accessories.setImageResource(R.drawable.path_icn_dynamometer);
                    holder.btn_accessories.setVisibility(View.VISIBLE);

                } else if (jarr.toString().contains("hrm")) {
                    holder.btn_accessories.setImageResource(R.drawable.path_icn_heart);
                    holder.btn_accessories.setVisibility(View.VISIBLE);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }



        }

        return view;
    }

    static private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



    public List<Introduction> getMlist() {
        return mlist;
    }

    public void setMlist(List<Introduction> mlist) {
        this.mlist = mlist;
    }

    /**
     * Click handler for a row's download and upload buttons. It remembers the row position, the
     * plan's source and whether the service should auto-sync.
     */
    class downloadButtonListener implements View.OnClickListener {
        private int position;
        private TrainingFrom trainingFrom;
        private boolean autosync;
        downloadButtonListener(int id,TrainingFrom trainingFrom,boolean autosync){
            position = id;
            this.trainingFrom = trainingFrom;
            this.autosync =autosync;
        }

        public void onClick(View v) {
            int vId = v.getId();
            // Both ids compared come from the shared holder. Since all rows share the layout ids,
            // a click from any row passes this check.
            if (vId == holder.downlode_button.getId() || vId == holder.btnUpload.getId()){
                Intent intent = new Intent(mInflater.getContext(), FitService.class);
                Bundle b = new Bundle();
                b.putBoolean("autosync", autosync);
                // The plan is read from mlist at click time by the stored position, so a re-sort
                // made since binding changes which plan is sent.
                b.putSerializable("Introduction", (Serializable) mlist.get(position));
                intent.putExtras(b);
                // Sources other than Belleria and Trainingpeaks start nothing and leave the button
                // enabled. The button is otherwise disabled to block a second request.
                switch (trainingFrom)
                {
                    case Belleria:
                        intent.setAction("DONWLOAD_PLAN");
                        mInflater.getContext().startService(intent);
                        v.setEnabled(false);
                        break;
                    case Trainingpeaks:
                        intent.setAction("PLANTODB");
                        mInflater.getContext().startService(intent);
                        v.setEnabled(false);
                        break;
                }
            }
        }

    }

    /**
     * Child views of one row, cached on the row view through setTag.
     */
    private class ViewHolder {
        ImageButton btn_accessories;
        ImageButton btn_sport;
        ImageButton btn_difficulty;
        ImageButton btnUpload, downlode_button;
        ImageView iv_img;
        TextView tv_duration;
        TextView tv_distance;
        TextView tv_title;
    }
}
