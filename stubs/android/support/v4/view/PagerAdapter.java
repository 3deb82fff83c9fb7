// Stand-in for the Android Support Library's PagerAdapter, which no registry serves: the served AAR
// com.prolificinteractive:material-calendarview 1.4.3 calls it (its CalendarPagerAdapter extends it); it hands on to
// androidx's PagerAdapter.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
