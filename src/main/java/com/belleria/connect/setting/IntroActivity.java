/*
 * Shows a six-page swipeable guide with a row of six dot indicators underneath. onCreate hides the
 * toolbar and then calls three helpers in a fixed order. findContentView looks up the pager and
 * the dots, setViewListener registers this activity for page changes, and init hands six inflated
 * layouts to an inner adapter. The order matters because the later helpers use the fields the
 * first one fills. When the user swipes, onPageSelected moves the focused dot to the new page. The
 * inner adapter attaches and detaches the same six view instances on request.
 */
package com.belleria.connect.setting;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belleria.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager's page-change listener, so the page-change callbacks below are the hooks that
 * drive the indicator row. The click handler has an empty body.
 */
public class IntroActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    /**
     * These six dots map one to one to pager positions 0 to 5, and to layouts intro1 to intro6.
     */
    private ImageView mIndicator1;
    private ImageView mIndicator2;
    private ImageView mIndicator3;
    private ImageView mIndicator4;
    private ImageView mIndicator5;
    private ImageView mIndicator6;
    /**
     * This is the container of the six dots; onPageSelected makes it visible on every handled
     * page.
     */
    private LinearLayout mIndicatorLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        // The toolbar from the shared layout is hidden, so the guide pages fill the screen.
        toolbar.setVisibility(View.GONE);
        // The lookups must come first because setViewListener and init dereference mPager.
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, not once in onCreate.
        setTitle(R.string.setting_user_guide);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    /**
     * These are plain id lookups; if activity_intro lacked one of these ids, the matching field
     * would stay null and the first later use would throw.
     */
    private void findContentView() {
        mPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicatorLinearLayout = (LinearLayout) findViewById(R.id.indicatorLinearLayout);
        mIndicator1 = (ImageView) findViewById(R.id.indicator1);
        mIndicator2 = (ImageView) findViewById(R.id.indicator2);
        mIndicator3 = (ImageView) findViewById(R.id.indicator3);
        mIndicator4 = (ImageView) findViewById(R.id.indicator4);
        mIndicator5 = (ImageView) findViewById(R.id.indicator5);
        mIndicator6 = (ImageView) findViewById(R.id.indicator6);
    }

    private void setViewListener() {
        mPager.addOnPageChangeListener(this);
    }

    public void setTitle(int title) {
        // The title goes into a TextView inside the layout rather than into the action bar title,
        // which is why this overload replaces the framework behaviour.
        TextView tvTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(title);
    }

    private void init() {
        LayoutInflater inflater = getLayoutInflater();
        // The inflater from getLayoutInflater is replaced here, so only LayoutInflater.from(this)
        // is used to build the pages.
        inflater =  LayoutInflater.from(this);
        // Pages are inflated with no parent, so they have no layout params until the pager adds
        // them in instantiateItem.
        View view1 = inflater.inflate(R.layout.intro1, null);
        View view2 = inflater.inflate(R.layout.intro2, null);
        View view3 = inflater.inflate(R.layout.intro3, null);
        View view4 = inflater.inflate(R.layout.intro4, null);
        View view5 = inflater.inflate(R.layout.intro5, null);
        View view6 = inflater.inflate(R.layout.intro6, null);

        // List order fixes page order: index 0 is intro1 and index 5 is intro6, matching the cases
        // in onPageSelected.
        List<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        views.add(view6);
        mPager.setAdapter(new ViewPagerAdapter(views));
        // A fresh pager already sits at item 0, so this call does not change the page, and the
        // dots show their layout-defined state until the first swipe.
        mPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // This uses the platform fragment manager, not the support one. Back pops one fragment
        // entry if any exist, and otherwise falls through to the default action, which finishes
        // the activity.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each case sets all six dots, so whatever was focused before is cleared. For example, swiping
     * from page 2 to page 3 sets indicator4 to the focused shape and indicators 1, 2, 3, 5 and 6
     * to the unfocused shape. A position outside 0 to 5 matches no case and leaves the dots as
     * they were.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0: {
                mIndicatorLinearLayout.setVisibility(View.VISIBLE);
                mIndicator1.setImageResource(R.drawable.shape_indicator_focuse);
                mIndicator2.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator3.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator4.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator5.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator6.setImageResource(R.drawable.shape_indicator_unfocuse);
                break;
            }
            case 1: {
                mIndicatorLinearLayout.setVisibility(View.VISIBLE);
                mIndicator1.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator2.setImageResource(R.drawable.shape_indicator_focuse);
                mIndicator3.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator4.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator5.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator6.setImageResource(R.drawable.shape_indicator_unfocuse);
                break;
            }
            case 2: {
                mIndicatorLinearLayout.setVisibility(View.VISIBLE);
                mIndicator1.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator2.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator3.setImageResource(R.drawable.shape_indicator_focuse);
                mIndicator4.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator5.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator6.setImageResource(R.drawable.shape_indicator_unfocuse);
                break;
            }
            case 3: {
                mIndicatorLinearLayout.setVisibility(View.VISIBLE);
                mIndicator1.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator2.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator3.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator4.setImageResource(R.drawable.shape_indicator_focuse);
                mIndicator5.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator6.setImageResource(R.drawable.shape_indicator_unfocuse);
                break;
            }
            case 4: {
                mIndicatorLinearLayout.setVisibility(View.VISIBLE);
                mIndicator1.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator2.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator3.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator4.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator5.setImageResource(R.drawable.shape_indicator_focuse);
                mIndicator6.setImageResource(R.drawable.shape_indicator_unfocuse);
                break;
            }
            case 5: {
                mIndicatorLinearLayout.setVisibility(View.VISIBLE);
                mIndicator1.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator2.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator3.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator4.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator5.setImageResource(R.drawable.shape_indicator_unfocuse);
                mIndicator6.setImageResource(R.drawable.shape_indicator_focuse);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 百页适配器
     */
    public class ViewPagerAdapter extends PagerAdapter {
        //界面列表
        private List<View> views;
        /**
         * The adapter keeps a reference to the caller's list; its size becomes getCount, which
         * here is 6.
         */
        public ViewPagerAdapter (List <View> views){
            this.views = views;
        }
        /**
         * 销毁position位置的界面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same instance that instantiateItem added. Each page view can have
            // only one parent, so it must be detached before the pager attaches it again.
            container.removeView(views.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No new view is created; the prebuilt page is attached and also returned as the key
            // object, which is why isViewFromObject can compare by identity.
            container.addView(views.get(position));
            return views.get(position);
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }
    }

    private void uninit() {

    }

}
