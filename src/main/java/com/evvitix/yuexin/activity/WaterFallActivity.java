/*
 * Shows the photo names passed in the "photos" string-array extra as a four-column waterfall
 * inside a LazyScrollView. Images are created in pages of 30, and each one gets this screen's
 * handler. When message 1 brings a view and its height, the view is added to the shortest column.
 * At the same time the column's running bottom edge is recorded in pin_mark. The scroll callbacks
 * load the next page at the bottom. Once the view is more than two screens down, they use pin_mark
 * with topIndex and bottomIndex per column to recycle children far from the viewport and reload
 * them on the way back.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.FlowTag;
import com.evvitix.yuexin.view.FlowView;
import com.evvitix.yuexin.view.LazyScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WaterFallActivity extends Activity {

	private final String image_path = "images";
	private AssetManager asset_manager;
	private Display display;
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private LazyScrollView waterfall_scroll;
	private Context context;

	private int item_width;
	/**
	 * Sets both the number of column layouts and the column width: a 720-pixel-wide screen gives
	 * item_width 180.
	 */
	private int column_count = 4;

	/**
	 * Running sum of the heights added to each column; it decides which column takes the next
	 * view.
	 */
	private int[] column_height;
	private List<String> image_filenames;
	private HashMap<Integer, FlowView> iviews;
	private HashMap<Integer, String> pins;
	private Handler handler;
	/**
	 * Number of photo names created per page; current_page counts pages already requested,
	 * starting at 0.
	 */
	private int page_count = 30;
	private int current_page = 0;
	/**
	 * Counts views created so far; it also serves as each view's id and flow id, starting at 1.
	 */
	private int loaded_count = 0;
	/**
	 * For column i, maps a child's index to the column height after that child, which is its
	 * bottom edge: heights 200 then 150 give {0:200, 1:350}.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	/**
	 * lineIndex is the last child's index (-1 when empty), bottomIndex the lowest loaded child,
	 * and topIndex the first child not recycled, starting at 0 by array default.
	 */
	private int[] lineIndex;
	private int[] bottomIndex; // 底部索引
	private int[] topIndex; // 头部索引
	int scroll_height;
	
	private String[] mPhotos;
	
	private TextView mTitle;
	private Button mBack;
	private TextView mDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall);
		init();
		// init closes the screen when the photos extra is missing; nothing more is built then.
		if (isFinishing())
			return;
		display = getWindowManager().getDefaultDisplay();
		item_width = display.getWidth() / column_count;
		asset_manager = getAssets();
		column_height = new int[column_count];
		context = this;

		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();

		pin_mark = new HashMap[column_count]; // 用于保存每列每张图片加入后的列高度
		lineIndex = new int[column_count]; // 每列最后一张图片的索引
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];

		// 初始化数组中的数据
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1; // 该列还没有图片
			bottomIndex[i] = -1;// 底部索引
			pin_mark[i] = new HashMap<Integer, Integer>(); // 存放每列图片的索引及对应的列高度
		}
		
		InitLayout();
	}
	
	private void init() {
        // 标题 绑定
        RelativeLayout top_title = (RelativeLayout) findViewById(R.id.toptitle);

        mTitle = (TextView) top_title.findViewById(R.id.NavigateTitle);
        mBack = (Button) top_title.findViewById(R.id.btntop_back);
        mDetail = (TextView) top_title.findViewById(R.id.btnEvent);
        mTitle.setText(getString(R.string.photos_waterfall));
        mBack.setOnClickListener(listener);
        mDetail.setText(getString(R.string.upload));
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without the extra, goBack finishes the screen and onCreate stops at its isFinishing
        // check.
        if (bundle == null || !bundle.containsKey("photos")) { // 验证intent是否携带了图片列表
            goBack();
            return;
        }
        mPhotos = (String[]) bundle.get("photos");
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.btntop_back:
                finish();
                break;

            default:
                break;
            }
        }
    };
    
    private void goBack() {
        finish();
        SystemUtil.showToast(this, getString(R.string.chat_error_title));
    }

	private void InitLayout() {
		waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);

		waterfall_scroll.takeContentView();
		waterfall_scroll
				.setOnScrollListener(new LazyScrollView.OnScrollListener() {
					public void onBottom() {
						// The page number is raised before loading, so each bottom hit adds the
						// next 30 names; past the end of the list nothing is added.
						AddItemToContainer(++current_page, page_count);
					}

					public void onTop() {

					}

					public void onScroll() {

					}

					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						// The thresholds below are multiples of the visible height. With 800
						// pixels, nothing happens until t passes 1600. Then a child is reloaded
						// once its bottom edge is at most t+2400, and the top child is recycled
						// once its bottom edge is above t-1600.
						scroll_height = waterfall_scroll.getMeasuredHeight();

						// t larger than oldt means the view has moved further down the content.
						if (t > oldt) // 上滚时
						{

							if (t > scroll_height * 2) {
								for (int i = 0; i < column_count; i++) {
									LinearLayout ll = waterfall_items.get(i);

									// 1.判断列最后一个可见的item和Scroll底部的关系
									if (pin_mark[i].get(Math.min(
											bottomIndex[i] + 1, lineIndex[i])) <= scroll_height * 3
											+ t) {
										((FlowView) waterfall_items.get(i)
												.getChildAt(Math.min(
														bottomIndex[i] + 1,
														lineIndex[i]))).Reload();
										// bottomIndex moves at most one child per callback and
										// never past the column's last child.
										bottomIndex[i] = Math.min(
												bottomIndex[i] + 1,
												lineIndex[i]);

									}

									// 2.判断列第一个可见的item和scroll顶部的关系
									if (topIndex[i] <= lineIndex[i]
											&& pin_mark[i].get(topIndex[i]) < t
											- scroll_height * 2) {
										// The top child is released once its bottom edge is more
										// than two screens above the viewport. Once the column's
										// last child is released, topIndex stays one past it.
										int top = topIndex[i];
										topIndex[i]++;
										((FlowView) ll.getChildAt(top))
												.recycle();
									}

								}
							}

						} else // 下滚时
						{
							// Moving back up, the lowest loaded child is recycled when its bottom
							// edge lies beyond t plus three screens. The child above topIndex is
							// reloaded when its bottom edge is at least t minus two screens, one
							// child per callback.
							if (t > scroll_height * 2) {
								for (int i = 0; i < column_count; i++) {
									LinearLayout ll = waterfall_items.get(i);

									// 1.判断列最后一个可见的item和Scroll底部的关系
									if (pin_mark[i].get(bottomIndex[i]) > scroll_height * 3
											+ t) {
										((FlowView) ll.getChildAt(bottomIndex[i]))
												.recycle();
										bottomIndex[i]--;
									}

									// 2.判断列第一个可见的item和scroll顶部的关系
									if (pin_mark[i]
											.get(Math.max(topIndex[i] - 1, 0)) >= t
											- scroll_height * 2) {
										((FlowView) ll.getChildAt(Math.max(
												topIndex[i] - 1, 0))).Reload();
										// Clamped so topIndex never drops below the first child.
										topIndex[i] = Math.max(
												topIndex[i] - 1, 0);

									}
								}
							}
						}
					}
				});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);

		// Created in onCreate, so messages are handled on the main thread, where views may be
		// added. The two overrides only pass through to Handler.
		handler = new Handler() {
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {

				return super.sendMessageAtTime(msg, uptimeMillis);
			}

			public void dispatchMessage(Message msg) {

				super.dispatchMessage(msg);
			}

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					// Message 1 carries the FlowView in obj and its height in arg2.
					FlowView v = (FlowView) msg.obj;
					int rowIndex = msg.arg1;
					int height = msg.arg2;

					String filename = v.getFlowTag().getFileName();
					// Picks the shortest column, so heights {300,200,200,250} put the view in
					// column 1.
					int index = GetMinValue(column_height);
					v.setColumnIndex(index);
					column_height[index] += height;
					pins.put(v.getId(), filename);
					iviews.put(v.getId(), v);

					waterfall_items.get(index).addView(v);
					lineIndex[index] = lineIndex[index] + 1; // 每加入一张图片 View
																// 标记就+1
					pin_mark[index].put(lineIndex[index], column_height[index]);
					// A new child counts as loaded, so it becomes the column's lowest loaded
					// child.
					bottomIndex[index] = lineIndex[index];

				}

				}
			}

		};

		// 创建多个linearlayout，加入container linearlayout，注意设置layoutparam
		waterfall_items = new ArrayList<LinearLayout>();

		// Each column is a vertical LinearLayout of item_width with 2-pixel padding, added side by
		// side to the container.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(param);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		// The photos handed in by the caller.
		image_filenames = Arrays.asList(mPhotos);
		System.out.println(image_filenames);
		// Page 0 holds photo names 0 to 29.
		AddItemToContainer(current_page, page_count);
	}

	private void AddItemToContainer(int pageindex, int pagecount) {
		// Page 2 with 30 per page covers indexes 60 to 89; the loop also stops at the end of the
		// list.
		int t = pageindex * pagecount;// 当前页第一张图片的索引
		int b = (pageindex + 1) * pagecount;// 下一页第一张图片的索引
		int imagecount = image_filenames.size();
		for (int i = t; i < b && i < imagecount; i++) {

			loaded_count++;
			// 向上取整得到行号
			int rowIndex = (int) Math.ceil((double) loaded_count / column_count);
			String filename = image_filenames.get(i); // 文件名字符序列索引
			// The row number is ceil(loaded_count / 4) in creation order: counts 1 to 4 give row 1
			// and count 5 gives row 2.
			AddImage(filename, rowIndex, loaded_count);
		}
	}

	/**
	 * The view is not added to any column here; it joins one only when the handler receives
	 * message 1 with it.
	 */
	private void AddImage(String filename, int rowIndex, int id) {
		FlowView item = new FlowView(context);
		item.setRowIndex(rowIndex);
		item.setId(id);
		item.setViewHandler(handler);

		FlowTag param = new FlowTag();
		param.setFlowId(id);
		param.setAssetManager(asset_manager);
		param.setFileName(filename); // URL
		param.setItemWidth(item_width);
		item.setFlowTag(param);
		// 创建好一个Item对象
		item.LoadImage(); // 加载Item中的图片
	}
	
	/**
	 * Returns the index of the first smallest value, since the strict comparison keeps the
	 * earliest on ties; the array must not be empty.
	 */
	private int GetMinValue(int[] list) {
		int index = 0;
		int min = list[0];
		for (int i = 1; i < list.length; i++) {
			if (list[i] < min) {
				index = i;
				min = list[i];
			}
		}
		return index;
	}
}
