/*
 * Builds Android alert dialogs of eight kinds from one DialogFragment. Each constructor picks the
 * kind from the callback type it receives, stores the properties map, and keeps any list or image
 * data it needs. onCreateDialog then switches on that kind to add buttons, a message or an
 * inflated custom view. Button and item handlers report to the one callback stored for that kind.
 * Titles and button labels are read from mProperties under the PROPERTY_ keys, and a missing one
 * becomes an empty string.
 */
package com.belleria.connect.uiComp;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belleria.connect.R;
import com.belleria.connect.adapter.DialogListAdapter;
import com.belleria.connect.device.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDialogFragment extends DialogFragment {

	/**
	 * Kind codes kept in mDialogType, where -1 means no kind; only the constructors assign them,
	 * and onCreateDialog switches on them.
	 */
	public static final int ONE_BUTTON_DIALOG = 1;
	public static final int TWO_BUTTON_DIALOG = 2;

	private static final int INPUT_DIALOG = 3;
	private static final int MUTICHOICE_LIST_DIALOG = 4;
	private static final int My_LIST_DIALOG = 5;
	private static final int My_WARNING_DIALOG = 6;
	private static final int X3_DESCRIPTION_DIALOG = 7;
	private static final int X2_INPUT_NAME_DIALOG = 8;

	/**
	 * Keys into the properties map passed to the constructors; onCreateDialog and the set...Dialog
	 * helpers look them up when the dialog is built.
	 */
	public static final String PROPERTY_NUL_BUTTON_TEXT = "nul_btn_text";
	public static final String PROPERTY_POS_BUTTON_TEXT = "pos_btn_text";
	public static final String PROPERTY_NEG_BUTTON_TEXT = "neg_btn_text";

	public static final String PROPERTY_MSG_TEXT = "msg_text";
	public static final String PROPERTY_TITLE_TEXT = "title_text";
	public static final String PROPERTY_INPUT_DEFAULT_TEXT = "default_text";

	// Input button action.
	private OneBtnDialogCallback mOneBtnCallback = null;
	private TwoBtnDialogCallback mTwoBtnCallback = null;

	private InputDialogCallback mInputDialogCallback = null;
	private MutiChoiceListDialogCallback mMutiChoiceListDialogCallback = null;
	private DrviceListDialogCallback mDrviceListDialogCallback = null;
	private WarningDialogCallback mWarningDialogCallback = null;

	private X3DescriptionDialogCallback mX3DescriptionDialogCallback = null;
	private X2InputNameDialogCallback mX2InputNameDialogCallback = null;

	// Dialog type
	private int mDialogType = -1;

	/**
	 * Replaced by the caller's map in every constructor except the no-argument one and the
	 * image-description one, which keep this empty map so their title lookup yields null and then
	 * an empty title.
	 */
	private HashMap<String, String> mProperties = new HashMap<String, String>();
	/**
	 * Labels of the multi-choice list; the checkbox handler casts each one to String, so the
	 * entries must be Strings.
	 */
	private CharSequence[] mListItem = null;

	/**
	 * Checked labels in the order they were checked; for example, checking A, then B, then
	 * unchecking A leaves [B]. The positive button hands this same list to the callback.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();
	private List<DeviceInfo> mDeviceInfoList = null;

	/**
	 * Index into mPics of the image on screen in the description dialog; the back and next
	 * handlers move it within 0 to mPics.size() - 1.
	 */
	private List<Integer> mPics = null;
	private int i = 0;

	public interface OneBtnDialogCallback {
		public void clickButton();
	}

	public interface TwoBtnDialogCallback {
		public void clickPositiveButton();

		public void clickNegativeButton();
	}

	public interface InputDialogCallback {
		public void clickPositiveButton(String strText);

		public void clickNegativeButton();
	}

	public interface MutiChoiceListDialogCallback {

		public void clickPositiveButton(ArrayList<String> selectedItems);

		public void clickNegativeButton();

	}

	/**
	 * OnClickItem receives the same arguments as ListView's item listener; clickNeutralButton is
	 * invoked by the list dialog's negative button.
	 */
	public interface DrviceListDialogCallback {

		public void OnClickItem(AdapterView<?> parent, View view, int position,
				long id);

		public void clickNeutralButton();

	}

	/**
	 * isShowAgain is the inverse of the checkbox, so a ticked box reports false.
	 */
	public interface WarningDialogCallback {
		public void clickPositiveButton(boolean isShowAgain);
	}

	public interface X3DescriptionDialogCallback {
		public void clickNextButton();

		public void clickBackButton();

		public void clickOkButton();
	}

	public interface X2InputNameDialogCallback {
		public void clickPositiveButton(String strText);

		public void clickNegativeButton();
	}

	// ********************
	// * Constructor
	// ********************

	public MyDialogFragment() {
		// This constructor leaves mDialogType at -1. Android uses the no-argument constructor when
		// it re-creates a fragment, so the type, callback and properties set by the other
		// constructors are not carried over, and onCreate closes such a fragment at once.
		super();
	}

	public MyDialogFragment(OneBtnDialogCallback listener,
			HashMap properties) {
		super();
		mOneBtnCallback = listener;
		mProperties = properties;
		mDialogType = ONE_BUTTON_DIALOG;
	}

	/**
	 * One-button dialog with no callback: the button still closes the dialog, because its handler
	 * checks for null and does nothing.
	 */
	public MyDialogFragment(HashMap properties) {
		super();
		mProperties = properties;
		mDialogType = ONE_BUTTON_DIALOG;
	}

	public MyDialogFragment(TwoBtnDialogCallback listener,
			HashMap properties) {
		super();
		mTwoBtnCallback = listener;
		mProperties = properties;
		mDialogType = TWO_BUTTON_DIALOG;
	}

	public MyDialogFragment(InputDialogCallback listener,
			HashMap properties) {
		super();
		mInputDialogCallback = listener;
		mProperties = properties;
		mDialogType = INPUT_DIALOG;
	}

	public MyDialogFragment(MutiChoiceListDialogCallback listener,
			HashMap properties, CharSequence[] charSequences) {
		super();
		mMutiChoiceListDialogCallback = listener;
		mProperties = properties;
		mDialogType = MUTICHOICE_LIST_DIALOG;
		mListItem = charSequences;
	}

	public MyDialogFragment(DrviceListDialogCallback listener,
			HashMap properties, List<DeviceInfo> list) {
		super();
		mDrviceListDialogCallback = listener;
		mProperties = properties;
		mDialogType = My_LIST_DIALOG;
		mDeviceInfoList = list;
	}

	/**
	 * Takes no properties map, so the dialog has an empty title. pics must hold at least one
	 * drawable id, because the first image is loaded at index 0 when the view is built.
	 */
	public MyDialogFragment(X3DescriptionDialogCallback listener,
			List<Integer> pics) {
		super();
		mX3DescriptionDialogCallback = listener;
		mPics = pics;
		mDialogType = X3_DESCRIPTION_DIALOG;
		i = 0;
	}

	public MyDialogFragment(WarningDialogCallback listener,
			HashMap properties) {
		mWarningDialogCallback = listener;
		mProperties = properties;
		mDialogType = My_WARNING_DIALOG;
	}

	public MyDialogFragment(X2InputNameDialogCallback listener,
			HashMap properties) {
		mX2InputNameDialogCallback = listener;
		mProperties = properties;
		mDialogType = X2_INPUT_NAME_DIALOG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created fragment has no type and no callback to report the choice to, so it is
		// dismissed instead of showing a dialog with only a title.
		if (mDialogType == -1) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Every kind reads the title here; the description kind rebuilds the builder but reuses
		// this value.
		String strTitleText = mProperties.get(PROPERTY_TITLE_TEXT);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(strTitleText != null ? strTitleText : "");

		switch (mDialogType) {
		case ONE_BUTTON_DIALOG:
			// Only this kind tolerates a null callback; its handler checks before calling.
			String strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
			builder.setPositiveButton(strPosText != null ? strPosText : "",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mOneBtnCallback != null) {
								mOneBtnCallback.clickButton();
							}
						}
					});

			String strMessageText = mProperties.get(PROPERTY_MSG_TEXT);
			// The message is set only when non-empty, so an empty string adds no blank message
			// area.
			if ((strMessageText != null) && (!strMessageText.equals(""))) {
				builder.setMessage(strMessageText);
			}
			break;
		case TWO_BUTTON_DIALOG:
			strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
			builder.setPositiveButton(strPosText != null ? strPosText : "",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTwoBtnCallback.clickPositiveButton();
						}
					});

			String strNegText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
			builder.setNegativeButton(strNegText != null ? strNegText : "",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTwoBtnCallback.clickNegativeButton();
						}
					});

			strMessageText = mProperties.get(PROPERTY_MSG_TEXT);
			if ((strMessageText != null) && (!strMessageText.equals(""))) {
				builder.setMessage(strMessageText);
			}
			break;
		case INPUT_DIALOG:
			setInputDialog(builder);
			break;
		case MUTICHOICE_LIST_DIALOG:
			setMutiChoiceListDialog(builder);
			break;
		case My_LIST_DIALOG:
			setMyListDialog(builder);
			break;
		case My_WARNING_DIALOG:
			setMyWarningDialog(builder);
			break;
		case X3_DESCRIPTION_DIALOG:
			// A new builder is needed to apply the X3AlertDialogStyle theme, and the title is set
			// again because it does not carry over from the old builder.
			builder = new AlertDialog.Builder(getActivity(),
					R.style.X3AlertDialogStyle)
					.setTitle(strTitleText != null ? strTitleText : "");
			setX3DescriptionDiaog(builder);
			break;
		case X2_INPUT_NAME_DIALOG:
			setX2InputNameDialog(builder);
			break;
		}

		return builder.create();
	}

	/**
	 * Prefills the EditText from dialog_edit with the default text and puts the cursor at its end.
	 * The positive button passes the current text to the callback, even when it is empty.
	 */
	private void setInputDialog(Builder builder) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_edit, null);

		String strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
		String strNegText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
		String strDefaultText = mProperties.get(PROPERTY_INPUT_DEFAULT_TEXT);
		final EditText edit = (EditText) view.findViewById(R.id.etText);

		// The default-text property must be present, because its length sets the cursor position.
		edit.setText(strDefaultText);
		edit.setSelection(strDefaultText.length());
		builder.setView(view)
				.setPositiveButton(strPosText != null ? strPosText : "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mInputDialogCallback.clickPositiveButton(edit
										.getText().toString());
							}
						})
				.setNegativeButton(strNegText != null ? strNegText : "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mInputDialogCallback.clickNegativeButton();
							}
						});
	}

	/**
	 * The positive button reports only when at least one item is checked; with none checked, the
	 * dialog closes without calling back. The callback receives the live mSelectedItems list.
	 */
	private void setMutiChoiceListDialog(Builder builder) {
		String strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
		String strNegText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);

		builder.setPositiveButton(strPosText != null ? strPosText : "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mSelectedItems.size() > 0) {
							mMutiChoiceListDialogCallback
									.clickPositiveButton(mSelectedItems);
						}
					}
				})
				.setNegativeButton(strNegText != null ? strNegText : "",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mMutiChoiceListDialogCallback
										.clickNegativeButton();
							}

						})
				.setMultiChoiceItems(mListItem, null,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked) {
									// If the user checked the item, add it to
									// the selected items
									mSelectedItems.add((String) mListItem[which]);
								} else if (mSelectedItems
										.contains((String) mListItem[which])) {
									// Else, if the item is already in the
									// array, remove it
									mSelectedItems
											.remove((String) mListItem[which]);
								}
							}

						});
	}

	/**
	 * Back, next and OK are plain buttons inside the layout, not alert buttons, so they do not
	 * close the dialog themselves. OK calls dismiss, and back and next only swap the image. Each
	 * callback fires before the bounds check, even at the first or last image.
	 */
	private void setX3DescriptionDiaog(Builder builder) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.x3_description_dialog, null);
		final ImageView description = (ImageView) view
				.findViewById(R.id.description);

		Button button_back = (Button) view.findViewById(R.id.back);
		Button button_next = (Button) view.findViewById(R.id.next);
		Button button_ok = (Button) view.findViewById(R.id.ok);

		description.setImageDrawable(getResources().getDrawable(
				mPics.get(i).intValue()));
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mX3DescriptionDialogCallback.clickBackButton();
				// Moves back only when i is above 0; at i = 0 the image stays.
				if (i - 1 != -1) {
					i = i - 1;
					description.setImageDrawable(getResources().getDrawable(
							mPics.get(i).intValue()));
				}
			}
		});

		button_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mX3DescriptionDialogCallback.clickNextButton();
				// With three images, next at i = 2 leaves i at 2.
				if (i + 1 < mPics.size()) {
					i = i + 1;
					description.setImageDrawable(getResources().getDrawable(
							mPics.get(i).intValue()));
				}
			}
		});

		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mX3DescriptionDialogCallback.clickOkButton();
				dismiss();
			}
		});
		// Draws OK above any sibling views that overlap it in the layout.
		button_ok.bringToFront();
		view.setBackgroundColor(getResources().getColor(R.color.Transparent_bg));
		builder.setView(view);

	}
	
	/**
	 * Like the input dialog, but the title text becomes the EditText hint, and an empty name is
	 * dropped. The dialog still closes in that case, and no callback runs.
	 */
	private void setX2InputNameDialog(Builder builder) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_edit_name_x2, null);

		String strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
		String strNegText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
		String strDefaultText = mProperties.get(PROPERTY_INPUT_DEFAULT_TEXT);
		final EditText edit = (EditText) view.findViewById(R.id.etText);
		edit.setHint(mProperties.get(PROPERTY_TITLE_TEXT));

		edit.setText(strDefaultText);
		edit.setSelection(strDefaultText.length());
		builder.setView(view)
				.setPositiveButton(strPosText != null ? strPosText : "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String nameStr = edit.getText().toString();
								if (!TextUtils.isEmpty(nameStr)) {
									mX2InputNameDialogCallback
											.clickPositiveButton(nameStr);
								}
							}
						})
				.setNegativeButton(strNegText != null ? strNegText : "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mX2InputNameDialogCallback
										.clickNegativeButton();
							}
						});
	}

	/**
	 * Reads "NullString" as the empty-list message and "type" as the adapter's header title.
	 * "fileType" must be present and numeric, because Integer.parseInt throws otherwise.
	 */
	private void setMyListDialog(Builder builder) {
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View view = mInflater.inflate(R.layout.dialog_list, null);
		ListView myListView = (ListView) view.findViewById(R.id.dialog_list);
		String StrNullString = mProperties.get("NullString");
		String strNegText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
		int type = Integer.parseInt(mProperties.get("fileType"));
		String headerTitle = mProperties.get("type");
		if (mDeviceInfoList != null && mDeviceInfoList.size() > 0) {
			DialogListAdapter adapter = new DialogListAdapter(getActivity(),
					mDeviceInfoList, type, headerTitle);
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// List rows are not alert buttons, so the dialog is dismissed here after the
					// callback.
					mDrviceListDialogCallback
							.OnClickItem(parent, view, position, id);
					dismiss();
				}
			});

		} else {
			builder.setMessage(StrNullString);
		}
		// The only button; it is wired to clickNeutralButton despite being the negative slot.
		builder.setNegativeButton(strNegText != null ? strNegText : "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDrviceListDialogCallback.clickNeutralButton();
					}
				});
		// The list view is attached even when the list is empty, so the empty ListView sits below
		// the message.
		builder.setView(view);
	}

	private void setMyWarningDialog(Builder builder) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_warning, null);
		final CheckBox cbRemindAgian = (CheckBox) view
				.findViewById(R.id.cbRemindAgian);
		String strPosText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);

		builder.setView(view).setPositiveButton(
				strPosText != null ? strPosText : "",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWarningDialogCallback.clickPositiveButton(!cbRemindAgian
								.isChecked());
					}
				});
	}


	/**
	 * Any exception from showing is printed and swallowed, so the caller carries on without a
	 * dialog.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
