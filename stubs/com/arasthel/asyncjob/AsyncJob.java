// Stand-in for AsyncJob (com.arasthel:asyncjob-library): the code only implements its
// OnBackgroundJob callback, the work a background job runs.
package com.arasthel.asyncjob;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }
}
