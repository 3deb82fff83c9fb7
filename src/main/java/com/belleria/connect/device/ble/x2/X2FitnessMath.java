/*
 * Turns a user's heart-rate and power reference values into zone boundary lists. The heart-rate
 * list uses truncated percentages, and the power list uses rounded ones with a leading 0.
 */
package com.belleria.connect.device.ble.x2;

import java.util.ArrayList;

public class X2FitnessMath {
	/**
	 * Six heart-rate bounds: truncated 68%, 73%, 80%, 87% and 93% of the input, then the input
	 * itself.
	 */
	public static ArrayList<Integer> getHRRank(int userDefHR) {
		ArrayList<Integer> rankList = new ArrayList<>();
		rankList.add((int) (userDefHR * 0.68f));
		rankList.add((int) (userDefHR * 0.73f));
		rankList.add((int) (userDefHR * 0.80f));
		rankList.add((int) (userDefHR * 0.87f));
		rankList.add((int) (userDefHR * 0.93f));
		rankList.add(userDefHR);
		return rankList;
	}

	/**
	 * Seven power bounds: 0, then rounded 56% to 151% of FTP. For example, FTP 200 gives 0, 112,
	 * 152, 182, 212, 242 and 302.
	 */
	public static ArrayList<Integer> getPowerRank(int userDefFTP) {
		ArrayList<Integer> rankList = new ArrayList<>();
		double result_55 = Math.round(userDefFTP * 0.56d);
		double result_75 = Math.round(userDefFTP * 0.76f);
		double result_90 = Math.round(userDefFTP * 0.91f);
		double result_105 = Math.round(userDefFTP * 1.06f);
		double result_120 = Math.round(userDefFTP * 1.21f);
		double result_150 = Math.round(userDefFTP * 1.51f);

		rankList.add(0);
		rankList.add((int) result_55);
		rankList.add((int) result_75);
		rankList.add((int) result_90);
		rankList.add((int) result_105);
		rankList.add((int) result_120);
		rankList.add((int) result_150);
		return rankList;
	}
}
