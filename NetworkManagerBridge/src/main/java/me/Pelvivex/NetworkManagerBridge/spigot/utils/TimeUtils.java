/*
 * Formats a count of seconds as a readable duration and compares dates, with the epoch-zero date
 * used as an "any" wildcard. getTimeString takes units off from largest to smallest and reads each
 * unit label from the plugin's message table. isAny, getAnyDate and dateApplies all use the same
 * epoch-zero rule.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import java.util.Date;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class TimeUtils {

    /**
     * Each unit step divides what is left by the unit's length. It adds the count with the
     * singular message key when the count is 1 and the plural key when it is above 1, then
     * subtracts the seconds it used, so a count of 0 adds nothing. A year is taken as 365 days and
     * a month as 30 days. Example: 90061 gives 1 day with 3661 left, then 1 hour, 1 minute and 1
     * second. An input of zero, or any negative input, returns an empty string.
     */
    public static String getTimeString(long seconds) {
        String timeString = "";
        long count;

        if ((count = seconds / 31536000l) > 1l) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_years") + " ";
            seconds -= (count * 31536000l);
        } else if (count == 1) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_year") + " ";
            seconds -= (count * 31536000l);
        }

        if ((count = seconds / 2592000l) > 1l) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_months") + " ";
            seconds -= (count * 2592000l);
        } else if (count == 1) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_month") + " ";
            seconds -= (count * 2592000l);
        }

        if ((count = seconds / 604800l) > 1l) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_weeks") + " ";
            seconds -= (count * 604800l);
        } else if (count == 1) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_week") + " ";
            seconds -= (count * 604800l);
        }

        if ((count = seconds / 86400l) > 1l) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_days") + " ";
            seconds -= (count * 86400l);
        } else if (count == 1) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_day") + " ";
            seconds -= (count * 86400l);
        }

        if ((count = seconds / 3600l) > 1l) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_hours") + " ";
            seconds -= (count * 3600l);
        } else if (count == 1) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_hour") + " ";
            seconds -= (count * 3600l);
        }

        if ((count = seconds / 60l) > 1l) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_minutes") + " ";
            seconds -= (count * 60l);
        } else if (count == 1) {
            timeString += count + " " + NetworkManagerBridge.getInstance().getMessage("time_minute") + " ";
            seconds -= (count * 60l);
        }

        if (seconds > 1l) {
            timeString += seconds + " " + NetworkManagerBridge.getInstance().getMessage("time_seconds") + " ";
        } else if (seconds == 1) {
            timeString += seconds + " " + NetworkManagerBridge.getInstance().getMessage("time_second") + " ";
        }

        // Trimming removes the space left after the last unit.
        return timeString.trim();
    }

    /**
     * Only the epoch-zero date counts as "any"; null does not.
     */
    public static boolean isAny(Date expires) {
        return expires != null && expires.getTime() == 0;
    }

    public static Date getAnyDate() {
        return new Date(0);
    }

    /**
     * Two nulls match. An "any" input matches every date, null included. Otherwise a single null
     * fails, and non-null dates must be equal to the millisecond.
     */
    public static boolean dateApplies(Date date, Date input) {
        if (date == null && input == null) {
            return true;
        }
        if (isAny(input)) {
            return true;
        }
        if (date == null || input == null) {
            return false;
        }
        return date.equals(input);
    }
}
