/*
 * Converts minutes to server ticks and formats a span of seconds as localized text built from the
 * plugin's time messages.
 */
package me.Pelvivex.NetworkManagerBridge.util;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class TimeUtils {

    /**
     * Twenty ticks per second; minute is derived from it as 1200 ticks.
     */
    private static Long second = 20l;
    private static Long minute = second * 60;

    /**
     * Multiplies by 1200, so 5 minutes gives 6000 ticks; a null argument throws on unboxing.
     */
    public static Long getMinuteTicks(Integer minutes) {
        return minute * minutes;
    }

    /**
     * Splits seconds into years of 365 days, months of 30 days, weeks, days, hours, minutes and
     * seconds, taking each unit's count and subtracting it before moving to the next unit. Units
     * with a count of zero are left out, and a count of one uses the singular message key. For
     * example, 90061 gives 1 day, 1 hour, 1 minute and 1 second, each count followed by its
     * message text. Zero or a negative time gives an empty string.
     */
    public static String getTimeString(long time) {
        String timeString = "";

        long years = time / 31536000;
        if (years > 1) {
            timeString += years + " " + NetworkManagerBridge.getInstance().getMessage("time_years") + " ";
            time = time - (years * 31536000);
        } else if (years == 1) {
            timeString += years + " " + NetworkManagerBridge.getInstance().getMessage("time_year") + " ";
            time = time - (years * 31536000);
        }

        long months = time / 2592000;
        if (months > 1) {
            timeString += months + " " + NetworkManagerBridge.getInstance().getMessage("time_months") + " ";
            time = time - (months * 2592000);
        } else if (months == 1) {
            timeString += months + " " + NetworkManagerBridge.getInstance().getMessage("time_month") + " ";
            time = time - (months * 2592000);
        }

        long weeks = time / 604800;
        if (weeks > 1) {
            timeString += weeks + " " + NetworkManagerBridge.getInstance().getMessage("time_weeks") + " ";
            time = time - (weeks * 604800);
        } else if (weeks == 1) {
            timeString += weeks + " " + NetworkManagerBridge.getInstance().getMessage("time_week") + " ";
            time = time - (weeks * 604800);
        }


        long days = time / 86400;
        if (days > 1) {
            timeString += days + " " + NetworkManagerBridge.getInstance().getMessage("time_days") + " ";
            time = time - (days * 86400);
        } else if (days == 1) {
            timeString += days + " " + NetworkManagerBridge.getInstance().getMessage("time_day") + " ";
            time = time - (days * 86400);
        }

        long hours = time / 3600;
        if (hours > 1) {
            timeString += hours + " " + NetworkManagerBridge.getInstance().getMessage("time_hours") + " ";
            time = time - (hours * 3600);
        } else if (hours == 1) {
            timeString += hours + " " + NetworkManagerBridge.getInstance().getMessage("time_hour") + " ";
            time = time - (hours * 3600);
        }

        long minutes = time / 60;
        if (minutes > 1) {
            timeString += minutes + " " + NetworkManagerBridge.getInstance().getMessage("time_minutes") + " ";
            time = time - (minutes * 60);
        } else if (minutes == 1) {
            timeString += minutes + " " + NetworkManagerBridge.getInstance().getMessage("time_minute") + " ";
            time = time - (minutes * 60);
        }

        // What is left after the minutes step is always below 60 seconds.
        long seconds = time;
        if (seconds > 1) {
            timeString += seconds + " " + NetworkManagerBridge.getInstance().getMessage("time_seconds") + " ";
        } else if (seconds == 1) {
            timeString += seconds + " " + NetworkManagerBridge.getInstance().getMessage("time_second") + " ";
        }
        // The trim removes the trailing space that each unit appends.
        return timeString.trim();
    }
}
