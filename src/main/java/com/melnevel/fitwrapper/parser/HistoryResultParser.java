/*
 * Turns each activity message in a FIT byte array into one HistoryActivity. Each entry holds its
 * UTC date, local timestamp, offset from UTC, a formatted display time and the total timer time.
 * parse decodes the whole array before returning, so the list has one entry per activity message
 * in decode order and is empty when there are none.
 */
package com.melnevel.fitwrapper.parser;

import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.melnevel.blelib.utils.FitUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史记录解析类
 */
public class HistoryResultParser {
    private static final String TAG = "HistoryResultParser";

    /**
     * fit文件解析结果
     */
    public class HistoryActivity {
        public String getDisplayTime() {
            return displayTime;
        }

        public long getTimeOffset() {
            return timeOffset;
        }

        public void setTimeOffset(long offset) {
            timeOffset = offset;
        }
        public void setDisplayTime(String displayTime) {
            this.displayTime = displayTime;
        }

        private String displayTime;   // 显示出来的时间
        /**
         * Local minus UTC timestamp in seconds; 0 when the message has no local timestamp.
         */
        private long timeOffset;
        private long localTime;       // 本地时间戳

        public Date getDateTime() {
            return dateTime;
        }

        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        public long getLocalTime() {
            return localTime;
        }
        public void setLocalTime(long localTime) {
            this.localTime = localTime;
        }
        public double getSize() {
            return size;
        }
        public void setSize(double size) {
            this.size = size;
        }
        private Date dateTime;        // 标准时间
        private double size;          // 总计时时间
    }

    /**
     * 解析fit文件
     * @param fitData  要解析的数据
     * @return 解析出的历史活动列表
     */
    public List<HistoryActivity> parse(byte[] fitData) {
        final List<HistoryActivity> historyActivities = new ArrayList<>();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(fitData);
        Decode decode = new Decode();
        MesgBroadcaster broadcaster = new MesgBroadcaster(decode);

        // HistoryActivity is an inner class, so it is created here where this parser instance
        // encloses it.
        broadcaster.addListener(new ActivityMesgListener() {
            @Override
            public void onMesg(ActivityMesg mesg) {
                Long local = mesg.getLocalTimestamp();
                // Without a local timestamp the UTC one is used, which makes the offset 0; a
                // missing UTC timestamp throws NullPointerException here.
                long localTimestamp = local != null ? local : mesg.getTimestamp().getTimestamp();
                // Example: a local timestamp 3600 s ahead of the UTC one gives an offset of 3600.
                long timeOffset = localTimestamp - mesg.getTimestamp().getTimestamp();
                // Subtracts 28800 s (8 h) before formatting, so displayTime is built from a value
                // eight hours below localTime, e.g. local 36000 formats from 7200.
                long timestamp = localTimestamp - 28800;
                String localTime = FitUtil.convertFitTimeToString(timestamp, "yyyy-MM-dd HH:mm:ss");
                Log.d(TAG, "time: " +localTime);
                HistoryActivity activity = new HistoryActivity();
                activity.setDateTime(mesg.getTimestamp().getDate());
                activity.setDisplayTime(localTime);
                activity.setLocalTime(localTimestamp);
                // Total timer time goes through float into the double size; a message without it
                // throws NullPointerException.
                activity.setSize(mesg.getTotalTimerTime().floatValue());
                activity.setTimeOffset(timeOffset);
                historyActivities.add(activity);
            }
        });
        broadcaster.run(inputStream);
        return historyActivities;
    }
}
