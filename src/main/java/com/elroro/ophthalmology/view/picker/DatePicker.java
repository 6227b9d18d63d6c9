/*
 * Keeps year, month and day as fields, shown on three WheelViews of equal width. Choosing a year
 * or a month updates its field and rebuilds the day wheel for that month, while choosing a day
 * only updates the day field. getDate and getYear read the fields, so they reflect the last
 * snapped selection.
 */
package com.elroro.ophthalmology.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elroro.ophthalmology.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Three wheels (year, month, day) starting at today; getDate() gives yyyy-MM-dd. */
public class DatePicker extends LinearLayout {
	private static final int YEARS_BACK = 100;
	private static final int YEARS_AHEAD = 10;

	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final int firstYear;
	private int year;
	private int month;
	private int day;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH) + 1;
		day = today.get(Calendar.DAY_OF_MONTH);
		// The year wheel runs from 100 years back to 10 years ahead, 111 entries in all, with the
		// current year at index 100.
		firstYear = year - YEARS_BACK;

		yearWheel = addWheel();
		monthWheel = addWheel();
		dayWheel = addWheel();
		yearWheel.setItems(numbers(firstYear, year + YEARS_AHEAD, "年"));
		// setSeletion does not fire the listener, so the fields keep the values set just above.
		yearWheel.setSeletion(year - firstYear);
		monthWheel.setItems(numbers(1, 12, "月"));
		monthWheel.setSeletion(month - 1);
		fillDays();

		yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				year = firstYear + selectedIndex;
				fillDays();
			}
		});
		monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				month = selectedIndex + 1;
				fillDays();
			}
		});
		dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				day = selectedIndex + 1;
			}
		});
	}

	public String getDate() {
		// Locale.US keeps the digits ASCII; for example, 2024, 2 and 9 give 2024-02-09.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	public int getYear() {
		return year;
	}

	private WheelView addWheel() {
		WheelView wheel = new WheelView(getContext());
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// The offset must be set before setItems, which uses it to add the blank rows.
		wheel.setOffset(1);
		return wheel;
	}

	/** Refills the day wheel for the chosen year and month, keeping the day where it can. */
	private void fillDays() {
		Calendar c = Calendar.getInstance();
		// Day 1 is set so the month cannot roll over: if today's 31st were kept, asking for
		// February would move the date into March.
		c.set(year, month - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the kept day: the 31st in February 2024, which has 29 days, becomes the 29th.
		day = Math.min(day, days);
		dayWheel.setItems(numbers(1, days, "日"));
		dayWheel.setSeletion(day - 1);
	}

	private static List<String> numbers(int from, int to, String unit) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(i + unit);
		}
		return list;
	}
}
