/*
 * An activity with five bottom tab buttons, each of which swaps one of five fragments into the
 * fragment_main container. init looks up the buttons, makes this activity their click listener,
 * and creates all five fragments once. It then shows FragmentOne and marks the first tab selected.
 * Each click replaces the container with the matching instance and moves the selected state from
 * the previous tab to the new one, using currentTabIndex and index as positions in show_bnt. The
 * resume and pause events are also passed on to JPushInterface.
 */
package com.evmenex.showbaby.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.evmenex.showbaby.R;

/**
 * 主界面
 *
 */
public class FragMentMain extends FragmentActivity implements View.OnClickListener {

	/**
	 * currentTabIndex is the tab currently marked selected and index is the tab just clicked; both
	 * range from 0 to 4 and are used as positions in show_bnt.
	 */
	private int currentTabIndex = 0;
	private int index = 0;
	private Context context;
	private LinearLayout frag_buttom1, frag_buttom2, frag_buttom3,
			frag_buttom4, frag_buttom5;
	private LinearLayout[] show_bnt;
	private FragmentOne fragmentNoe;
	private FragmentTwo fragmentTwo;
	private FragmentThree fragmentThree;
	private FragmentFour fragmentFour;
	private FragmentFive fragmentFive;
	private Fragment[] fragments;
	SharedPreferences shared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_layout);
		context = this;

		init();

	}

	private void init() {
		frag_buttom1 = (LinearLayout) findViewById(R.id.frag_buttom1);
		frag_buttom2 = (LinearLayout) findViewById(R.id.frag_buttom2);
		frag_buttom3 = (LinearLayout) findViewById(R.id.frag_buttom3);
		frag_buttom4 = (LinearLayout) findViewById(R.id.frag_buttom4);
		frag_buttom5 = (LinearLayout) findViewById(R.id.frag_buttom5);

		frag_buttom1.setOnClickListener(this);
		frag_buttom2.setOnClickListener(this);
		frag_buttom3.setOnClickListener(this);
		frag_buttom4.setOnClickListener(this);
		frag_buttom5.setOnClickListener(this);

		// Each fragment is created once here, so every tab switch puts back the same instance
		// rather than making a new one.
		fragmentNoe = new FragmentOne();
		fragmentTwo = new FragmentTwo();
		fragmentThree = new FragmentThree();
		fragmentFour = new FragmentFour();
		fragmentFive = new FragmentFive();

		// The first transaction shows tab 0 so that the content matches the selection set below.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_main, fragmentNoe);
		ft.commit();
		// The array order must match the index values set in onClick, from frag_buttom1 at 0 to
		// frag_buttom5 at 4.
		show_bnt = new LinearLayout[5];
		show_bnt[0] = frag_buttom1;
		show_bnt[1] = frag_buttom2;
		show_bnt[2] = frag_buttom3;
		show_bnt[3] = frag_buttom4;
		show_bnt[4] = frag_buttom5;

		show_bnt[0].setSelected(true);

	}

	@Override
	public void onClick(View v) {

		// The transaction is started before the switch. For an id outside the five buttons it is
		// never committed and index keeps its last value, so the same tab is deselected and then
		// selected again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.frag_buttom1:
			index = 0;
			ft.replace(R.id.fragment_main, fragmentNoe);
			ft.commit();
			break;
		case R.id.frag_buttom2:
			index = 1;
			ft.replace(R.id.fragment_main, fragmentTwo);
			ft.commit();
			break;
		case R.id.frag_buttom3:
			index = 2;
			ft.replace(R.id.fragment_main, fragmentThree);
			ft.commit();
			break;
		case R.id.frag_buttom4:
			index = 3;
			ft.replace(R.id.fragment_main, fragmentFour);
			ft.commit();
			break;
		case R.id.frag_buttom5:
			index = 4;
			ft.replace(R.id.fragment_main, fragmentFive);
			ft.commit();
			break;

		default:
			break;
		}

		// For example, if tab 0 is selected and tab 3 is clicked, index becomes 3, show_bnt[0] is
		// cleared, show_bnt[3] is set, and currentTabIndex becomes 3.
		show_bnt[currentTabIndex].setSelected(false);
		show_bnt[index].setSelected(true);
		currentTabIndex = index;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	// 页面状态
	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface's lifecycle hooks are called right after super, in both onResume and
		// onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}



}
