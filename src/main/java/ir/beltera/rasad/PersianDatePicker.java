/*
 * Inflates three NumberPicker wheels into a horizontal layout, seeds them with today's Iranian
 * date converted from the device calendar, and converts the chosen date back to a Gregorian Date
 * on request. The year and month wheels share one listener that resets the day wheel's upper bound
 * from the month length. This keeps the day range matched to the selected year and month.
 */
package ir.beltera.rasad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

import ir.beltera.rasad.tools.IranianCalendar;

/**
 * Year, month and day wheels for an Iranian date, starting at today. The day wheel follows the
 * length of the chosen month.
 */
public class PersianDatePicker extends LinearLayout {

    /**
     * Labels shown in place of the values 1 to 12; setDisplayedValues maps index 0 to the minimum
     * value 1, so the order must follow the month numbers.
     */
    private static final String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.ly_persian_date_picker, this);
        yearPicker = (NumberPicker) findViewById(R.id.numberPicker_year);
        monthPicker = (NumberPicker) findViewById(R.id.numberPicker_month);
        dayPicker = (NumberPicker) findViewById(R.id.numberPicker_day);

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the result is read as year, month and day at
        // indices 0, 1 and 2.
        int[] today = IranianCalendar.gregorianToIranian(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

        // The year wheel spans 100 years on either side of today, for example 1303 to 1503 when
        // today is 1403; with wrapping off, scrolling stops at either end.
        yearPicker.setMinValue(today[0] - 100);
        yearPicker.setMaxValue(today[0] + 100);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(today[0]);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setValue(today[1]);

        dayPicker.setMinValue(1);
        // The maximum is set from today's month before setValue, so today's day is already inside
        // the range when it is applied.
        dayPicker.setMaxValue(IranianCalendar.iranianMonthLength(today[0], today[1]));
        dayPicker.setValue(today[2]);

        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both wheels are read here instead of newVal, so the one listener serves a change
                // of either year or month.
                dayPicker.setMaxValue(IranianCalendar.iranianMonthLength(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(monthChanged);
        monthPicker.setOnValueChangedListener(monthChanged);
    }

    /**
     * The picked date as a Gregorian date at local midnight.
     */
    public Date getDisplayDate() {
        int[] g = IranianCalendar.iranianToGregorian(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so the result is local midnight; the month goes
        // back to zero-based with the -1.
        c.clear();
        c.set(g[0], g[1] - 1, g[2]);
        return c.getTime();
    }
}
