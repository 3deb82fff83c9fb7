/*
 * Shows the privacy agreement screen and reports the user's choice to the activity that launched
 * it. onCreate inflates the layout, finds the text view and two buttons, wires their clicks, then
 * fills the text. The body text is a formatted resource with two link words inserted. addLinks
 * turns each word into a link whose page depends on the device language, and on the country for
 * Chinese. Agreeing stores a true flag in private preferences and returns RESULT_OK; declining
 * returns RESULT_CANCELED. The back key is ignored, so only the two buttons close the screen.
 */
package com.belleria.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.view.AutoSizeTextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    /**
     * Name of the private SharedPreferences file the agree button writes to; being public, other
     * code can open the same file and key.
     */
    public static final String PREFERENCES_PRIVACY_SETTING = "PREFERENCES_KEY_PRIVACY_SETTING";
    /**
     * Boolean key that is set to true only when the user taps agree; declining leaves any earlier
     * value as it was.
     */
    public static final String PREFERENCES_KEY_PRIVACY_POLICY = "PREFERENCES_KEY_PRIVACY_POLICY";

    public static final int REQUEST_PRIVACY_CODE = 9999;

    /**
     * Views looked up once in findContentView; they stay null until then.
     */
    private TextView mTextview;
    private AutoSizeTextView mAgreeButton;
    private AutoSizeTextView mNotAgreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Order matters: findContentView fills the fields that the next two calls dereference, so
        // moving it after them would throw NullPointerException.
        findContentView();
        setViewListener();
        setData();
    }

    private void findContentView() {
        mTextview = (TextView) findViewById(R.id.policy_content1);
        mAgreeButton = (AutoSizeTextView) findViewById(R.id.agree);
        mNotAgreeButton = (AutoSizeTextView) findViewById(R.id.not_agree);
    }

    private void setData() {
        // Both words come from resources, so the same strings are inserted into the text and later
        // searched for by addLinks; a word missing from the text gets no link.
        String link_word_b = getResources().getString(R.string.privacy_terms_of_service);
        String link_word_c = getResources().getString(R.string.privacy_policy);

        // The content resource is a format string whose first two placeholders receive the terms
        // word and then the policy word; if it had more specifiers than these two arguments,
        // String.format would throw.
        String content = String.format(getResources().getString(R.string.privacy_policy_content1), link_word_b, link_word_c);
        mTextview.setText(content);
        // Sets the movement method that sends taps on the text to the link spans added next.
        mTextview.setMovementMethod(LinkMovementMethod.getInstance());

        // Each call searches the whole current text for one word, so the two calls add both sets
        // of links to the same view.
        addLinks(link_word_b);
        addLinks(link_word_c);
    }

    // Links the given word to the terms or policy page for the current locale.
    private void addLinks(String word) {

        // The language is read once per call from the default locale and compared ignoring case.
        // For example, Danish maps to the dk page, Japanese to jp, Korean to kr, and English or
        // any unlisted language to us.
        String myLanguage = Locale.getDefault().getLanguage();
        // Every language branch assigns a filter; it stays null only when the word matches neither
        // resource string, and then nothing is linked.
        Linkify.TransformFilter transformFilter = null;
        // The word is classified by exact equality with the resource strings, so if both strings
        // were identical only this terms branch would run.
        if (word.equals(getResources().getString(R.string.privacy_terms_of_service))) {
            if (myLanguage.equalsIgnoreCase("zh")) {
                // Chinese is the only language split by country: the filter reads the default
                // locale's country when Linkify calls it. So zh with country TW gets the tw page
                // and every other Chinese locale gets the gb page.
                transformFilter = new Linkify.TransformFilter() {
                    // The matched text and the default URL are ignored; each filter returns a
                    // fixed address.
                    public final String transformUrl(final Matcher match, String url) {
                        if (Locale.getDefault().getCountry().equals("TW")) {
                            return "https://www.device-maker.example/tw/terms";
                        } else {
                            return "https://www.device-maker.example/gb/terms";
                        }
                    }
                };
            } else if (myLanguage.equalsIgnoreCase("da")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/dk/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("de")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/de/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("en")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/us/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("fr")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/fr/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("nl")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/nl/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("it")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/it/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("es")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/es/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("th")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/th/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("ja")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/jp/terms";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("ko")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/kr/terms";
                    }
                };

            } else {
                // Fallback for every other language, giving the same page as the en branch.
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/us/terms";
                    }
                };
            }
            // The word is compiled as a regular expression as it stands, so every stretch of text
            // it matches becomes a link; any character with regex meaning in the word changes what
            // matches.
            Pattern pattern = Pattern.compile(word);
            // With an empty scheme prefix and no match filter, every match is linked, and its URL
            // comes entirely from the transform filter.
            Linkify.addLinks(mTextview, pattern, "", null, transformFilter);
        } else if (word.equals(getResources().getString(R.string.privacy_policy))) {
            if (myLanguage.equalsIgnoreCase("zh")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        if (Locale.getDefault().getCountry().equals("TW")) {
                            return "https://www.device-maker.example/tw/policy";
                        } else {
                            return "https://www.device-maker.example/gb/policy";
                        }
                    }
                };
            } else if (myLanguage.equalsIgnoreCase("da")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/dk/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("de")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/de/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("en")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/us/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("fr")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/fr/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("nl")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/nl/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("it")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/it/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("es")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/es/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("th")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/th/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("ja")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/jp/policy";
                    }
                };

            } else if (myLanguage.equalsIgnoreCase("ko")) {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/kr/policy";
                    }
                };

            } else {
                transformFilter = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.device-maker.example/us/policy";
                    }
                };
            }
            Pattern pattern = Pattern.compile(word);
            Linkify.addLinks(mTextview, pattern, "", null, transformFilter);
        }
    }

    /**
     * Both handlers end the activity with a result code, so the launching activity learns the
     * choice through its result callback.
     */
    private void setViewListener() {
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODE_PRIVATE limits the file to this app. apply updates the in-memory
                // preferences at once but writes to disk in the background, and finish does not
                // wait for that write.
                SharedPreferences preferences = getSharedPreferences(PREFERENCES_PRIVACY_SETTING, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(PREFERENCES_KEY_PRIVACY_POLICY, true);
                editor.apply();
                // The result is set before finish so it reaches the caller.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        mNotAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes nothing, so a true flag stored earlier remains.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    }
}
