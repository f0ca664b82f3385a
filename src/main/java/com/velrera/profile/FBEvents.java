/*
 * Lists upcoming Facebook events for the user whose id arrives as the "facebook_id" argument. For
 * the logged-in user these are their own events; for any other user they are events in common. A
 * loader queries EVENTS_URI or COMMON_EVENTS_URI for rows whose start_time is today or later,
 * sorted by start_time, and feeds EventsAdapter. The first load result starts a fetch, from
 * Facebook for own events or through APIManager for common ones. The count and datacount counters
 * record that a fetch has completed, after which an empty result shows a "no events" message
 * instead. Every non-empty own-events result is also uploaded on a background thread.
 */
package com.velrera.profile;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.exception.Response;
import com.velrera.fbservice.FBService;
import com.velrera.service.APIManager;
import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.smoothprogressbar.CircularProgressBar;
import com.velrera.startup.R;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.EventContainer;
import com.velrera.vo.EventData;
import com.facebook.Request;

import java.util.ArrayList;
import java.util.List;

public class FBEvents extends FBFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

    /** Instance to fragment communicator */
    private Communicator communicator;
	/**
	 * Completed Facebook fetches; while it is zero, every own-events load result starts
	 * getFbEvents again.
	 */
	private int count;
	/**
	 * Completed common-events requests, incremented in commonEvents' completion callback; while it
	 * is zero, a load result may start another request.
	 */
	private int datacount;
	private EventsAdapter eventsAdapter;
	private ListView listView;
	private String fbId;
    private DBAdapter dbAdapter;
	/**
	 * Set to true when the loader is created and to false when a Facebook fetch completes.
	 */
	boolean event;
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_view, container, false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		dbAdapter = new DBAdapter(getActivity());
        // Common events left from a previously viewed user are deleted before the loader runs.
        dbAdapter.deleteCommonEvents();
        count = 0;
		datacount=0;
		// The adapter starts without a cursor; onLoadFinished swaps the loader's cursor in.
		eventsAdapter = new EventsAdapter(view.getContext(), null,
				Integer.MIN_VALUE);
		// A "facebook_id" argument is required; calling getString on missing arguments would throw
		// NullPointerException.
		fbId = getArguments().getString("facebook_id");
		RLog.e("bundle", " bundle fb  in Events "+fbId);
		listView = (ListView) view.findViewById(R.id.bliss_list);
		// The empty view installed here is what setEmptyView later changes, hiding its progress
		// bar and replacing its text.
		addEmptyView(listView);
		listView.setAdapter(eventsAdapter);

	}

	@Override
	public void onResume() {
		
		initLoader();
		super.onResume();

	}

	/**
	 * Starts the events loader
	 */
	private void initLoader() {

		getLoaderManager().initLoader(AppConstant.LOADER_EVENTS, null, this);

	}

	/**
	 * To add user liked events
	 * @param cursor User events cursor
	 */
	private void addUserEvents(Cursor cursor) {

		// Only column 0, the event id, is read from each row; the URL is the Facebook web address
		// with that id appended, and every entry carries the logged-in user's id.
		if (cursor.getCount() != 0) {
			final EventContainer eventInterest = new EventContainer();
			eventInterest.fbId = LoginUtil
					.getFacebookAccountId(getActivity());
			List<EventData> interest = new ArrayList<EventData>();
			// The adapter moves the cursor while binding, so it is rewound to before the first
			// row and every row is visited. The rows are read here, on the main thread where the
			// adapter binds, so the two never move the cursor at the same time.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				EventData userEvents = new EventData();
				userEvents.eventId = cursor.getString(0);
				userEvents.url = "http://www.facebook.com/"
						+ userEvents.eventId;
				userEvents.fbId = eventInterest.fbId;
				interest.add(userEvents);

			}
			eventInterest.userEvents = interest;
			// The upload runs on its own thread to keep the network call off the main thread;
			// exceptions are only printed, and each non-empty load result starts another thread.
			Thread newThread = new Thread(new Runnable() {
				public void run() {

					Service service = new ServiceImpl(getActivity());
					try {
						RLog.e("Response", "added events"
								+ eventInterest.userEvents.size());

						service.addUserLikedEvents(eventInterest);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			newThread.start();
		}
	}

	@Override
	public void onStop() {

		// Destroying the loader here means onResume reruns the query and onLoadFinished, which can
		// upload the events again.
		destoryLoader();
		super.onStop();

	}

	/**
	 * Destroys the events loader
	 */
	private void destoryLoader() {

		getLoaderManager().destroyLoader(AppConstant.LOADER_EVENTS);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader loader = null;
		event = true;
		if (id == AppConstant.LOADER_EVENTS) {
			String currentDate = Util.getCurrentDate();
			// The current date is bound as a parameter inside Date(?), so only events starting on
			// or after it match.
			String selection = "start_time" + " >= "
					+ "Date(?)";

			// The user's own id reads the personal events table; any other id reads the common
			// events table.
			if (TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
				loader = new CursorLoader(getActivity(), DBConstant.EVENTS_URI,
						null, selection,
						new String[] { currentDate },
						"start_time");
			} else {
				loader = new CursorLoader(getActivity(),
						DBConstant.COMMON_EVENTS_URI, null, selection,
						new String[] { currentDate },
						"start_time");
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == AppConstant.LOADER_EVENTS) {
            eventsAdapter.swapCursor(cursor);
            if (TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
                // The first result starts a Facebook fetch whatever the cursor holds; after a
                // fetch has completed, an empty cursor shows no_events.
                if (count == 0) {
                    getFbEvents();
                    RLog.e("fbevents", "fbevents");
                } else if (cursor.getCount() == 0) {
                    setEmptyView(getResources().getString(R.string.no_events));

                }
            } else {
                if (datacount == 0) {
                    // For another user, the common-events request runs only if the local events
                    // table is non-empty; otherwise no_common_events is shown without a request.
                    if (dbAdapter.getEvents().size() == 0) {
                        setEmptyView(getResources().getString(
                                R.string.no_common_events));
                    } else {
                        commonEvents(fbId);
                    }
                } else if (cursor.getCount() == 0) {
                    setEmptyView(getResources().getString(
                            R.string.no_common_events));
                }
            }

        }
        // The upload runs on every non-empty own-events result, including the first one before the
        // Facebook fetch completes.
        if (cursor.getCount() != 0 &&
                TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
            addUserEvents(cursor);
        }

	}

	/**
	 * To get events in common with the given user
	 * @param userFbId User's facebook id
	 */
	private void commonEvents(String userFbId) {
		// onError does nothing, so datacount stays zero and the next load result can start the
		// request again.
		APIManager apiManager = new APIManager(getActivity(), new APIManager.APIResponse() {

			@Override
			public void onError(Response response) {
			}

			@Override
			public void onCompleted(Response response) {

				datacount = datacount + 1;
				if (isAdded()) {
					// Once the request completes, an empty common-events table replaces the
					// spinner with the no_common_events message.
					if (dbAdapter.getCountCommonEvents() == 0) {
						setEmptyView(getResources().getString(
								R.string.no_common_events));
					}
				}

			}

		}, APIManager.GET_EVENTS);
		apiManager.execute(userFbId);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (loader.getId() == AppConstant.LOADER_EVENTS) {
			// changeCursor(null) detaches the adapter and closes the cursor it held, so the list
			// shows nothing until the next load.
			eventsAdapter.changeCursor(null);
		}

	}

	/**
	 * Binds the name, location and day_of_month columns into like_row rows, each showing a
	 * calendar icon.
	 */
	private class EventsAdapter extends CursorAdapter {

		public EventsAdapter(Context context, Cursor c, int flags) {

			super(context, c, flags);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The tag holds the ViewHolder created in newView, so views are not looked up again on
			// each bind.
			ViewHolder viewHolder = (ViewHolder) view.getTag();

			viewHolder.name.setText(Util.getString(cursor, "name"));
			viewHolder.location.setText(Util.getString(cursor,
					"location"));
			viewHolder.date.setText(Util.getString(cursor,
					"day_of_month"));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View convertView = LayoutInflater.from(context).inflate(
                    R.layout.like_row, null, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.profile_name);
			viewHolder.location = (TextView) convertView
					.findViewById(R.id.prof_like_count);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.event_date);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.page_icn);
			// The icon is set only when a row is created, because every row shows the same
			// calendar image.
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setImageResource(R.drawable.calendar_icon);
			convertView.setTag(viewHolder);

			return convertView;
		}

		private class ViewHolder {
			TextView name, location, date;
		}

	}

	/**
	 * To get user events
	 */
	private void getFbEvents() {

		FBService fbService = new FBService();
		// The local id stays null for the logged-in user; getFbEvents is called only in the
		// own-user branch, so null is what gets passed here.
		String fbId = null;
		RLog.e("fbevents", "fbevents fun");
		if(!LoginUtil.getFacebookAccountId(getActivity()).equals(this.fbId)){
			fbId = this.fbId;
			RLog.e("fbevents", "fbevents"+this.fbId);
		}
		fbService.getUserEvents(getActivity(), this, new Request.Callback() {

			@Override
			public void onCompleted(com.facebook.Response response) {

				// The isAdded check skips the update when the fragment was detached before the
				// Facebook response arrived.
				if (isAdded()) {
					event = false;
					RLog.e("fbevents", "fbevents complete"
							+ dbAdapter.getCountEvents());

					count = count + 1;
					// The empty-view check is posted to the UI thread because it changes views.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							if (dbAdapter.getCountEvents() == 0) {
								RLog.e("fbevents", "fbevents complete");
								setEmptyView(getResources().getString(
										R.string.no_events));

							}

						}
					});

				}
			}

		}, fbId);

	}

	/**
	 * Shows a no-data message in the list's empty view
	 */

	private void setEmptyView(String text) {
		// Does nothing when the list has no empty view; otherwise it hides the spinner and shows
		// the text in the app_bg colour.
		View view = listView.getEmptyView();
		if (view != null) {
			CircularProgressBar cicular = (CircularProgressBar) view
					.findViewById(R.id.Circular_ProgressBar);
			TextView txtnoevents = (TextView) view
					.findViewById(R.id.loading_text);
			txtnoevents.setText(text);
			txtnoevents.setTextColor(getResources().getColor(R.color.app_bg));
			cicular.setVisibility(View.GONE);

		}
	}

}
