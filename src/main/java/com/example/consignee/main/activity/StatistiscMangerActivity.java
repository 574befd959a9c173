/*
 * Hosts two tabs in a TabActivity. The first runs SavaPart_Statistics_Activity and the second runs
 * Send_Statistics_Activity. Both tab indicators are inflated from the same layout and differ only
 * in their label. Whenever the current tab changes, changeTab gives the matching indicator the
 * selected background and every other one the unselected background. The back button finishes the
 * activity.
 */
package com.example.consignee.main.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.consignee.R;

public class StatistiscMangerActivity extends TabActivity implements View.OnClickListener {
	private TabHost tabhost ;
	private TabWidget tabwidget;
	private ImageButton mIbCountBack;
	private LinearLayout ml1;
	private LinearLayout ml2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistics_manager_activity);
		init();
		// Tabs are added in this order, so index 0 is the first tab and index 1 the
		// Send_Statistics_Activity tab; changeTab relies on these indices matching the widget's
		// children.
		addDepositTab();
		addCollectionTab();
		event();
		// The change listener is attached only in event(), after the tabs exist, so the first
		// highlight is applied here.
		changeTab(0);
	}

	private void init() {
		tabhost = getTabHost();
		tabwidget = tabhost.getTabWidget();
		mIbCountBack = (ImageButton) findViewById(R.id.ib_StatisticsManger_back);
		ml1 = (LinearLayout) findViewById(R.id.l1);
		ml2 = (LinearLayout) findViewById(R.id.l2);
	}

	private void addDepositTab() {
		View tabView = LayoutInflater.from(this).inflate(
				R.layout.tabhost_tab, null);
		TextView txt = (TextView) tabView.findViewById(R.id.textView1);
		txt.setText("存件");
		TabHost.TabSpec spec = tabhost.newTabSpec("info");
		spec.setIndicator(tabView);
		Intent intentInfo = new Intent(this, SavaPart_Statistics_Activity.class);
		spec.setContent(intentInfo);
		tabhost.addTab(spec);
	}

	private void addCollectionTab() {
		View tabView = LayoutInflater.from(this).inflate(
				R.layout.tabhost_tab, null);
		TextView txt = (TextView) tabView.findViewById(R.id.textView1);
		txt.setText("代收件");
		TabHost.TabSpec spec = tabhost.newTabSpec("charge");
		spec.setIndicator(tabView);
		Intent intentInfo = new Intent(this, Send_Statistics_Activity.class);
		spec.setContent(intentInfo);
		tabhost.addTab(spec);
	}

	private void event() {
		mIbCountBack.setOnClickListener(this);
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int tabIndex = tabhost.getCurrentTab();
				changeTab(tabIndex);
			}
		});
	}

	private void changeTab(int tabIndex) {
		// Every child indicator gets one of the two backgrounds, so a tabIndex in range leaves
		// exactly one highlighted.
		for (int i = 0; i < tabwidget.getChildCount(); i++) {
			View v = tabwidget.getChildAt(i);
			if (i == tabIndex) {
				v.setBackgroundResource(R.drawable.bg_page_on_selected);
			} else {
				v.setBackgroundResource(R.drawable.bg_page_off_selected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_StatisticsManger_back:
			finish();
			break;
		}
	}
}
