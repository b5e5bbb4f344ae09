/*
 * Third registration step: a birth-date picker made of three WheelViews, where the day wheel is
 * resized to 28, 29, 30 or 31 entries whenever the year or month wheel changes. init() and both
 * listeners share the month lists and the leap-year test. On "next", register() turns the three
 * wheel positions into a "yyyy-MM-dd" string, stores it under "register_age" in default
 * SharedPreferences and opens RegisterFourthActivity.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.view.wheelview.NumericWheelAdapter;
import com.evvitix.yuexin.view.wheelview.OnWheelChangedListener;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RegisterThirdActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = RegisterThirdActivity.class
			.getSimpleName();
	private Context mContext;
	private SharedPreferences mSetting;

	private Button formregister_back;// 返回（上一步）按钮
	private Button formregister_next;// 下一步

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;

	/**
	 * These are the bounds of the year wheel. Wheel index i stands for year START_YEAR + i, so
	 * index 0 is 1913 and index 83 is 1996.
	 */
	private static int START_YEAR = 1913, END_YEAR = 1996;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_third);

		findViews();
		init();
	}

	private void findViews() {
		formregister_back = (Button) findViewById(R.id.formregister_back);
		formregister_next = (Button) findViewById(R.id.formregister_next);
	}

	private void init() {
		mContext = getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		formregister_back.setOnClickListener(this);
		formregister_next.setOnClickListener(this);

		// 时间选择器
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, like the month wheel's index (index 0 shows 1), so it is
		// used directly as the initial item. The +1 below turns it into the calendar month number.
		int curMonth = c.get(Calendar.MONTH);
		int curDate = c.get(Calendar.DATE);
		// Months are kept as strings because they are compared against String.valueOf of the month
		// number. February is in neither list and falls through to the leap-year branch.
		String[] monthFull = { "1", "3", "5", "7", "8", "10", "12" };
		String[] monthHalf = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(monthFull);
		final List<String> list_little = Arrays.asList(monthHalf);

		wvYear = (WheelView) findViewById(R.id.year);
		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 年选项
		wvYear.setCyclic(true);// 是否可循环滑动
		wvYear.setLabel("年");// 添加文字
		// The index is 1996 - 1913 - 8 = 75, so the wheel opens on 1913 + 75 = 1988.
		wvYear.setCurrentItem(END_YEAR - START_YEAR - 8);// 初始化时显示的数据

		wvMonth = (WheelView) findViewById(R.id.month);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));// 月选项
		wvMonth.setCyclic(true);// 是否可循环滑动
		wvMonth.setLabel("月");// 添加文字
		wvMonth.setCurrentItem(curMonth);// 初始化时显示的数据

		wvDay = (WheelView) findViewById(R.id.day);
		wvDay.setCyclic(true);// 是否可循环滑动
		// The initial day range follows today's month and today's year. For example, February in a
		// year divisible by 4 but not by 100 gets 29 days.
		if (list_big.contains(String.valueOf(curMonth + 1))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(curMonth + 1))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((curYear % 4 == 0 && curYear % 100 != 0)
					|| (curYear % 400 == 0)) {
				wvDay.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				wvDay.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}

		// 添加文字
		wvDay.setLabel("日");
		// 初始化时显示的数据
		wvDay.setCurrentItem(curDate - 1);

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new wheel index is turned back into a year, e.g. index 75 gives 1988. Only
				// the February branch tests it for a leap year; other months ignore the year.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wvMonth
						.getCurrentItem() + 1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| (year_num % 400 == 0))
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month index 1 becomes month 2, the only number in neither list, so only February
				// reaches the year-dependent branch.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// The selected year is recomputed from the year wheel. For example, 2000 is
					// divisible by 400 and gets 29 days, while 1900 is divisible by 100 but not by
					// 400 and gets 28.
					if (((wvYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wvYear
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| ((wvYear.getCurrentItem() + START_YEAR) % 400 == 0))
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// The listeners are attached after the initial items are set, so setting those items
		// cannot trigger them.
		wvYear.addChangingListener(wheelListener_year);
		wvMonth.addChangingListener(wheelListener_month);

		// 选择器字体的大小
		int textSize = 20;
		wvDay.TEXT_SIZE = textSize;
		wvMonth.TEXT_SIZE = textSize;
		wvYear.TEXT_SIZE = textSize;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.formregister_back:
			finish();
			break;

		case R.id.formregister_next:
			register();
			break;

		default:
			break;
		}
	}

	private void register() {

		// The "00" pattern pads month and day to two digits.
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		// Each wheel index is turned back into a value. For example, year index 75, month index 2
		// and day index 4 give "1988-03-05".
		String time = new StringBuilder().append((wvYear.getCurrentItem() + START_YEAR)).append("-")
				.append(decimal.format(wvMonth.getCurrentItem() + 1)).append("-")
				.append(decimal.format(wvDay.getCurrentItem() + 1)).toString();
		mSetting.edit().putString("register_age", time).commit();

		Intent intent = new Intent();
		intent.setClass(mContext, RegisterFourthActivity.class);
		startActivity(intent);
	}

}
