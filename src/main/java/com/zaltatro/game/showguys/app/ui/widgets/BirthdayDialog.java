package com.zaltatro.game.showguys.app.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.widget.PickerView;
import com.zaltatro.showguys.framework.widget.dialog.BottomDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bottom sheet with year, month and day pickers. The title shows the age and zodiac sign of the
 * current pick, and commit is refused under 18.
 */
public class BirthdayDialog extends BottomDialog {
    private PickerView yearPicker, monthPicker, dayPicker;
    private TextView cancelView, commitView, titleView;
    int selectedYear, selectedMonth, selectedDay;
    int currentYear;
    int maxDayOfMonth;
    /**
     * Order matches CONSTELLATION_END_DAYS: entry i is the sign that begins on day
     * CONSTELLATION_END_DAYS[i] of month i+1.
     */
    public static final Constellation[] CONSTELLATIONS = {Constellation.Aquarius, Constellation.Pisces,
            Constellation.Aries, Constellation.Taurus, Constellation.Gemini, Constellation.Cancer,
            Constellation.Leo, Constellation.Virgo, Constellation.Libra, Constellation.Scorpio,
            Constellation.Sagittarius, Constellation.Capricorn};
    /**
     * Per month, the first day of the sign at the same index in CONSTELLATIONS. Earlier days
     * belong to the previous sign.
     */
    public static final int[] CONSTELLATION_END_DAYS = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    public String serverTime;

    public BirthdayDialog(Context context) {
        super(context);
        setContentView(R.layout.sg_layout_dialog_update_birthday);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.sg_birthday_dialog_tv_title);
        cancelView = (TextView) findViewById(R.id.sg_birthday_dialog_tv_cancel);
        commitView = (TextView) findViewById(R.id.sg_birthday_dialog_tv_commit);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BirthdayDialog.this.dismiss();
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Age is computed from serverTime, so setServerTime should be called before
                // commit. Under 18 the dialog stays open and the listener is not called.
                if (Integer.parseInt(CommonUtils.calculateAge(serverTime , getBirthday())) < 18){
                    ToastUtils.show("年龄不能小于18岁");
                } else {
                    BirthdayDialog.this.dismiss();
                    if (birthdaySetListener != null) {
                        birthdaySetListener.onBirthdaySet();
                    }
                }
            }
        });
        yearPicker = (PickerView) findViewById(R.id.sg_pv_year);
        monthPicker = (PickerView) findViewById(R.id.sg_pv_month);
        dayPicker = (PickerView) findViewById(R.id.sg_pv_day);
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        ArrayList<String> listYear = new ArrayList<>();
        // Years run from MIN_YEAR to the current year inclusive. MIN_YEAR is a compile-time
        // constant, so it already holds 1895 when the constructor calls initViews.
        for (int i = MIN_YEAR;i < currentYear + 1;i++){
            listYear.add(i+"年");
        }

        ArrayList<String> listMonth = new ArrayList<>();
        for (int i = 1;i < 13;i++){
            listMonth.add(i+"月");
        }
        // Initial days are for January, matching setSelectedDate(currentYear, 1, 1) below.
        ArrayList<String> listDay = buildDayList(currentYear, 1);
        yearPicker.setData(listYear);
        monthPicker.setData(listMonth);
        dayPicker.setData(listDay);
        setSelectedDate(currentYear, 1, 1);
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                // Drops the one-character unit suffix added when the list was built, e.g. "1990年"
                // gives 1990.
                selectedYear = Integer.parseInt(text.substring(0, text.length() - 1));
                // buildDayList updates maxDayOfMonth, so the clamp on the next line must come
                // after it.
                dayPicker.setData(buildDayList(selectedYear, selectedMonth));
                selectedDay = (selectedDay >= maxDayOfMonth) ? maxDayOfMonth : selectedDay;
                dayPicker.setSelected(selectedDay + "");
                String birthday = getBirthday();
                updateTitle(birthday);
            }
        });

        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedMonth = Integer.parseInt(text.substring(0, text.length() - 1));
                dayPicker.setData(buildDayList(selectedYear, selectedMonth));
                // Example: day 31 in month 1, then month 2 of a non-leap year, clamps to 28.
                selectedDay = (selectedDay >= maxDayOfMonth) ? maxDayOfMonth : selectedDay;
                dayPicker.setSelected(selectedDay + "");
                String birthday = getBirthday();
                updateTitle(birthday);
            }
        });

        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedDay = Integer.parseInt(text.substring(0, text.length() - 1));
                String birthday = getBirthday();
                updateTitle(birthday);
            }
        });
    }

    public void setServerTime(String time){
        this.serverTime = time;
    }
    public void updateTitle(String birthday) {
        if (titleView == null || birthday == null)
            return;
        String secondTitle = CommonUtils.calculateAge(serverTime, birthday) + "岁  " + getConstellationName(getConstellationId(birthday), "");
        titleView.setText(secondTitle);
    }

    public String getBirthday() {
        StringBuilder birthday = new StringBuilder();
        birthday.append(selectedYear).append("-");
        // Zero-pads month and day, e.g. 1990, 3, 5 gives "1990-03-05".
        birthday.append(selectedMonth < 10 ? "0" + (selectedMonth) : selectedMonth).append("-");
        birthday.append(selectedDay < 10 ? "0" + (selectedDay) : selectedDay);
        return birthday.toString();
    }

    private void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        yearPicker.setSelected(year + "年");
        monthPicker.setSelected(month + "月");
        dayPicker.setSelected(day + "日");
    }

    private ArrayList<String> buildDayList(int year, int month) {
        ArrayList<String> list = new ArrayList<>();
        int day = daysInMonth(year, month);
        for (int i = 1;i < day+1;i++){
            list.add(i+"日");
        }
        return list;
    }

    /**
     * Any year divisible by 4 gets a 29-day February. The result is also stored in maxDayOfMonth,
     * which the select listeners read.
     */
    private int daysInMonth(int year, int month) {
        boolean isLeapYear;
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
        }
        int i;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                i = 31;
                break;
            case 2:
                i = isLeapYear ? 29 : 28;
                break;
            default:
                i = 30;
        }
        maxDayOfMonth = i;
        return i;
    }

    /**
     * Expects "yyyy-MM-dd". Anything that does not split into three parts selects 1 January of the
     * current year, and non-numeric parts throw NumberFormatException.
     */
    public void setBirthday(String birthday) {
        if (birthday == null) {
            return;
        }
        String[] birthdays = birthday.split("-");
        int year = currentYear;
        int month = 1;
        int day = 1;
        if (birthdays.length == 3) {
            year = Integer.valueOf(birthdays[0]);
            month = Integer.valueOf(birthdays[1]);
            day = Integer.valueOf(birthdays[2]);
        }
        setSelectedDate(year, month, day);
    }

    /**
     * Examples: "1990-03-25": 25 is not below 21, so pos is 3, giving Aries, code 1. "1990-01-10":
     * 10 is below 20, so pos is 0 and wraps to Capricorn, code 10. Null, blank or not three parts
     * gives Aquarius's code, 11.
     */
    public static int getConstellationId(String birthday) {
        int constellationId = 0;
        if (birthday == null || birthday.trim().length() == 0) {
            constellationId = CONSTELLATIONS[0].getCode();
        } else {
            String[] birthdays = birthday.split("-");
            if (birthdays.length != 3) {
                constellationId = CONSTELLATIONS[0].getCode();
            } else {
                int month = Integer.parseInt(birthdays[1]);
                int day = Integer.parseInt(birthdays[2]);
                // an invalid month or day leaves the id at 0
                if (month != 0 && day != 0 && month <= 12) {
                    int pos = day < CONSTELLATION_END_DAYS[month - 1] ? month - 1 : month;
                    constellationId = pos > 0 ? CONSTELLATIONS[pos - 1].getCode() : CONSTELLATIONS[11].getCode();
                }
            }
        }
        return constellationId;
    }

    /**
     * Linear search by code. An id matching no sign, such as 0, returns defaultName.
     */
    public static String getConstellationName(int constellationId, String defaultName) {
        Constellation[] arrayOfConstellation = CONSTELLATIONS;
        int i = arrayOfConstellation.length;
        for (int j = 0;j < i;j++) {
            Constellation c = arrayOfConstellation[j];
            if (constellationId == c.getCode()) {
                return c.getChineseName();
            }
        }
        return defaultName;
    }

    public interface BirthdayCallback {
        void onBirthdaySet();
    }

    private BirthdayCallback birthdaySetListener;
    public final int MIN_YEAR = 1895;
    public void setBirthdaySetListener(BirthdayCallback listener) {
        this.birthdaySetListener = listener;
    }

    /**
     * Codes run from Aries 1 to Pisces 12 and are what getConstellationId returns.
     */
    enum Constellation {
        Capricorn(10, "摩羯座"), Aquarius(11, "水瓶座"), Pisces(12, "双鱼座"), Aries(1, "白羊座"),
        Taurus(2, "金牛座"), Gemini(3, "双子座"), Cancer(4, "巨蟹座"), Leo(5, "狮子座"), Virgo(6, "处女座"),
        Libra(7, "天秤座"), Scorpio(8, "天蝎座"), Sagittarius(9, "射手座");

        private int code;
        private String chineseName;

        Constellation(int code, String chineseName) {
            this.code = code;
            this.chineseName = chineseName;
        }

        public int getCode() {
            return this.code;
        }

        public String getChineseName() {
            return this.chineseName;
        }
    }
}
