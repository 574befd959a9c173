/*
 * A paging image carousel that shows nothing until setImageUris is called. That call inflates the
 * slideshow layout into this frame and builds one full-size ImageView and one indicator dot per
 * drawable id. It then gives the image list to a ViewPager adapter and posts the timer. The timer
 * task and the page listener share the same lists: each tick moves the pager on, which fires
 * onPageSelected and relights the dots. The timer runs on a Handler of the creating thread and is
 * cancelled when the view leaves the window.
 */
package com.example.consignee.base;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.consignee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每页一张图片，下方圆点标出当前页，每隔几秒自动翻页
 */
public class SlideShowView extends FrameLayout {
	private static final int INTERVAL = 4000;
	private ViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private Handler handler = new Handler();
	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first page after the last: with three images, page 2 becomes (2 + 1) %
			// 3 = 0. Posting itself again keeps the cycle going until removeCallbacks.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUris(List<Integer> imageIds) {
		// attachToRoot is true, so the layout's views become children of this frame and the
		// findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.linearlayout);
		for (int i = 0; i < imageIds.size(); i++) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(imageIds.get(i));
			imageViews.add(view);
			ImageView dot = new ImageView(getContext());
			// Only the first dot starts lit, which matches the pager's initial page 0.
			dot.setImageResource(i == 0 ? R.drawable.main_dot_light : R.drawable.main_dot_white);
			dot.setPadding(5, 5, 5, 5);
			dotLayout.addView(dot);
			dots.add(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page's key object is the prebuilt ImageView itself, so isViewFromObject can
				// compare by identity.
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? R.drawable.main_dot_light
							: R.drawable.main_dot_white);
				}
			}
		});
		handler.postDelayed(slideTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the task that keeps posting itself, so no page turns are scheduled after detach.
		handler.removeCallbacks(slideTask);
	}
}
