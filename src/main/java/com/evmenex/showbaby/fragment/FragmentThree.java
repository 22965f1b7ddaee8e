/*
 * Shows three child pages (topic, circle, my) in an inner ViewPager under three title tabs, with
 * the circle page in the middle as the start page. onCreateView calls init, which finds the
 * titles, builds the pages and adapter and keeps the titles in step with swipes, and then click,
 * which makes each title jump to its page. Both swipes and clicks style the titles the same way:
 * the chosen title gets the button_line_text background and red text, and the other two get no
 * background and white text. Each time the fragment becomes visible it returns to the circle page.
 */
package com.evmenex.showbaby.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.FragmentViewpage;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 父fragment第三个界面
 */
public class FragmentThree extends Fragment {
	ViewPager fragment_three_viewpager;
	TextView title_topic, title_my, title_circle;
	// 咨询
	Fragment_three_topic my_topic;
	// 我的
	Fragment_three_my my;
	// 群消息
	Fragment_three_mycircle my_circle;
	/**
	 * Order of insertion fixes the page indices used everywhere else: 0 topic, 1 circle, 2 my.
	 */
	ArrayList<Fragment> list;
	FragmentViewpage view_page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_three_layout, null);
		Log.i("tag", "onCreateView");
		// 找控件
		init(view);
		// 设置点击监听
		click();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("tag", "0");
		// A pager may show this page before its view, and so the inner pager, exists.
		if (isVisibleToUser && fragment_three_viewpager != null) {
			Log.i("tag", "1");
			fragment_three_viewpager.setCurrentItem(1);//viewpage默认跳转到群
		} else {
			Log.i("tag", "2");
		}
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public void init(View view) {
		// 找控件
		title_circle = (TextView) view.findViewById(R.id.title_circle);
		title_my = (TextView) view.findViewById(R.id.title_my);
		title_topic = (TextView) view.findViewById(R.id.title_topic);
		// 实例化
		my = new Fragment_three_my();
		my_circle = new Fragment_three_mycircle();
		my_topic = new Fragment_three_topic();
		list = new ArrayList<Fragment>();
		list.add(my_topic);
		list.add(my_circle);
		list.add(my);
		// The pages are handed to this fragment's child manager, so they live and die with this
		// fragment rather than with the activity.
		view_page = new FragmentViewpage(getChildFragmentManager(), list);
		fragment_three_viewpager = (ViewPager) view
				.findViewById(R.id.fragment_three_viewpager);
		// 给ViewPage设置适配器
		fragment_three_viewpager.setAdapter(view_page);
		// 设置初始化是群
		fragment_three_viewpager.setCurrentItem(1);

		// Registered after the initial jump to page 1, so that jump does not pass through
		// onPageSelected; the listener styles the titles only for later page changes.
		fragment_three_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Each branch highlights exactly one title and clears the other two, mirroring the
				// matching click handler below, so a swipe and a tap leave the titles looking the
				// same.
				if (arg0 == 0) {
					title_topic.setBackgroundResource(R.drawable.button_line_text);
					title_topic.setTextColor(Color.parseColor("#E43A3D"));
					title_my.setBackgroundDrawable(null);
					title_my.setTextColor(Color.parseColor("#FFFFFF"));
					title_circle.setBackgroundDrawable(null);
					title_circle.setTextColor(Color.parseColor("#FFFFFF"));

				} else if (arg0 == 1) {
					title_topic.setBackgroundDrawable(null);
					title_topic.setTextColor(Color.parseColor("#FFFFFF"));
					title_my.setBackgroundDrawable(null);
					title_my.setTextColor(Color.parseColor("#FFFFFF"));
					title_circle.setBackgroundResource(R.drawable.button_line_text);
					title_circle.setTextColor(Color.parseColor("#E43A3D"));
				} else if (arg0 == 2) {
					title_topic.setBackgroundDrawable(null);
					title_topic.setTextColor(Color.parseColor("#FFFFFF"));
					title_my.setBackgroundResource(R.drawable.button_line_text);
					title_my.setTextColor(Color.parseColor("#E43A3D"));
					title_circle.setBackgroundDrawable(null);
					title_circle.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void click() {
		// 咨询
		title_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title_topic
						.setBackgroundResource(R.drawable.button_line_text);
				title_topic.setTextColor(Color.parseColor("#E43A3D"));
				title_my.setBackgroundDrawable(null);
				title_my.setTextColor(Color.parseColor("#FFFFFF"));
				title_circle.setBackgroundDrawable(null);
				title_circle.setTextColor(Color.parseColor("#FFFFFF"));
				// The click styles the titles at once; the resulting page change then applies the
				// same styling again through onPageSelected.
				fragment_three_viewpager.setCurrentItem(0);
			}
		});
		title_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title_topic.setBackgroundDrawable(null);
				title_topic.setTextColor(Color.parseColor("#FFFFFF"));
				title_my.setBackgroundResource(R.drawable.button_line_text);
				title_my.setTextColor(Color.parseColor("#E43A3D"));
				title_circle.setBackgroundDrawable(null);
				title_circle.setTextColor(Color.parseColor("#FFFFFF"));
				// The "my" title maps to index 2, the last page added in init.
				fragment_three_viewpager.setCurrentItem(2);
			}
		});
		// 群
		title_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title_topic.setBackgroundDrawable(null);
				title_topic.setTextColor(Color.parseColor("#FFFFFF"));
				title_my.setBackgroundDrawable(null);
				title_my.setTextColor(Color.parseColor("#FFFFFF"));
				title_circle
						.setBackgroundResource(R.drawable.button_line_text);
				title_circle.setTextColor(Color.parseColor("#E43A3D"));
				fragment_three_viewpager.setCurrentItem(1);
			}
		});
	}
	/**
	 * Clears, through reflection, the private child-manager field declared on the support Fragment
	 * class once the fragment is detached. A missing field or a blocked write is rethrown as an
	 * unchecked exception instead of being ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
