/*
 * Lists the user's subscriptions. Tapping a row opens ManageSubscriptionActivity for that series.
 * A news-and-updates switch stores the user's notificationsEnabled flag through an asynchronous
 * update. The list is rebuilt from shuffleApp in onResume, so changes made on the detail screen,
 * such as unsubscribing, show on return.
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
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.ManageSubscriptionsAdapter;
import ie.dalmetix.model.ManageSubscriptionsPageManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShuffleUser;

public class ManageSubscriptionsActivity extends BaseActivity
{
	private static final String TAG = ManageSubscriptionsActivity.class.getSimpleName();

	private RecyclerView recItems;

	private ManageSubscriptionsAdapter adapter;
	private ManageSubscriptionsPageManager pageManager;

	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
					
		if(shuffleApp == null || !shuffleApp.frameworkInitialised) return;
		
		setContentView(R.layout.activity_manage_subscriptions);
		tlbMain = findViewById(R.id.tlbMain);
		initToolbar();

		pageManager = new ManageSubscriptionsPageManager();
		// onResume refills the list as well, so on first show it is filled twice.
		pageManager.updateItems(shuffleApp.getSubscriptions());
		
		adapter = new ManageSubscriptionsAdapter(pageManager.getItems());
		adapter.setOnItemClickListener(onItemButtonListener);
		adapter.setOnNewsAndUpdatesChangeListener(onNewsAndUpdatesChangeListener);
		
		recItems = findViewById(R.id.recItems);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recItems.setHasFixedSize(false);
		recItems.setLayoutManager(layoutManager);
		recItems.setAdapter(adapter);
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
		// Runs on every return from the detail screen, picking up subscriptions added or removed
		// there.
		pageManager.updateItems(shuffleApp.getSubscriptions());
		adapter.notifyDataSetChanged();
		ReportingManager.getInstance().analyticsScreenViewOpen("Account_Subscriptions_Manage_Page");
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
	
	
	public View.OnClickListener onItemButtonListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			SeriesItem item = (SeriesItem) v.getTag();
			Intent manageSubcsription = new Intent(thisActivity, ManageSubscriptionActivity.class);
			// Passed as a Serializable extra under the key that ManageSubscriptionActivity reads.
			manageSubcsription.putExtra("seriesItem", item);
			startActivity(manageSubcsription);
		}
	};

	private CompoundButton.OnCheckedChangeListener onNewsAndUpdatesChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, final boolean notificationsEnabled)
		{
			ShuffleUser user = shuffleApp.getUser_2();
			// Without a user nothing is stored, though the switch keeps its new position.
			if(user != null) {
				user.setNotificationsEnabled(notificationsEnabled);
				// The result is only logged; a failed update leaves the switch as the user set it.
				shuffleApp.updateUser(user, new AFBAsyncTaskCallback<Boolean>() {
					@Override
					public void onAsyncComplete(Boolean success) {
						Log.d(TAG, "User update notificationsEnabled " + notificationsEnabled + ", success: " + success);
					}
				});
			}
		}
	};
}
