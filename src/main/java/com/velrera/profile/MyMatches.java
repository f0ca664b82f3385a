/*
 * Lists the logged-in user's matched profiles from the local store and opens a profile when a row
 * is tapped. onResume clears the stored match count and starts the loader, which queries matched
 * profiles with status "1". Each delivered result starts a server fetch through APIManager and is
 * swapped into the MyMatchesList adapter, which shows a first name and a photo per row. When the
 * list is empty, its empty view offers a button that opens FindMatches. The loader is destroyed on
 * stop, so every resume queries again.
 */
package com.velrera.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBConstant;
import com.velrera.exception.Response;
import com.velrera.service.APIManager;
import com.velrera.startup.R;
import com.velrera.util.BaseFragment;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;

/**
 * Class  to display bliss user  matched with the loged in user.
 *
 */

public class MyMatches extends FBFragment
 implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener{
	
	private MyMatchesList matchesAdapter;
	private Communicator communicator;
	/**
	 * Incremented on each completed match fetch.
	 */
	int count =0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		  communicator = (Communicator) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.my_matches, container, false);
		
		ListView listview  = (ListView) view.findViewById(R.id.list_mymatch);
		
		// Starts with no cursor; rows arrive through swapCursor in onLoadFinished.
		matchesAdapter  = new MyMatchesList(getActivity(), null, Integer.MIN_VALUE);
		// The empty view must be set here, because the click listener below is attached to a
		// button looked up inside it.
		addEmptyViewWithButton(listview);
		listview.setAdapter(matchesAdapter);
		
		
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
	            	  final Bundle bundle = new Bundle();
	                  // CursorAdapter's item id is the row's _id column, so a row with _id 42
	                  // passes "42" under both keys.
	                  bundle.putString("facebook_id", matchesAdapter.getItemId(position) + "");
	                  bundle.putString("connect_id", matchesAdapter.getItemId(position) + "");
	                  RLog.e("connection", "connect"+ matchesAdapter.getItemId(position));
	                  final BaseFragment newPostFragment = new Profile();
	                  newPostFragment.setArguments(bundle);
	                  communicator.startFragment(newPostFragment, "profile");
	                  // Resets the static index on Profile before the new fragment shows.
	                  Profile.CUR_INDEX =0;
	                  
	            }
	        });
		 
		 listview.getEmptyView().findViewById(R.id.empty_find_matches).setOnClickListener(this);
		
		return view;
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Loader<Cursor> loader = null;	
		switch(id) {
		case AppConstant.LOADER_MY_MATCHES:
			// Only the three columns the list uses are read, and status is matched as the string
			// "1".
			loader= new CursorLoader(getActivity(), DBConstant.MATCHED_PROFILE_URI,
				
					new String[]{"_id", "first_name", "last_name" },"status  = ? ", new String[]{"1"},
					
										
			 
					null);
			
		}
		
		return 	loader;	
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		RLog.e("added", "added count" + data.getCount());
		switch (loader.getId()) {
		case AppConstant.LOADER_MY_MATCHES: 
		
				// A server fetch starts on every delivered result, and the stored rows are shown
				// while it runs.
				getMyMatches();
					
					
			 // swapCursor does not close the previous cursor; the loader owns the cursors it
			 // delivers.
			 matchesAdapter.swapCursor(data);
			break;
		}
		
	}
	
	private void getMyMatches(){
	
		communicator.toggleCircularIndicator(true);
		APIManager api = new APIManager(getActivity(), new APIManager.APIResponse() {
			
			@Override
			public void onError(Response error) {
				communicator.toggleCircularIndicator(false);
				
			}
			
			@Override
			public void onCompleted(Response res) {
				communicator.toggleCircularIndicator(false);
				count++;
									
			}
		}, APIManager.GET_MY_MATCHES);
		api.execute();
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()){
		case AppConstant.LOADER_MY_MATCHES:
			// Drops the adapter's cursor so the list stops reading the data the loader is
			// releasing.
			matchesAdapter.changeCursor(null);
			break;
		}
		
		
		
	}
	
	@Override
	public void onResume() {
		communicator.setTitle(R.string.m_my_matches);
		communicator.toggleEditBtn(false);
		
		// Opening the list clears the stored match count to 0 and has the activity refresh its
		// display of it.
		LoginUtil.setMatchCount(getActivity(), 0);
		communicator.setMatchCount();
		
		
		initLoader(AppConstant.LOADER_MY_MATCHES, this);
		super.onResume();
	}
	
	
	@Override
	public void onStop() {
		destoryLoader(AppConstant.LOADER_MY_MATCHES);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		
		communicator.startFragment(new FindMatches(), "");
		
	}
	
	public class MyMatchesList extends CursorAdapter {

		public MyMatchesList(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			// Relies on the ViewHolder that newView attached as the tag.
			ViewHolder holder = (ViewHolder) view.getTag();
			
			holder.name.setText(Util.getString(cur,"first_name"));
			
			// Each row's photo is looked up by the row's _id.
			updateFbImages(holder.profIcon, "1", Util.getString(cur,"_id"));

		}

		@Override
		public View newView(Context context, Cursor cur, ViewGroup arg2) {
			
			// newView runs only when the list creates a row view, not for recycled views, so the
			// UnBlockUser service starts once per new row view.
			final  Intent unBock = new Intent(getActivity(), UnBlockUser.class);
			  getActivity().startService(unBock);
			View view = LayoutInflater.from(context).inflate(R.layout.my_matches_list, null);
			ViewHolder holder = new ViewHolder();
			holder.profIcon = (ImageView) view.findViewById(R.id.mymatch_image);
			holder.name = (TextView) view.findViewById(R.id.mymatch_name);
			
			view.setTag(holder);

			return view;

		}

		/**
		 * Caches the row's views so bindView does not repeat the findViewById lookups.
		 */
		private class ViewHolder {

			ImageView profIcon;
			TextView name;

		}
	}
	
}
