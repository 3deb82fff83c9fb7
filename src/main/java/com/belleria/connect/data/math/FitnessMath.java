/*
 * Splits a maximum heart rate or a functional threshold power into consecutive training zones.
 * Each zone is a FitnessRankData lower/upper pair, and the list is in ascending order.
 */
package com.belleria.connect.data.math;

import com.belleria.connect.data.FitnessRankData;

import java.util.ArrayList;

public class FitnessMath {
    /**
     * Five zones whose starts are 68%, 73%, 80%, 87% and 93% of maxHR. Float results are
     * truncated, each upper bound is one below the next start, and the last zone ends at maxHR
     * itself. Example with maxHR 190: 129.2 and 138.7 truncate to 129 and 138, so the first zone
     * is 129–137 and the second starts at 138.
     */
    public static ArrayList<FitnessRankData> getHRRank(int maxHR){
        ArrayList<FitnessRankData> rankDataList = new ArrayList<FitnessRankData>();

        float start , end ;

        start = maxHR *0.68f ;
        end = maxHR *0.73f ;
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end;
        end = maxHR *0.80f ;
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end;
        end = maxHR *0.87f ;
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end;
        end = maxHR *0.93f ;
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end;
        rankDataList.add(new FitnessRankData((int)start, maxHR));

        return rankDataList;
    }

    /**
     * Seven zones whose cut points are 56%, 76%, 91%, 106%, 121% and 151% of ftp, rounded. The
     * first lower bound and the last upper bound are -1. Example with ftp 200: the first zone is
     * -1–111 and the second is 112–151. The sixth ends at 301, and the seventh starts at (int)end
     * - 1, also 301.
     */
    public static ArrayList<FitnessRankData> getPowerRank(int ftp){
        ArrayList<FitnessRankData> rankDataList = new ArrayList<FitnessRankData>();
        double start , end ;

        start = -1;
        end = Math.round(ftp*0.56);
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end ;
        end = Math.round(ftp*0.76f);
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end ;
        end = Math.round(ftp*0.91f);
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end ;
        end = Math.round(ftp*1.06f);
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end ;
        end = Math.round(ftp*1.21f);
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = end ;
        end = Math.round(ftp*1.51f);
        rankDataList.add(new FitnessRankData((int)start, (int)end - 1));
        start = (int)end - 1 ;
        end = -1;
        rankDataList.add(new FitnessRankData((int)start, (int)end));

        return rankDataList;
    }

}
