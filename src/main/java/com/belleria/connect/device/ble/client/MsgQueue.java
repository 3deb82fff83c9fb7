/*
 * Holds a capped list of text lines and, when a TextView has been set, rewrites it with all lines
 * after each change. The view is refreshed only when msg_wnd is non-null.
 */
package com.belleria.connect.device.ble.client;

import android.widget.TextView;

import java.util.ArrayList;

public class MsgQueue {

    TextView msg_wnd = null;
    int max_msg_num = 50;
    ArrayList<String> msgs = new ArrayList<String>();

    public MsgQueue() {
    }

    public MsgQueue(int max_msg_num) {
        this.max_msg_num = max_msg_num;
    }

    public void setTextWindows(TextView msg_view) {
        msg_wnd  = msg_view;
    }

    public void reset() {
        msgs.clear();
        if (msg_wnd != null) {
            updateWindows();
        }
    }

    public void update(String msg) {
        // Drops the oldest message once max_msg_num are held, so the list stays bounded by
        // max_msg_num.
        if (msgs.size() >= max_msg_num && !msgs.isEmpty()) {
            msgs.remove(0);
        }
        msgs.add(msg);
        if (msg_wnd != null) {
            updateWindows();
        }
    }

    /**
     * If the combined count would pass the cap, the held lines are dropped and the given list
     * object itself becomes msgs, raising the cap to its size when larger. Example: cap 50, 40
     * held, 20 given gives 60 > 50, so only the 20 remain.
     */
    public void append(ArrayList<String> msg_list) {
        int count = msg_list.size() + msgs.size();
        if (count > max_msg_num) {
            msgs.clear();
            if (msg_list.size() > max_msg_num) {
                max_msg_num = msg_list.size();

            }
            msgs = msg_list;
        } else {
            msgs.addAll(msg_list);
        }
        if (msg_wnd != null) {
            updateWindows();
        }
    }

    /**
     * Each line is followed by a newline; no lines gives an empty string.
     */
    public String genMsg() {
        String msg = "";

        for (int i = 0; i < msgs.size(); i++) {
            msg += msgs.get(i);
            msg += "\n";
        }
        return msg;
    }

    private void updateWindows() {
        msg_wnd.setText(genMsg());
    }


}
