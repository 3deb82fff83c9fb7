/*
 * Builds the settings screen as a list of labels read from a string-array resource, with a footer
 * row that shows the installed package's version name and last-update date. A tap is dispatched by
 * comparing the tapped label with localized string resources. Depending on the match, it opens
 * another activity, opens a locale-chosen web page in an external viewer, or does nothing. The
 * view is inflated first, then `onActivityCreated` fills it in, and `onResume` sets the title and
 * reports `TAG` to the host, which must be a `MainActivity`.
 */
package com.belleria.connect.setting;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.connect.MainActivity;
import com.belleria.connect.R;
import com.belleria.connect.adapter.SettingAdapter;
import com.belleria.connect.common.Utils;
import com.belleria.connect.device.DeviceSettingActivity;

import java.util.Locale;

public class SettingFragment extends Fragment
    implements
    View.OnClickListener
{
    /**
     * Passed to `MainActivity.setNavigationView` in `onResume` so the host knows this section is
     * showing.
     */
    public static final String TAG = "SettingFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance across configuration changes. The view is still recreated,
        // so `init` builds the list again for each new view.
        setRetainInstance(true);

        setViewListener();
        // Runs here rather than in `onCreate` because `init` calls `getView()`, which is only
        // non-null after `onCreateView` has returned the inflated layout.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast on the next line assumes the host activity is a `MainActivity`; any other host
        // throws `ClassCastException` on every resume.
        getActivity().setTitle(R.string.title_setting);
        ((MainActivity) getActivity()).setNavigationView(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        uninit();
    }

    private void findContentView() {

    }

    private void setViewListener() {

    }

    private void init() {
        // Rows appear in the order the array resource lists them.
        String info[] = getResources().getStringArray(R.array.setting_array);

        ListView listView = (ListView) getView().findViewById(R.id.list);

        // The adapter is final so the anonymous click listener below can read the tapped row's
        // text from it.
        final SettingAdapter adapter = new SettingAdapter(getActivity(), info);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Dispatch goes by label text, not by index, so reordering the array keeps each
                // action with its row. A label that equals none of the compared strings falls
                // through every branch and the tap does nothing.
                String item = adapter.getItem(index);
                // This entry and the data-backup entry are matched on purpose but start nothing.
                if (item.equals(getString(R.string.setting_strength))) {
                    // no action for this entry
                } else if (item.equals(getString(R.string.setting_my_x5e))) {
                    startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
                } else if (item.equals(getString(R.string.setting_history))) {
                     startActivity(new Intent(getActivity(), LogActivity.class));
                } else if (item.equals(getString(R.string.setting_third_party))) {
                    startActivity(new Intent(getActivity(), ThirdPartyActivity.class));
                } else if (item.equals(getString(R.string.setting_map_switch))) {
                    startActivity(new Intent(getActivity(), MapSwitchActivity.class));
                } else if (item.equals(getString(R.string.setting_data_backup))) {
                    // no action for this entry
                } else if (item.equals(getString(R.string.setting_user_guide))) {
                    startActivity(new Intent(getActivity(), IntroActivity.class));
                } else if (item.equals(getString(R.string.setting_privacy))) {
                    // This default stays when no rule below applies; for example, a device
                    // language of "pt" opens this address.
                    String url = "https://www.vendor.example/gb/policy";
                    String lang = Locale.getDefault().getLanguage();
                    String country = Locale.getDefault().getCountry();
                    // Country is tested before language, so a zh-TW locale gets the Taiwan page
                    // while other Chinese locales reach the "zh" branch. The country compare is
                    // case-sensitive and the language compares ignore case.
                    if (country.equals("TW")) {
                        url = "https://www.vendor.example/tw/policy";
                    } else if (lang.equalsIgnoreCase("zh")) {
                        url = "https://www.vendor.example/gb/policy";
                    } else if (lang.equalsIgnoreCase("da")) {
                        url = "https://www.vendor.example/dk/policy";
                    } else if (lang.equalsIgnoreCase("de")) {
                        url = "https://www.vendor.example/de/policy";
                    } else if (lang.equalsIgnoreCase("en")) {
                        url = "https://www.vendor.example/gb/policy";
                    } else if (lang.equalsIgnoreCase("fr")) {
                        url = "https://www.vendor.example/fr/policy";
                    } else if (lang.equalsIgnoreCase("nl")) {
                        url = "https://www.vendor.example/nl/policy";
                    } else if (lang.equalsIgnoreCase("it")) {
                        url = "https://www.vendor.example/it/policy";
                    } else if (lang.equalsIgnoreCase("es")) {
                        url = "https://www.vendor.example/es/policy";
                    } else if (lang.equalsIgnoreCase("th")) {
                        url = "https://www.vendor.example/th/policy";
                    } else if (lang.equalsIgnoreCase("ja")) {
                        url = "https://www.vendor.example/jp/policy";
                    } else if (lang.equalsIgnoreCase("ko")) {
                        url = "https://www.vendor.example/kr/policy";
                    }
                    // An implicit view intent, so whichever installed app handles https links
                    // opens the page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (item.equals(getString(R.string.setting_terms_of_service))) {
                    // Uses the same locale rules as the privacy entry above, but points at the
                    // terms pages, with the same fallback when nothing matches.
                    String url = "https://www.vendor.example/gb/terms";
                        String lang = Locale.getDefault().getLanguage();
                        String country = Locale.getDefault().getCountry();
                        if (country.equals("TW")) {
                            url = "https://www.vendor.example/tw/terms";
                        } else if (lang.equalsIgnoreCase("zh")) {
                            url = "https://www.vendor.example/gb/terms";
                        } else if (lang.equalsIgnoreCase("da")) {
                            url = "https://www.vendor.example/dk/terms";
                        } else if (lang.equalsIgnoreCase("de")) {
                            url = "https://www.vendor.example/de/terms";
                        } else if (lang.equalsIgnoreCase("en")) {
                            url = "https://www.vendor.example/gb/terms";
                        } else if (lang.equalsIgnoreCase("fr")) {
                            url = "https://www.vendor.example/fr/terms";
                        } else if (lang.equalsIgnoreCase("nl")) {
                            url = "https://www.vendor.example/nl/terms";
                        } else if (lang.equalsIgnoreCase("it")) {
                            url = "https://www.vendor.example/it/terms";
                        } else if (lang.equalsIgnoreCase("es")) {
                            url = "https://www.vendor.example/es/terms";
                        } else if (lang.equalsIgnoreCase("th")) {
                            url = "https://www.vendor.example/th/terms";
                        } else if (lang.equalsIgnoreCase("ja")) {
                            url = "https://www.vendor.example/jp/terms";
                        } else if (lang.equalsIgnoreCase("ko")) {
                            url = "https://www.vendor.example/kr/terms";
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                } else if (item.equals(getString(R.string.setting_unit))) {
                    startActivity(new Intent(getActivity(), UnitSwitchActivity.class));
                }
            }
        });

        // Inflated with a null parent because the list view attaches it itself through
        // `addFooterView`.
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_setting_footer, null);
        // Passing false for selectable keeps the footer from being tapped. With no header added,
        // the index handed to `onItemClick` equals the adapter position.
        listView.addFooterView(view, null, false);

        // Empty defaults mean that if the package lookup throws, the footer shows just a single
        // space as the version text.
        String versionName = "";
        String lastUpdateDate = "";
        try {
            // Flags 0 is enough, because only `versionName` and `lastUpdateTime` are read.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            // `lastUpdateTime` is milliseconds since the epoch. It is passed with the pattern
            // "yyyy/MM/dd" to `Utils.getDateTime`.
            lastUpdateDate = Utils.getDateTime("yyyy/MM/dd", lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Joins the two with one space; for example, version "1.0" and date text D give "1.0 D".
        String versionText = versionName + " " + lastUpdateDate;

        TextView tvVersion = (TextView) view.findViewById(R.id.tv_title);
        // The joined text fills the format argument of the `R.string.version` resource.
        tvVersion.setText(getString(R.string.version, versionText));
    }

    private void uninit() {
    }

    @Override
    public void onClick(View v) {

    }
}
