// Stand-in for the Places SDK's AutocompleteActivity: instead of searching Google's place index, a
// person types the place: its name, address, latitude and longitude. OK answers RESULT_OK with the
// fields the caller asked for; Cancel (or Back) answers RESULT_CANCELED; when Places was not
// initialised it answers RESULT_ERROR with a Status. Its views are built in code.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.libraries.places.api.Places;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private EditText nameText;
    private EditText addressText;
    private EditText latitudeText;
    private EditText longitudeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            setResult(RESULT_ERROR, new Intent()
                    .putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.DEVELOPER_ERROR)
                    .putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "Places must be initialized first."));
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        nameText = field(layout, "Name", InputType.TYPE_CLASS_TEXT);
        addressText = field(layout, "Address", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeText = field(layout, "Latitude", number);
        longitudeText = field(layout, "Longitude", number);

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        layout.addView(ok);

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText text = new EditText(this);
        text.setHint(hint);
        text.setInputType(inputType);
        text.setSingleLine(true);
        layout.addView(text);
        return text;
    }

    /** A name and a latitude/longitude in range are needed; a wrong field is marked and the screen stays. */
    private void answer() {
        String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            nameText.setError("Enter a name");
            return;
        }
        Double latitude = parse(latitudeText, 90);
        Double longitude = parse(longitudeText, 180);
        if (latitude == null || longitude == null) {
            return;
        }
        String address = addressText.getText().toString().trim();

        String[] asked = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> fields = asked == null ? Arrays.<String>asList() : Arrays.asList(asked);
        Intent data = new Intent();
        if (fields.contains("ID")) {
            // The ID is the typed coordinates at six decimals, for example 12.500000,-3.250000 for
            // 12.5 and -3.25, not a place ID from the Places SDK.
            data.putExtra(Autocomplete.EXTRA_ID, String.format(Locale.US, "%.6f,%.6f", latitude, longitude));
        }
        if (fields.contains("NAME")) {
            data.putExtra(Autocomplete.EXTRA_NAME, name);
        }
        if (fields.contains("ADDRESS")) {
            // An empty address falls back to the name here, while the Places SDK returns the
            // place's own address.
            data.putExtra(Autocomplete.EXTRA_ADDRESS, address.isEmpty() ? name : address);
        }
        if (fields.contains("LAT_LNG")) {
            data.putExtra(Autocomplete.EXTRA_LATITUDE, latitude.doubleValue());
            data.putExtra(Autocomplete.EXTRA_LONGITUDE, longitude.doubleValue());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private Double parse(EditText text, double limit) {
        try {
            double value = Double.parseDouble(text.getText().toString().trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // marked below
        }
        text.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        return null;
    }
}
