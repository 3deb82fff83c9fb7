/*
 * Shows a two-button alert whose title, message and button labels come from the arguments bundle
 * that newInstance fills. The builder installs empty click listeners. onResume replaces them on
 * the created buttons with handlers that call LanguageUploadPromptCallback and then dismiss the
 * dialog. The callback is either passed to the constructor or, when that is absent as with the
 * no-argument constructor, taken from the hosting activity if it implements the interface.
 */
package com.belleria.connect.device.x2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class LanguageUploadPrompt extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments must be set, as newInstance does. Any missing key falls back to an empty
        // string.
        String title = bundle.getString(PROPERTY_TITLE_TEXT, "");
        String message = bundle.getString(PROPERTY_MSG_TEXT, "");
        String posBtn = bundle.getString(PROPERTY_POS_BUTTON_TEXT, "");
        String negBtn = bundle.getString(PROPERTY_NEG_BUTTON_TEXT, "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // These empty listeners give the dialog its buttons. Their clicks are taken over in
        // onResume.
        builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment built without a callback, for example by the no-argument constructor, falls
        // back to the hosting activity when it implements the interface.
        if (mCallback == null && getActivity() instanceof LanguageUploadPromptCallback) {
            mCallback = (LanguageUploadPromptCallback) getActivity();
        }
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Setting a View click listener directly on the button replaces AlertDialog's own
            // handling, including its automatic dismiss, so each handler dismisses the dialog
            // itself.
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallback != null) { mCallback.onLanguageUploadStart(); }
                    Boolean wantToCloseDialog = true;
                    if (wantToCloseDialog) d.dismiss();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallback != null) { mCallback.onLanguageUploadCancel(); }
                    Boolean wantToCloseDialog = true;
                    if (wantToCloseDialog) d.dismiss();
                }
            });
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    public static final String PROPERTY_TITLE_TEXT = "title_text";
    public static final String PROPERTY_MSG_TEXT = "msg_text";
    public static final String PROPERTY_POS_BUTTON_TEXT = "pos_btn_text";
    public static final String PROPERTY_NEG_BUTTON_TEXT = "neg_btn_text";

    public interface LanguageUploadPromptCallback {
        void onLanguageUploadStart();
        void onLanguageUploadCancel();
    }

    /**
     * Null means neither button reports its click; the dialog is still dismissed.
     */
    private LanguageUploadPromptCallback mCallback = null;

    public LanguageUploadPrompt() {
    }

    public LanguageUploadPrompt(LanguageUploadPromptCallback callback) {
        mCallback = callback;
    }

    /**
     * Stores the four texts under the PROPERTY_ keys that onCreateDialog reads back, and keeps the
     * callback in the instance.
     */
    public static LanguageUploadPrompt newInstance(
            LanguageUploadPromptCallback callback,
            String title,
            String msg,
            String posBtnText,
            String negBtnText) {

        Bundle bundle = new Bundle();
        bundle.putString(PROPERTY_TITLE_TEXT, title);
        bundle.putString(PROPERTY_MSG_TEXT, msg);
        bundle.putString(PROPERTY_POS_BUTTON_TEXT, posBtnText);
        bundle.putString(PROPERTY_NEG_BUTTON_TEXT, negBtnText);

        LanguageUploadPrompt prompt = new LanguageUploadPrompt(callback);
        prompt.setArguments(bundle);
        return prompt;
    }
}
