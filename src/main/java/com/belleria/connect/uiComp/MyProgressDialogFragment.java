/*
 * Shows a progress dialog with a title, an optional message and two buttons that forward to an
 * optional MyProgressListener. onCreateDialog inflates dialog_progress, keeps the two text views
 * and whichever of the two bars stays visible, and stores them in fields. setMessage and
 * setProgress update those fields, so they work only after onCreateDialog has run.
 */
package com.belleria.connect.uiComp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleria.connect.R;

import java.util.HashMap;

public class MyProgressDialogFragment extends DialogFragment {

	// ********************
	// * Properties
	// ********************
	public static final String PROPERTY_NEG_BUTTON_TEXT = "neg_btn_text"; 
	public static final String PROPERTY_POS_BUTTON_TEXT = "pos_btn_text";
	public static final String PROPERTY_MSG_TEXT = "msg_text";
	public static final String PROPERTY_TITLE_TEXT = "title_text";

	// ********************
	// * Variables
	// ********************
	private TextView mtvMessage, mtvMessage2;
	private ProgressBar mprogressBar;	
	/**
	 * May be null; both button handlers check before calling.
	 */
	private MyProgressListener mListener = null;	
	private HashMap<String, String> mProperties = new HashMap<String, String>();

	// ********************
	// * Callback Interfaces
	// ********************
	public interface MyProgressListener {
		public void onClickPositiveButton();
		public void onClickNegativeButton();
	}

	// ********************
	// * Constructor(s)
	// ********************

	public MyProgressDialogFragment() {
		super();
	}

	public MyProgressDialogFragment(MyProgressListener listener,
			HashMap properties) {
		super();
		mListener = listener;
		mProperties = properties;
	}
	/**
	 * true keeps progressBar2 and hides progressBar; false does the reverse.
	 */
	private boolean mbIndeterminate = false;
	public MyProgressDialogFragment(MyProgressListener listener,
			HashMap properties, boolean bIndeterminate) {
		super();
		mListener = listener;
		mProperties = properties;
		mbIndeterminate = bIndeterminate;
	}

	public static final String TAG = "MyProgressDialogFragment";
	// ********************
	// * Override
	// ********************

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String strTitleText = mProperties.get(PROPERTY_TITLE_TEXT);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(strTitleText != null ? strTitleText : "");

		String strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
		builder.setPositiveButton(strPosText != null ? strPosText : "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null)
							mListener.onClickPositiveButton();
					}
				});

		String strNegText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
		builder.setNegativeButton(strNegText != null ? strNegText : "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null)
							mListener.onClickNegativeButton();
					}
				});
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_progress, null);
		mtvMessage = (TextView) view.findViewById(R.id.tvMessage);
		mtvMessage2 = (TextView) view.findViewById(R.id.tvMessage2);
		// mprogressBar points to the bar left visible, so setProgress always updates the one on
		// screen.
		if(mbIndeterminate){
			view.findViewById(R.id.progressBar).setVisibility(View.GONE);
			mprogressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
		} else {
			view.findViewById(R.id.progressBar2).setVisibility(View.GONE);
			mprogressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		}

		String strMessageText = mProperties.get(PROPERTY_MSG_TEXT);
		if ((strMessageText != null) && (!strMessageText.equals(""))) {
			// With no message, the text from the layout itself stays.
			mtvMessage.setText(strMessageText);
		}

		builder.setView(view);
		return builder.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ********************
	// * Methods
	// ********************
	public void setMessage(String message) {
		mtvMessage.setText(message);
	}	

	/**
	 * Sets the bar's max and progress, then writes a "(n/100)" label. With max 100 the raw values
	 * are shown. Otherwise a percentage is computed in float and truncated; for example, 1 of 3
	 * gives 33.33, shown as "(33/100)". A max of 0 uses float division, so it throws no exception.
	 */
	public void setProgress(int progress, int max) {
		mprogressBar.setMax(max);
		mprogressBar.setProgress(progress);
		String msg;
		if(max == 100){
			msg = "("+progress+"/"+max+")";
		}else{
			int percentage = (int) (((float)progress/(float)max)*100);
			msg = "("+percentage+"/"+100+")";
		}
		mtvMessage2.setText(msg);
		Log.d(TAG, "setProgress~"+msg);
	}

}
