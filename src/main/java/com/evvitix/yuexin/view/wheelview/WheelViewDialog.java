/*
 * Dialog for choosing a free time in one of two modes, switched by two tab texts: a quick-pick
 * grid of six preset slots, or a custom date from year, month and day wheels plus a morning, noon
 * or evening radio choice. onCreate sets the wheels to today's date, keeps the day wheel's range
 * in step with month and leap year through change listeners, and records the grid choice in
 * pickTime. The confirm button reads whichever mode's panel is visible, passes a "date hour:00"
 * string to WheelViewInterface and dismisses. Cancel passes an empty string.
 */
package com.evvitix.yuexin.view.wheelview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.view.PickTimeView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelViewDialog extends AlertDialog implements View.OnClickListener {
    private WheelViewInterface mDialogInterface;
    /**
     * Year wheel index 0 is 1990, so index plus START_YEAR gives the year; 2024 sits at index 34.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private TextView setTime;
    private TextView txtPickTime;
    private ViewGroup layoutSetTime;
    private LinearLayout layoutType;
    private GridView gdvFreeTime;
    private Context mContext;
    /**
     * Last checked grid cell. It is unchecked when another cell is tapped, so only one slot shows
     * as chosen.
     */
    private PickTimeView lastSelectedView;
    /**
     * Stays empty until a grid cell is tapped. Confirm in quick-pick mode does nothing while it is
     * empty.
     */
    private String pickTime = "";
    private RadioButton rdbMorning;
    private RadioButton rdbNoon;
    private Button btCancle;
    public WheelViewDialog(Context context,WheelViewInterface dialogInterface) {
        super(context);
        mDialogInterface = dialogInterface;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_layout);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, which matches the month wheel's index; March is 2 and shows
        // as 3.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // 年
        wvYear = (WheelView) findViewById(R.id.year);
        wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wvYear.setCyclic(true);// 可循环滚动
        wvYear.setLabel("年");// 添加文字
        wvYear.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
        // 月
        wvMonth = (WheelView) findViewById(R.id.month);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setLabel("月");
        wvMonth.setCurrentItem(month);
        // 日
        wvDay = (WheelView) findViewById(R.id.day);
        wvDay.setCyclic(true);
        // The day range is 31 for months in list_big and 30 for list_little. February has 29 days
        // in leap years and 28 otherwise: 2024 is a leap year (divisible by 4 but not 100), 2100
        // is not, and 2000 is (divisible by 400).
        if (list_big.contains(String.valueOf(month + 1))) {
            wvDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wvDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wvDay.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wvDay.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wvDay.setLabel("日");
        // Day wheel index 0 is day 1.
        wvDay.setCurrentItem(day - 1);

        // Rebuilds the day adapter when the year changes, because February's length depends on the
        // year.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wvDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wvDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // Same rule as on open, but the month comes from newValue and the year from the year
        // wheel's current item.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wvYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wvYear.getCurrentItem()
                        + START_YEAR) % 100 != 0) || (wvYear.getCurrentItem() + START_YEAR) % 400 == 0)
                        wvDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wvDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wvYear.addChangingListener(wheelListener_year);
        wvMonth.addChangingListener(wheelListener_month);

        // 设置滚轮文字大小
        int textSize = 20;
        wvDay.TEXT_SIZE = textSize;
        wvMonth.TEXT_SIZE = textSize;
        wvYear.TEXT_SIZE = textSize;
        Button btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
        btn_sure.setOnClickListener(this);
        btCancle = (Button)findViewById(R.id.btn_datetime_cancle);
        btCancle.setOnClickListener(this);
        layoutType = (LinearLayout) findViewById(R.id.layout_type);
        gdvFreeTime = (GridView) findViewById(R.id.grdv_time);
        WheelViewAdapter adapter = new WheelViewAdapter(mContext);
        gdvFreeTime.setAdapter(adapter);
        gdvFreeTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (lastSelectedView != null) {
                    lastSelectedView.setChecked(false);
                }
                // view is the PickTimeView inflated by WheelViewAdapter, which is why the cast
                // holds for grid cells.
                lastSelectedView = (PickTimeView) view;
                lastSelectedView.setChecked(true);
                String date = "";
                // Positions follow WheelViewAdapter's labels: 0 to 2 add 1 day and 3 to 5 add 2,
                // with hour 6, 12 or 18. The result is DateUtil's date, a space, then a time such
                // as "18:00".
                switch (position) {
                case 0:
                    date = DateUtil.getDateByAdd(1) + " " + "6" + ":" + "00";
                    // 明早
                    break;
                case 1:
                    date = DateUtil.getDateByAdd(1) + " " + "12" + ":" + "00";
                    // 明午
                    break;
                case 2:
                    date = DateUtil.getDateByAdd(1) + " " + "18" + ":" + "00";
                    // 明晚
                    break;
                case 3:
                    date = DateUtil.getDateByAdd(2) + " " + "6" + ":" + "00";
                    // 后早
                    break;
                case 4:
                    date = DateUtil.getDateByAdd(2) + " " + "12" + ":" + "00";
                    // 后午
                    break;
                case 5:
                    date = DateUtil.getDateByAdd(2) + " " + "18" + ":" + "00";
                    // 后晚
                    break;
                default:
                    date = DateUtil.getDateByAdd(1) + " " + "6" + ":" + "00";
                    // 明早
                    break;

                }
                pickTime = date;
                System.out.println("pickTime+++++++++++++++++++++++++++>" + pickTime);
            }
        });
        setTime = (TextView) findViewById(R.id.txt_set_time);
        setTime.setOnClickListener(this);
        txtPickTime = (TextView) findViewById(R.id.txt_pick_time);
        txtPickTime.setOnClickListener(this);
        layoutSetTime = (ViewGroup) findViewById(R.id.layout_time_picker);
        rdbMorning = (RadioButton)findViewById(R.id.rbt_morning);
        rdbNoon = (RadioButton)findViewById(R.id.rbt_noon);
        // The quick-pick tab starts selected.
        txtPickTime.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_pick_time:
            // Shows the grid and its heading and hides the wheels, so confirm then uses pickTime.
            layoutSetTime.setVisibility(View.GONE);
            gdvFreeTime.setVisibility(View.VISIBLE);
            setTime.setSelected(false);
            layoutType.setVisibility(View.VISIBLE);
            txtPickTime.setSelected(true);
            break;
        case R.id.txt_set_time:
            // Shows the wheels and hides the grid, so confirm then builds the date from the wheels
            // and radio buttons.
            layoutSetTime.setVisibility(View.VISIBLE);
            gdvFreeTime.setVisibility(View.GONE);
            setTime.setSelected(true);
            layoutType.setVisibility(View.GONE);
            txtPickTime.setSelected(false);
            break;
        case R.id.btn_datetime_sure:
            // The visible panel decides which mode confirm reads.
            if(layoutSetTime.getVisibility() == View.VISIBLE) {
                String parten = "00";
                // "00" pads month and day to two digits. Wheel indexes 34, 1 and 4 give
                // "2024-02-05".
                DecimalFormat decimal = new DecimalFormat(parten);
                // 拼接月份日期格式
                String time = String.valueOf((wvYear.getCurrentItem() + START_YEAR))
                    + "-"
                    + decimal.format(wvMonth.getCurrentItem() + 1)
                    + "-"
                    + decimal.format(wvDay.getCurrentItem() + 1);
                // The hour comes from the radio buttons and is not padded, as in " 6:00". If
                // neither morning nor noon is checked, it is 18:00.
                if(rdbMorning.isChecked()) {
                    time += " 6:00";
                } else if(rdbNoon.isChecked()) {
                    time += " 12:00";
                } else {
                    time += " 18:00";
                }
                mDialogInterface.setFreenTime(time);
                dismiss();
            } else {
                // No slot has been chosen, so break leaves the dialog open.
                if(pickTime.equals("")) {
                    break;
                } else {
                    mDialogInterface.setFreenTime(pickTime);
                    dismiss();
                }
            }
            break;
        case R.id.btn_datetime_cancle:
            // Cancel reports an empty string, the same value pickTime holds before any choice.
            mDialogInterface.setFreenTime("");
            dismiss();
            break;
        }
    }
    /**
     * Callback that receives the chosen time text, or an empty string on cancel.
     */
    public interface WheelViewInterface{
        public void setFreenTime(String str);
    }
}
