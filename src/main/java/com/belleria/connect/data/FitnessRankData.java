/*
 * Holds a minimum and a maximum bound, where -1 means unset. hasMinValue and hasMaxValue treat any
 * negative value as absent and zero as set.
 */
package com.belleria.connect.data;

import java.io.Serializable;

public class FitnessRankData implements Serializable{



        public int minValue = -1;
        public int maxValue = -1;

        public FitnessRankData(int minValue, int maxValue){
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public boolean hasMinValue(){
            return minValue >= 0;
        }

        public boolean hasMaxValue(){
            return maxValue >= 0;
        }
}
