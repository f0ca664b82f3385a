/*
 * Shows a grid of photos from one Facebook album, whose id arrives as "album_id", so the user can
 * pick one for the slot given by "image_id". getAlbums fetches the photo list through FBService
 * and adds it to FBProfileImageAdapter. The adapter loads each thumbnail with AQuery from a URL
 * built from a string resource, the photo id and the active session's access token. Tapping a
 * photo stores its id for the primary, secondary or third slot in the local database and pops the
 * back stack to "album_list". The host's toggle button reads "back" here, and onSave only pops
 * this screen.
 */
package com.velrera.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velrera.db.DBAdapter;
import com.velrera.fbservice.FBResponse;
import com.velrera.fbservice.FBService;
import com.velrera.smoothprogressbar.CircularProgressBar;
import com.velrera.startup.R;
import com.velrera.util.FBFragment;
import com.velrera.util.RLog;
import com.velrera.vo.Album;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class FBProfileImages extends FBFragment {

    /** Instance to fragment communicator */
    private Communicator communicator;
	private GridView gridview;
	private FBProfileImageAdapter imageAdapter;
	private String albumId;

	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fb_profile_images, container, false);

	}

	@Override
	public void onAttach(Activity activity) {

		// The host must implement Communicator; the field is set before super.onAttach, so it
		// exists before any later lifecycle call.
		this.communicator = (Communicator) activity;
		super.onAttach(activity);

	}

	@Override
	public void onResume() {

		// The host's save button is relabelled nav_back, matching onSave, which only pops the back
		// stack.
		communicator.setToggleButtonTitle(getResources().getString(
                R.string.nav_back));
		communicator.setTitle(R.string.edit_profile);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		Bundle bundle = getArguments();
		// image_id is expected to be one of the three EditProfile photo view ids; any other value
		// leaves imgOrder null when a photo is chosen.
		final int itemId = bundle.getInt("image_id");
		albumId = bundle.getString("album_id");
		final DBAdapter dbAdapter = new DBAdapter(getActivity());

		Log.e("album id", "album id " + albumId);
		gridview = (GridView) view.findViewById(R.id.gridview);
		addEmptyView(gridview);
		List<Album> temps = new ArrayList<Album>();
		// The adapter wraps temps as its backing list, and its albums field is the same list, so
		// addAll later grows what getCount and getItem read.
		imageAdapter = new FBProfileImageAdapter(view.getContext(), 1, temps);
		gridview.setAdapter(imageAdapter);

		getAlbums();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
				String phtId = imageAdapter.getItem(position).photoId;
				String imgOrder = null;

				if (itemId == R.id.edit_prof_main_img) {
					imgOrder = "primary";
				}
				if (itemId == R.id.prof_sec_img) {
					imgOrder = "secondary";
				}
				if (itemId == R.id.prof_thi_img) {
					imgOrder = "third";
				}
				RLog.e("Choose the following image " + phtId);

				// The chosen photo id is stored locally under "primary", "secondary" or "third",
				// according to the slot that opened the picker.
				dbAdapter.updateUserProfilePic(imgOrder, phtId);

				// Pops the back stack to the "album_list" entry, the tag EditProfile used when it
				// opened AlbumList.
				popBackStack("album_list");

			}
		});
	}

	// album service
	private void getAlbums() {

		FBService fbService = new FBService();
		fbService.getPhotosList(albumId, new FBResponse() {

			@Override
			public void onComplete(Object object) {

				// A non-null result is cast to List<Album>; a null result leaves the grid empty
				// and shows the message in its empty view with the spinner hidden.
				if (object != null) {
					List<Album> albumList = (List<Album>) object;
					RLog.e("Album list " + albumList.size());
					Log.e("album id", "album size " + albumList.size());
					// An empty list shows the message and pops the back stack.
					if (albumList.size() == 0) {
                        showMessage("No image available!. Please go to facebook and set your profile picutre.");
						popBackStack();
					}
					imageAdapter.addAll(albumList);

				} else {
					View view = gridview.getEmptyView();
                    TextView textView = (TextView) view
							.findViewById(R.id.loading_text);
                    textView.setText("No image available!. Please go to facebook and set your profile picutre.");
					CircularProgressBar circularProgressBar = (CircularProgressBar) view
							.findViewById(R.id.Circular_ProgressBar);
					circularProgressBar.setVisibility(View.GONE);

				}

			}

		}, 0);

	}

	@Override
	public void onSave() {

		popBackStack();

	}

	public class FBProfileImageAdapter extends ArrayAdapter<Album> {

		private Context context;
		private List<com.velrera.vo.Album> albums;
		private AQuery aq;
		private String baseUrl;

		public FBProfileImageAdapter(Context context, int resource,
				List<com.velrera.vo.Album> objects) {

			super(context, resource, objects);
			this.context = context;
			albums = objects;
			// baseUrl is the page_icon_album format string with the access token appended; an
			// active Facebook session is required when the adapter is built.
			baseUrl = getResources().getString(R.string.page_icon_album) + "&access_token="
					+ Session.getActiveSession().getAccessToken();
			aq = new AQuery(context);
		}

		@Override
		public int getCount() {

			return albums.size();

		}

		@Override
		public Album getItem(int position) {

			return albums.get(position);

		}

		@Override
		public long getItemId(int position) {

			// Every item id is 0; the click handler uses the position, not this id.
			return 0;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageview;
			// New cells are 100x100 px, centre-cropped ImageViews with 8 px padding; recycled
			// cells are reused as they are.
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageview = new ImageView(context);
				imageview.setLayoutParams(new AbsListView.LayoutParams(100, 100));
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageview.setPadding(8, 8, 8, 8);

			} else {
				imageview = (ImageView) convertView;
			}

			// String.format fills the photo id into baseUrl's placeholder, giving one thumbnail
			// URL per item.
			String url = String.format(baseUrl, getItem(position).photoId);
			RLog.e("Image url " + url);
			Bitmap placeholder = aq
					.getCachedImage(R.drawable.com_facebook_profile_picture_blank_square);
			aq.id(imageview).image(url, true, true);
			// During fast scrolling, shouldDelay lets AQuery show the cached blank-square
			// placeholder; otherwise the URL loads with memory and file caching, with the same
			// drawable as fallback.
			if (aq.shouldDelay(position, convertView, parent, url)) {
				aq.id(imageview).image(placeholder);
			} else {
				aq.id(imageview).image(url, true, true, 0,
						R.drawable.com_facebook_profile_picture_blank_square);
			}

			return imageview;
		}

	}

}
