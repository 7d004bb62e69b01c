/*
 * Stateless formatting and device helpers for sizes, durations, ages, chat and relative times,
 * counts, dates, screen measurements, clipboard, dialogs, tabs, touches and raw resources.
 * Timestamps below 10^12 are treated as seconds and scaled to milliseconds by formatChatTime and
 * formatTimeAgo, and normalizeTimestamp offers the same step. Date text uses SimpleDateFormat with
 * the default locale and time zone. The only shared state is the last time a dialog was shown,
 * which showDialogThrottled uses across all callers.
 */
package com.zaltatro.game.showguys.utils;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.showguys.framework.util.DensityUtil2;

public class CommonUtils {

    /**
     * Returns true when the connection reports as wifi, or when the user's play-video-wifi-only
     * preference is off.
     */
    public static boolean shouldSkipMedia(Context ctx) {
        return NetworkUtils.isWifi(ctx) || !UserSession.getPreferences().isPlayVideoWifiOnly();
    }

    /**
     * Divides by powers of 1024 and keeps two decimals. For example, 1536 becomes 1.5 and then
     * "1.50KB", while 500 stays "500B" with no decimals.
     */
    public static String formatFileSize(long size) {
        String fileSize = "";

        DecimalFormat df = new DecimalFormat("####.00");
        if (size < 1024) {
            fileSize = size + "B";
        } else if (size < 1048576) {
            float kbsize = size / 1024.0f;
            fileSize = df.format(kbsize) + "KB";
        } else if (size < 1073741824) {
            float mbsize = size / 1024.0f / 1024;
            fileSize = df.format(mbsize) + "M";
        } else if (size >= 1073741824) {
            float gbsize = size / 1024.0f / 1024 / 1024;
            fileSize = df.format(gbsize) + "G";
        } else {
            fileSize = "size: error";
        }
        return fileSize;
    }

    /**
     * Takes whole seconds; for example, 125 gives "02:05". Minutes are not wrapped into hours, so
     * 6000 gives "100:00".
     */
    public static String formatDuration(int duration) {
        int second = duration % 60;
        int minute = duration / 60;
        String mStr = minute == 0 ? "00" : (minute < 10 ? "0" + minute : "" + minute);
        String sStr = second == 0 ? "00" : (second < 10 ? "0" + second : "" + second);
        return mStr + ":" + sStr;
    }

    public static String calculateAge(String birthday) {
        return calculateAge(formatDate(System.currentTimeMillis()), birthday);
    }

    /**
     * Parses birthday as yyyy-MM-dd and returns "0" for an empty or unparsable string or a
     * negative age. The age is measured against the current clock by getAge, not against
     * serverTime.
     */
    public static String calculateAge(String serverTime, String birthday) {
        String age;
        try {
            if (TextUtils.isEmpty(birthday)) {
                age = "0";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date birthdayDate = sdf.parse(birthday);
                int year = getAge(birthdayDate);
                age = year < 0 ? "0" : String.valueOf(year);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            age = "0";
        }

        return age;
    }

    /**
     * Counts full years: the year difference drops by one until the birthday's month and day have
     * been reached this year. For example, a birthday on the 20th of the current month, seen on
     * the 10th, gives one year less. A birthday after the current instant throws
     * IllegalArgumentException.
     */
    public static int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                // monthNow<monthBirth
                age--;
            }
        }

        return age;
    }

    /**
     * Splits the screen width into three columns after subtracting dip2px of 12. If that returns
     * 36 px on a 1080 px screen, each item is (1080 - 36) / 3 = 348 px wide.
     */
    public static int getItemWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (screenWidth - DensityUtil2.dip2px(context, 3 * 4)) / 3;
    }

    public static int getItemHeight(Context context) {
        // Keeps a 3:4 width-to-height ratio; a width of 348 gives a height of 464.
        return getItemWidth(context) * 4 / 3;
    }

    /**
     * Returns "" when the package manager throws or the version name is null or empty.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static void copyToClipboard(Context ctx, String str) {
        if (ctx == null || str == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(str);
    }

    // values below 10^12 are taken as seconds and turned into milliseconds
    public static long normalizeTimestamp(long ts) {
        // For example, 1_700_000_000 becomes 1_700_000_000_000. Zero and negative values pass
        // through unchanged.
        if (ts < 1000_000_000_000L && ts > 0) {
            ts = ts * 1000L;
        }
        return ts;
    }

    /**
     * Returns only the time for today, adds a day word for one or two days back in the same month,
     * and adds month and day for older dates in this year. Older years also get the year. The day
     * difference is compared only inside the same month, so a time on the last day of the previous
     * month falls into the month-and-day form. Non-positive input gives "".
     */
    public static String formatChatTime(long timestamp) {
        if (timestamp < 1000_000_000_000L && timestamp > 0) {
            timestamp = timestamp * 1000L;
        }

        String timeAgo = "";
        if (timestamp > 0) {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            calendar.setTimeInMillis(timestamp);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (currentYear == year && currentMonth == month && (currentDay - day) >= 0 && (currentDay - day) <= 2) {
                if (currentDay - day == 2) {
                    timeAgo = "前天 " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
                } else if (currentDay - day == 1) {
                    timeAgo = "昨天 " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
                } else {
                    timeAgo = padTwoDigits(hour) + ":" + padTwoDigits(minute);
                }
            } else if (currentYear == year) {
                timeAgo = padTwoDigits(month) + "月" + padTwoDigits(day) + "日 " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
            } else {
                timeAgo = year + "年" + padTwoDigits(month) + "月" + padTwoDigits(day) + "日 " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
            }
        }
        return timeAgo;
    }

    private static String padTwoDigits(int time) {
        return (time < 10) ? "0" + time : "" + time;
    }

    /**
     * Picks the first bucket the elapsed time fits: under a minute, minutes, hours, days under 7,
     * weeks under 30 days, 30-day months under 360 days, then 360-day years. For example, 90
     * minutes elapsed gives 1 in the hour bucket. A timestamp in the future makes the delta
     * negative and lands in the first bucket. Non-positive input gives "".
     */
    public static String formatTimeAgo(long timestamp) {
        if (timestamp < 1000_000_000_000L && timestamp > 0) {
            timestamp = timestamp * 1000L;
        }

        String timeAgo = "";
        if (timestamp > 0) {
            long delta = System.currentTimeMillis() - timestamp;
            if (delta < 60 * 1000L) {
                return "刚刚";
            } else if (delta >= 60 * 1000L && delta < 60 * 60 * 1000L) {
                int minsAgo = (int) (delta / (60 * 1000L));//分钟前
                return minsAgo + "分钟前";
            } else if (delta >= 60 * 60 * 1000L && delta < 24 * 60 * 60 * 1000L) {
                int hoursAgo = (int) (delta / (60 * 60 * 1000L));//小时前
                return hoursAgo + "小时前";
            } else if (delta >= 24 * 60 * 60 * 1000L && delta < 7 * 24 * 60 * 60 * 1000L) {
                int daysAgo = (int) (delta / (24 * 60 * 60 * 1000L));//天前
                return daysAgo + "天前";
            } else if (delta >= 7 * 24 * 60 * 60 * 1000L && delta < 30 * 24 * 60 * 60 * 1000L) {
                int weeksAgo = (int) (delta / (7 * 24 * 60 * 60 * 1000L));//周前
                return weeksAgo + "周前";
            } else if (delta >= 30 * 24 * 60 * 60 * 1000L && delta < 12 * 30 * 24 * 60 * 60 * 1000L) {
                int monthsAgo = (int) (delta / (30 * 24 * 60 * 60 * 1000L));//个月前
                return monthsAgo + "个月前";
            } else if (delta >= 12 * 30 * 24 * 60 * 60 * 1000L) {
                int yearsAgo = (int) (delta / (12 * 30 * 24 * 60 * 60 * 1000L));//年前
                return yearsAgo + "年前";
            }
        }
        return timeAgo;
    }

    public static boolean isOlderThanYear(long timestamp) {
        // Uses the same 360-day year as formatTimeAgo and expects milliseconds, because no seconds
        // conversion is done here.
        return System.currentTimeMillis() - timestamp >= 12 * 30 * 24 * 60 * 60 * 1000L;
    }

    public static String formatDateSmart(long timestamp) {
        // Shows only the date for times at least a 360-day year old, and month, day and time
        // otherwise.
        return isOlderThanYear(timestamp) ? formatDate(timestamp, "yyyy/MM/dd") : formatDate(timestamp, "MM/dd HH:mm");
    }

    /**
     * Below 10000 the number is printed as is. Above that, only the thousands digit is kept as a
     * decimal; for example, 12345 gives 1 + 0.1 * 2 and then "1.2w".
     */
    public static String formatCount(int careNum) {
        String ansStr;
        if (careNum < 10000) {
            ansStr = careNum + "";
        } else {
            double f = 0.1 * ((careNum % 10000) / 1000);
            ansStr = (careNum / 10000 + f) + "w";
        }
        return ansStr;
    }

    public static String formatDate(long unixTime) {
        String dateStr = "";

        //设置时间格式
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(unixTime);
        dateStr = myFmt.format(date);
        return dateStr;
    }

    public static String formatDate(long unixTime, String pattern) {
        String dateStr = "";

        //设置时间格式
        SimpleDateFormat myFmt = new SimpleDateFormat(pattern);
        Date date = new Date(unixTime);
        dateStr = myFmt.format(date);
        return dateStr;
    }

    /**
     * Empty input returns 0 instead of parsing. Otherwise the text must match yyyy-MM-dd HH:mm:ss
     * or ParseException is thrown.
     */
    public static long parseDateTime(String dateStr) throws ParseException {
        long unixTime = 0;
        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = myFmt.parse(dateStr);
            unixTime = date.getTime();
        }
        return unixTime;
    }

    public static String formatCount2(int commentNum) {
        return formatCount(commentNum);
    }

    /**
     * Reads the platform status_bar_height dimension. When that lookup fails or yields zero or
     * less, it falls back to dip2px of 20.
     */
    public static int getStatusBarHeight(Context ctx) {
        int result = -1;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        if (result <= 0) {
            result = DensityUtil2.dip2px(ctx, 20);
        }
        return result;
    }

    /**
     * Static, so one shown dialog blocks any other dialog passed in within the next second. The
     * starting value -1 lets the first call through.
     */
    private static long lastClickTime = -1;  //弹出框防止重复点击判断

    public static void showDialogThrottled(Context context, Dialog dialog) {
        if (null == dialog || context == null) {
            return;
        }
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A call within 1000 ms of the last shown dialog is only logged. lastClickTime moves only
        // when a dialog is actually shown, so skipped calls do not extend the wait.
        if (timeD <= 1000) {
            Log.i("EMClient", "操作过快");
        } else {
            dialog.show();
            lastClickTime = time;
        }
    }

    /**
     * Reads the private slidingTabIndicator field (support 28's name) by reflection. leftPx and rightPx are converted as dp
     * using the system display metrics.
     */
    public static void setTabMargins(TabLayout tabLayout, int leftPx, int rightPx) {
        Class<?> tabLayout1 = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout1.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPx, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPx, Resources.getSystem().getDisplayMetrics());

        // Every tab child gets zero width with weight 1, so tabs share the strip equally, with
        // padding cleared and only the given margins between them.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Compares the event's raw screen coordinates with the view's on-screen rectangle, so it works
     * whatever view received the event. The right and bottom edges count as outside.
     */
    public static boolean isTouchInside(View mView, MotionEvent ev) {
        Rect mRect = new Rect();
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        mRect.left = location[0];
        mRect.right = location[0] + mView.getWidth();
        mRect.top = location[1];
        mRect.bottom = location[1] + mView.getHeight();
        if (!mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        return true;
    }

    /**
     * Copies the resource one byte at a time into a buffer and decodes it with the given charset
     * name. It returns "" when the resource cannot be opened, the encoding is unknown or a read
     * fails, and closes the stream in every case once it is open.
     */
    public static String readRawResource(final Context context, final int resourceId, String encoding) {
        InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Exception ex) {
            inputStream = null;
        }
        if (inputStream != null) {
            try {
                final ByteArrayOutputStream bab = new ByteArrayOutputStream(1024);
                while (true) {
                    final int c = inputStream.read();
                    if (c == -1) {
                        break;
                    }
                    bab.write(c);
                }

                return bab.toString(encoding);
            } catch (final UnsupportedEncodingException e) {
                return "";
            } catch (final IOException e) {
                return "";
            } finally {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                }
            }
        }
        return "";
    }
}
