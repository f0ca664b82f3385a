/*
 * Shows the user's photo albums in a list so one can be picked for a profile image. The view
 * starts with an empty adapter and requests the albums in onViewCreated; the callback fills the
 * adapter or reports that none exist. Clicking a row opens FBProfileImages through the host's
 * Communicator, passing on the incoming image_id and the chosen album id.
 */
package com.velrera.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrera.fbservice.FBResponse;
import com.velrera.fbservice.FBService;
import com.velrera.smoothprogressbar.CircularProgressBar;
import com.velrera.startup.R;
import com.velrera.util.BaseFragment;
import com.velrera.util.FBFragment;
import com.velrera.util.RLog;
import com.velrera.vo.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumList extends FBFragment {

	
	private AlbumListAdapter albumListAdapter;
	private Communicator communicator;
	private ListView listView;

	public AlbumList() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.album_list, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement Communicator, or this cast throws.
		communicator = (Communicator) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		communicator.setToggleButtonTitle(getResources().getString(
				R.string.nav_back));
		communicator.setTitle(R.string.edit_profile);
		super.onResume();
	}

	@Override
	public void onSave() {
		popBackStack();
	}
	
	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment must be created with arguments holding image_id; the value is captured here
		// and forwarded to the images screen unchanged.
		final int itemId = getArguments().getInt("image_id");
		listView = (ListView) view.findViewById(R.id.album_list);
		// The empty view is shown until rows arrive, and getAlbums reuses it to show the failure
		// text.
		addEmptyView(listView);
		List<Album> temps = new ArrayList<Album>();
		albumListAdapter = new AlbumListAdapter(getActivity(), temps);
		listView.setAdapter(albumListAdapter);
		getAlbums();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("image_id", itemId);
				BaseFragment fragment = new FBProfileImages();
				Album album = albumListAdapter.getItem(position);
				Log.e("album id", "album id " + album.id);
				bundle.putString("album_id", album.id);
				fragment.setArguments(bundle);
				communicator.startFragment(fragment, "images");
			}
		});
	}
	
	private void getAlbums() {
		FBService fbService = new FBService();
		// The callback gets a List of Album on success and null on failure.
		fbService.getAlbumList(getActivity(), 0, new FBResponse() {

			@Override
			public void onComplete(Object response) {
				if (response != null) {
					List<Album> albumList = (List<Album>) response;
					RLog.e("Album list " + albumList.size());
					// An empty result shows a message and leaves this screen; addAll below then
					// adds nothing.
					if (albumList.size() == 0) {
						showMessage("No album available!. Please go to facebook and set your profile picutre.");
						popBackStack();
					}
					albumListAdapter.addAll(albumList);
				} else {
					// The empty view set up in onViewCreated must contain loading_text and
					// Circular_ProgressBar; its spinner is hidden and its text replaced.
					View view = listView.getEmptyView();
					((TextView)view.findViewById(R.id.loading_text)).setText("No album available!. Please go to facebook and set your album's.");
					((CircularProgressBar) view
							.findViewById(R.id.Circular_ProgressBar))
							.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Keeps the same list the superclass was given, so items added with addAll are also seen by
	 * getItem and getCount here.
	 */
	public class AlbumListAdapter extends ArrayAdapter<Album> {

		private Context context;
		private List<Album> album;

		public AlbumListAdapter(Context context, List<Album> resources) {
			super(context, R.layout.album_row, resources);
			this.context = context;
			album = resources;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when there is no recycled view, storing its TextView in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflator = LayoutInflater.from(context);
				viewHolder = new ViewHolder();
				convertView = inflator.inflate(
						R.layout.album_row, null, false);
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.album_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemName.setText(album.get(position).name);
			viewHolder.itemName.setTextColor(Color.WHITE);
			return convertView;
		}

		@Override
		public Album getItem(int position) {
			return album.get(position);
		}

		@Override
		public int getCount() {
			return album.size();
		}

		private class ViewHolder {
			TextView itemName;
		}
	}
}
