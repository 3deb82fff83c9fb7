/*
 * Keeps a capped list of text lines and, when a TextView is attached, rewrites the whole list into
 * it after every change, one line per entry. The cap is 50 unless given.
 */
package biz.garrivia.sportnetlib;

import android.widget.TextView;

import java.util.ArrayList;

public class MsgQueue {
	int max_msg_num;
	ArrayList<String> msgs;
	
	/**
	 * Optional; while null, changes are kept only in the list and nothing is shown.
	 */
	TextView msg_wnd;
	
	public MsgQueue(int max_msg_num) {
		msgs = new ArrayList<String>();
		this.max_msg_num = max_msg_num;
	}
	
	public MsgQueue() {
		msgs = new ArrayList<String>();
		this.max_msg_num = 50;
	}
	
	public void setTextWindows(TextView wnd) {
		msg_wnd = wnd;
	}
	
	public void reset() {
		msgs.clear();
		if(msg_wnd != null)
			updateWindows();
	}
	
	/**
	 * At least one line is always kept: with a cap of 0, each call removes the single held line
	 * and adds the new one.
	 */
	public void update(String msg) {
		// Drops the oldest line once max_msg_num are held.
		if(!msgs.isEmpty() && msgs.size() >= max_msg_num) {
			msgs.remove(0);
		}
		msgs.add(msg);
		if(msg_wnd != null)
			updateWindows();
	}
	
	/**
	 * When the total would exceed the cap, the held lines are dropped and the caller's list itself
	 * becomes the store, so later updates change that list. Cap 50 with 40 held plus 20 incoming
	 * keeps only the 20; 70 incoming raises the cap to 70.
	 */
	public void append(ArrayList<String> others) {
		if((others.size()+msgs.size()) > this.max_msg_num) {
			msgs.clear();
			if(others.size() > max_msg_num) {
				max_msg_num = others.size();
			}
			msgs = others;
		} else {
			msgs.addAll(others);
		}
		if(msg_wnd != null)
			updateWindows();
	}
	
	/**
	 * Every line, the last included, ends with a newline; an empty list yields an empty string.
	 */
	public String genMsg() {
		String str = "";
		for(int i=0; i<msgs.size(); i++)
			str += msgs.get(i)+"\n";
		return str;
	}
	
	private void updateWindows() {
		msg_wnd.setText(genMsg());
	}
}
