/*
 * Edits one series' subscription. It reads the SeriesItem passed under "seriesItem" and prefers
 * the stored subscription when there is one. It then shows the title, a subscribe/unsubscribe
 * button and two switches. Every control writes to shuffleApp as soon as it changes, so there is
 * no save step and leaving simply finishes.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import ie.dalmetix.R;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;

public class ManageSubscriptionActivity extends BaseActivity
{
	private static final String TAG = ManageSubscriptionActivity.class.getSimpleName();

	private SeriesItem seriesItem;

	private SwitchCompat swiDownloadsItem;
	private SwitchCompat swiNotificationsItem;

	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
					
		if(shuffleApp == null || !shuffleApp.frameworkInitialised) return;
		
		setContentView(R.layout.activity_manage_subscription);
		tlbMain = findViewById(R.id.tlbMain);
		initToolbar();

		seriesItem = (SeriesItem) getIntent().getSerializableExtra("seriesItem");
		// The stored copy holds the saved notification and auto-download flags; for a series that
		// is not subscribed, the copy from the intent is used as is.
		SeriesItem subscribedSeries = shuffleApp.getSubscription(seriesItem.id);
		if(subscribedSeries != null) {
			seriesItem = subscribedSeries;
		}

		((TextView) findViewById(R.id.txtTitle)).setText(seriesItem.title);

		Button btnSubscribe = findViewById(R.id.btnSubscribe);
		// The label names the action a tap would take, so a subscribed series shows "unsubscribe".
		if(shuffleApp.isSubscribed(seriesItem.id))
			btnSubscribe.setText(R.string.series_unsubscribe);
		else
			btnSubscribe.setText(R.string.series_subscribe);

		swiDownloadsItem = findViewById(R.id.swiDownloadsItem);
		// The listeners are attached before init() sets the switches, so a stored value that
		// differs from the layout's state fires its listener once, writing the same value back
		// and, for notifications, reporting it.
		swiDownloadsItem.setOnCheckedChangeListener(onAutoDownloadSwitchListener);

		swiNotificationsItem = findViewById(R.id.swiNotificationsItem);
		swiNotificationsItem.setOnCheckedChangeListener(onNotificationsSwitchListener);

		init();
	}


	public  @Override void onPause()
	{
		Log.d(TAG, "onPause()");
		ReportingManager.getInstance().analyticsScreenViewEvent();
		super.onPause();
	}

	public  @Override void onResume()
	{
		Log.d(TAG, "onResume()");
		ReportingManager.getInstance().analyticsScreenViewOpen("Account_Subscriptions_Edit_Page");
		super.onResume();
	}

	public  @Override void onDestroy()
	{
		super.onDestroy();
	}
	public @Override void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}
	public @Override void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
	}
	public @Override void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
	}
	
	private void initToolbar()
	{
		tlbMain.setTitle("");
		setSupportActionBar(tlbMain);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public @Override boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	public @Override boolean onCreateOptionsMenu(Menu menu)
	{
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);
		
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
	public @Override boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The action follows the app's subscription state at tap time rather than the button text.
	 * Unsubscribe needs only the id, while subscribe takes the whole item.
	 */
	public void onSubscribeButtonListener(View v)
	{
		Button btnSubscribe = (Button) v;
		if(shuffleApp.isSubscribed(seriesItem.id))
		{
			btnSubscribe.setText(R.string.series_subscribe);
			shuffleApp.unsubscribe(seriesItem.id);
		}
		else
		{
			btnSubscribe.setText(R.string.series_unsubscribe);
			shuffleApp.subscribe(seriesItem);
		}
	}

	private void init()
	{
		swiNotificationsItem.setChecked(seriesItem.notifications);
		swiDownloadsItem.setChecked(seriesItem.autoDownload);
	}
	
	public CompoundButton.OnCheckedChangeListener onAutoDownloadSwitchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Applied immediately by series id.
			shuffleApp.infoManager.updateSubscribedItemAutoDownload(seriesItem.id, isChecked);
		}
	};
	
	public CompoundButton.OnCheckedChangeListener onNotificationsSwitchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			shuffleApp.infoManager.updateSubscribedItemNotifications(seriesItem.id, isChecked);
			// Each change of the notifications switch is also sent to reporting, including the
			// change made by init().
			ReportingManager.getInstance().reportNotificationPreference(seriesItem, isChecked);
		}
	};
}
