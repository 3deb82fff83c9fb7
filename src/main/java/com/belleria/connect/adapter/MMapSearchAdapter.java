/*
 * Backs a place-search list with results from the Mapbox geocoding service. A call to search
 * clears the rows at once. A background thread then builds the request URL, downloads the JSON
 * body, parses it into maps and posts them back to the UI thread. A counter shared between the
 * caller and the posted callback lets only the newest search fill the list, so rows are changed
 * only on the UI thread. getView shows each map's "text" and "place_name" values.
 */
package com.belleria.connect.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.MDirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMapSearchAdapter extends BaseAdapter {

    public static final String TAG = MMapSearchAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rows as parsed from the search response. getView reads each map by the keys "text" and
     * "place_name".
     */
    private List<HashMap<String,String>> mlistForSearch;
    /**
     * Every search call increments this. A posted result whose captured number no longer matches
     * belongs to an older query and is dropped.
     */
    private int mSearchGeneration;

    public MMapSearchAdapter(Context context) {
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mlistForSearch = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return mlistForSearch == null ? 0 : mlistForSearch.size();
    }

    @Override
    public HashMap<String,String> getItem(int position) {
        return mlistForSearch.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){

            convertView = mInflater.inflate(R.layout.item_mmapsearchplace, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_context = (TextView)convertView.findViewById(R.id.tv_context);

            convertView.setTag(holder);
        }else{

            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind, since a recycled row still shows the previous item's
        // values.
        HashMap<String, String> data = getItem(position);
        if(data != null){
            holder.tv_title.setText(data.get("text"));
            holder.tv_context.setText(data.get("place_name"));
        }

        return convertView;
    }

    private class ViewHolder{

        TextView tv_title;
        TextView tv_context;
    }
    private ViewHolder holder;



    /**
     * Starts an asynchronous lookup for searchText, which must not be null. The constructor's
     * context must be an Activity, because results are posted back through it.
     */
    public void search(final String searchText) {
        Log.d("marlo",searchText);
        // The generation is bumped first, so results still in flight for earlier text are
        // cancelled, even when this call has empty text. Example: "pa" gets 1 and "par" gets 2; if
        // the reply for "pa" arrives last, 1 != 2 and it is ignored.
        final int generation = ++mSearchGeneration;
        mlistForSearch.clear();
        notifyDataSetChanged();

        // Empty text leaves the list cleared and makes no network request.
        if(searchText.length() == 0)
        {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // URLEncoder turns spaces into "+", but the text goes into a URL path segment,
                    // so "+" is replaced with "%20". A typed "+" is already "%2B" and is
                    // untouched. Example: "main st" becomes "main%20st".
                    String string_encode = URLEncoder.encode(searchText, "UTF-8").replace("+", "%20");
                    Log.d("marlo", string_encode);

                    String url = getSearchPlacesUrl(string_encode);
                    String jsonString = downloadUrl(url);

                    // A failed download returns an empty string, which JSONObject rejects with a
                    // JSONException. That exception is caught below, so the list stays empty.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    MDirectionsJSONParser parser = new MDirectionsJSONParser();
                    final List<HashMap<String,String>> listPlaces = parser.parseSearchPlaces(jsonObject);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (generation != mSearchGeneration) {
                                return;
                            }
                            mlistForSearch.addAll(listPlaces);
                            Log.d("marlo","mlistForSearch size:" + mlistForSearch.size());
                            notifyDataSetChanged();

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /*Downloading URL*/
    private String downloadUrl(String strUrl) throws IOException {
        // Reads the whole response body, joining lines without their line breaks. Any failure
        // while reading is logged and yields an empty string, so the declared IOException can come
        // only from closing the stream.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb  = new StringBuffer();
            String line = "";

            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        }catch(Exception e){
            Log.e(TAG, "Exception while downloading url");
            e.printStackTrace();
        }finally{
            if(iStream != null)
                iStream.close();

            if(urlConnection != null)
                urlConnection.disconnect();
        }
        Log.d("downloadUrl", "url:" + strUrl + "---->   downloadurl:" + data);
        return data;
    }

    private String getSearchPlacesUrl(String string_encode) {
        // The token is read from a string resource through the application-wide context, not the
        // adapter's own context.
        String str_access_token = "access_token=" + MainApplication.mContext.getString(R.string.mapbox_access_token);
        // The encoded query forms the path segment before ".json".
        String url = "https://api.mapbox.com/geocoding/v5/mapbox.places/" + string_encode + ".json?" + str_access_token;

        Log.i(TAG, "getSearchPlacesUrl--->: " + url);
        return url;
    }



}
