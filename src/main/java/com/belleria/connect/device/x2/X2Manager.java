/*
 * A lazily created, process-wide singleton that asks the user for a file name for a route or plan
 * being uploaded, then passes that name to registered listeners. setFileName stores the object,
 * clears the previous name and shows an input dialog prefilled with a timestamp. Only the positive
 * button stores the name and calls notifyFileNameSet, which picks the listener overload from the
 * object's runtime type. After a cancel, getFileName returns null.
 */
package com.belleria.connect.device.x2;

import android.app.FragmentManager;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.Plan;
import com.belleria.connect.uiComp.MyDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class X2Manager {
    private final String TAG = X2Manager.class.getSimpleName();

    private List<X2ManagerListener> mManagerListenerList = new ArrayList<>();
    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addNotifiyChanged(X2ManagerListener x2ManagerListener) {
        mManagerListenerList.add(x2ManagerListener);
    }

    public void removeNotifiyChange(X2ManagerListener x2ManagerListener) {
        mManagerListenerList.remove(x2ManagerListener);
    }

    public void removeAllNotifyChange() {
        mManagerListenerList.clear();
    }

    public void notifyFileNameSet(String name) {
        // An upload object that is neither MyRoute nor Plan notifies no listener.
        if(mUploadObj instanceof MyRoute) {
            for(X2ManagerListener listener : mManagerListenerList) {
                listener.onFileNameSet((MyRoute) mUploadObj, name);
            }
        } else if (mUploadObj instanceof Plan) {
            for(X2ManagerListener listener : mManagerListenerList) {
                listener.onFileNameSet((Plan) mUploadObj, name);
            }
        }
    }

    private static X2Manager mX2Manager = null;
    /**
     * The first call creates the single shared instance; every later call returns that same
     * instance.
     */
    public static X2Manager getInstance() {
        if(mX2Manager == null) {
            synchronized(X2Manager.class) {
                if(mX2Manager == null){
                    mX2Manager = new X2Manager();
                }
            }
        }
        return mX2Manager;
    }

    private String mFileName;
    private Object mUploadObj;

    public void setFileName(FragmentManager fm, Object uploadObj) {
        mUploadObj = uploadObj;
        // Cleared here so getFileName returns null until the user confirms this dialog.
        mFileName = null;
        // The default name is the current time in the MddHHmmss pattern, shown as the dialog's
        // initial text.
        String sDefaultName = com.belleria.connect.common.Utils.getDateTime("MddHHmmss", Calendar.getInstance().getTimeInMillis());

        final MyDialogFragment.X2InputNameDialogCallback input = new MyDialogFragment.X2InputNameDialogCallback(){
            @Override
            public void clickPositiveButton(String name) {
                // The name is stored before listeners are notified, so a listener calling
                // getFileName sees the new value.
                mFileName = name;
                notifyFileNameSet(mFileName);
            }

            @Override
            public void clickNegativeButton() {

            }
        };
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("title_text", MainApplication.mContext.getString(R.string.input_title));
        argsMap.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        argsMap.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        argsMap.put("default_text", sDefaultName);
        MyDialogFragment fr = new MyDialogFragment(input, argsMap);
        fr.show(fm, "EditName");
    }

    public String getFileName() {
        return mFileName;
    }
}
