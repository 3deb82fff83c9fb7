package com.belleria.connect.training;

public enum TrainingFrom {
    Belleria,
    Trainingpeaks;

    public static TrainingFrom getTrainningFrom(long id){
        // Ids above 10^18 are Trainingpeaks; all others, including negatives, are Belleria.
        if(id > 1000000000000000000l){
            return Trainingpeaks;
        }else {
            return Belleria;
        }

    }
}
