/*
 * Shows the details of one course passed in the host activity's intent and offers to download it.
 * init fills the views once: text from the Introduction, icons chosen from its level, sport and
 * accessories, and an image chosen by TrainingFrom. The download button starts FitService with an
 * action that also depends on TrainingFrom. The button is disabled when the course id is already
 * in the database, and after one click.
 */
package com.belleria.connect.training;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belleria.connect.FitService;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.Introduction;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.record.RecordRouteActivity;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class introductionFragment extends Fragment {
     public static final String TAG = introductionFragment.class.getSimpleName();

    //component
    private ImageView courseImage;
    private TextView courseName;
    private TextView courseTime;
    private TextView courseDistance;
    private TextView courseDetail;
    private ImageButton courseSpecies;
    private ImageButton courseIntens;
    private ImageButton courseTool;
    private ImageButton downloadButton;
    /**
     * Read from the intent in init and kept for the download click handler.
     */
    private Introduction introduction;
    private TextView courseType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_introduction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        init();
    }

    private void findContentView() {
        courseImage = getView().findViewById(R.id.course_image);
        courseName = getView().findViewById(R.id.course_name);
        courseTime = getView().findViewById(R.id.course_time);
        courseDistance = getView().findViewById(R.id.course_distance);
        courseDetail = getView().findViewById(R.id.course_detail);
        courseSpecies = getView().findViewById(R.id.course_species);
        courseIntens = getView().findViewById(R.id.course_intens);
        courseTool = getView().findViewById(R.id.course_tool);
        downloadButton = getView().findViewById(R.id.introduction_downlode_button);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    private void init() {
        // The activity must supply the Introduction under the key "introductiom".
        introduction = (Introduction) getActivity().getIntent().getExtras().getSerializable("introductiom");
        courseName.setText(introduction.getTitle());
        String Intervals = "";
        String timeFormat = "";
        try {
            // totalTime is a JSON object with "week" and "sec". A week of -1 shows the duration
            // built from sec, and any week from 0 up shows only the week count, so
            // {"week":4,"sec":600} shows 4 followed by the week string. A parse error leaves both
            // parts empty, so the time text is blank.
            JSONObject jsonObject = new JSONObject(introduction.gettotalTime());
            int pos = jsonObject.getInt("sec");
            if (jsonObject.getInt("week") > -1) {
                Intervals = String.valueOf(jsonObject.getInt("week")) + getString(R.string.week);
            } else {
                timeFormat = Utils.getDuration(pos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        courseTime.setText(Intervals+timeFormat);
        courseDetail.setText(introduction.getDescription());
        courseDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

        double distance = introduction.gettotalDistance();
        // The distance row is shown only for a positive distance. Otherwise it keeps its layout
        // visibility.
        if (distance > 0) {
            String s = getResources().getText(R.string.step_Distance).toString() + " " + Utils.getDistance(distance);
            courseDistance.setText(s);
            courseDistance.setVisibility(View.VISIBLE);
        }

        // A course whose id is already stored cannot be downloaded again from here.
        if (DataBaseUtils.cheakDataidExist(getActivity(), introduction.getId())) {
            downloadButton.setEnabled(false);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FitService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Introduction", introduction);
                intent.putExtras(bundle);
                // Disabled at once, so repeated taps start only one service request.
                v.setEnabled(false);

                // Belleria ids use the DONWLOAD_PLAN action and Trainingpeaks ids, above 10^18,
                // use PLANTODB. The rest of the intent is the same.
                switch (TrainingFrom.getTrainningFrom(introduction.getId())){
                    case Belleria :
                        intent.setAction("DONWLOAD_PLAN");
                        getActivity().startService(intent);
                        break;
                    case Trainingpeaks:
                        intent.setAction("PLANTODB");
                        getActivity().startService(intent);
                        break;
                }
            }
        });

        // Levels 1 to 5 each map to an icon, and any other level clears the image.
        switch (introduction.getLevel()) {
            case 1:
                courseIntens.setImageResource(R.drawable.path_icn_training_level01);
                break;
            case 2:
                courseIntens.setImageResource(R.drawable.path_icn_training_level02);
                break;
            case 3:
                courseIntens.setImageResource(R.drawable.path_icn_training_level03);
                break;
            case 4:
                courseIntens.setImageResource(R.drawable.path_icn_training_level04);
                break;
            case 5:
                courseIntens.setImageResource(R.drawable.path_icn_training_level05);
                break;
            default:
                courseIntens.setImageBitmap(null);
        }

        String sport = introduction.getSport();
        // Hidden by default. Only cycling shows an icon, while running, swimming and any other
        // sport stay hidden.
        courseSpecies.setVisibility(View.INVISIBLE);
        if (sport != null && !sport.isEmpty()) {
            if (sport.equals("cycling")) {
                courseSpecies.setImageResource(R.drawable.img_bike);
                courseSpecies.setVisibility(View.VISIBLE);
            }
            if (sport.equals("running")) {
                courseSpecies.setVisibility(View.INVISIBLE);
            }
            if (sport.equals("swimming")) {
                courseSpecies.setVisibility(View.INVISIBLE);
            }
        }

        String accessories = introduction.getAccessories();
        courseTool.setVisibility(View.INVISIBLE);
        try {
            // Matches substrings of the serialized array, and power wins over hrm, so
            // ["hrm","power"] shows the dynamometer. A value that is not a JSON array leaves the
            // icon hidden.
            JSONArray jsonArray = new JSONArray(accessories);
            if (jsonArray.toString().contains("power")) {
                courseTool.setImageResource(R.drawable.path_icn_dynamometer);
                courseTool.setVisibility(View.VISIBLE);
            } else if (jsonArray.toString().contains("hrm")) {
                courseTool.setImageResource(R.drawable.path_icn_heart);
                courseTool.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Only Belleria courses load a remote image, through Picasso with noimg on failure.
        // Trainingpeaks courses show a fixed logo.
        switch (TrainingFrom.getTrainningFrom(introduction.getId())){
            case Belleria :
                Picasso.with(getActivity()).load(introduction.getImage()).error(getActivity().getResources().getDrawable(R.drawable.noimg)).into(courseImage);
                break;
            case Trainingpeaks:
                courseImage.setImageResource(R.drawable.img_tp_logo);
                break;
            default:
                courseImage.setImageResource(R.drawable.noimg);
                break;
        }
    }
    
    /**
     * Delegates to RecordRouteActivity so the task below can fetch the image off the main thread.
     */
    private static Bitmap getBitmapFromURL(String src) {
        return RecordRouteActivity.getBitmapFromURL(src);
    }

    
    private void uninit() {
    }

    /**
     * Fetches a bitmap for the URL in strings[0] on a background thread and sets it on courseImage
     * when done.
     */
    private class IntroductionBitmap extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            return getBitmapFromURL(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            courseImage.setImageBitmap(bitmap);
            super.onPostExecute(bitmap);
        }
    }


}
