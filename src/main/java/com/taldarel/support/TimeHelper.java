/*
 * Converts between Date and milliseconds since 1970; timeSince1970ToDate unboxes its Long, so null
 * throws.
 */
package com.taldarel.support;

import java.util.Date;

public class TimeHelper {
    public long dateToTimeSince1970(Date date) {
        return date.getTime();
    }

    public Date timeSince1970ToDate(Long time) {
        return new Date(time);
    }
}
