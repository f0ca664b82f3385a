/*
 * Lists liked Facebook pages from the local database through one CursorLoader whose source depends
 * on whose profile is shown. For the logged-in user's own id, it reads the user likes table and
 * fetches page data for page 1 through a Facebook request batch. It also uploads the stored liked
 * pages as interests on a background thread at each resume. For another user, it clears the
 * interest table, reads it, and asks the API for shared interests, but only if the user has likes
 * of their own. When nothing is found, the list's empty view shows a message.
 */
package com.velrera.profile;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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
import android.widget.AdapterView;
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
import com.velrera.util.BaseFragment;
import com.velrera.util.EndlessScrollListener;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.InterestContainer;
import com.velrera.vo.LikeCore;
import com.velrera.vo.PageData;
import com.velrera.vo.UserLikeData;
import com.facebook.RequestBatch;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Interests extends FBFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,EndlessScrollListener.LoadMoreListener {

	private Communicator communicator;

	private ListView listView;

	private LikesAdapter adapter;

	DBAdapter dbAdapter;

	private EndlessScrollListener endlessListener;

	private String fbId;
	
	/**
	 * Completed Facebook batches. While this is zero, every load of the user's own likes starts
	 * another page-1 fetch.
	 */
	private int count;
	
	/**
	 * Completed shared-interest API calls. While this is zero, each load for another user repeats
	 * the request.
	 */
	private int dbcount;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		communicator = (Communicator) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list_view, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		// The "facebook_id" argument decides the own-profile versus other-profile branch in every
		// later step.
		fbId = getArguments().getString("facebook_id");
		dbAdapter = new DBAdapter(getActivity());
		count=0;
		dbcount=0;
		listView = (ListView) view.findViewById(R.id.bliss_list);
		addEmptyView(listView);
		adapter = new LikesAdapter(view.getContext(), null, false);
		listView.setAdapter(adapter);
		endlessListener=new EndlessScrollListener(this);
		listView.setOnScrollListener(endlessListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundles = new Bundle();
				// CursorAdapter.getItemId returns the row's _id column, the page id that
				// InterestWebView appends to the Facebook URL.
				bundles.putString("interest_id",
						String.valueOf(adapter
								.getItemId(position)));
				BaseFragment fragment = new InterestWebView();
				fragment.setArguments(bundles);
				communicator.startFragment(fragment, "interest");
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		if (id == AppConstant.LOADER_LIKES) {
			if (TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
				return new CursorLoader(getActivity(),
						DBConstant.USER_LIKES_URI, null, null, null, null);
			}else{
				// The interest table is cleared each time the loader is created for another user's
				// profile, before its cursor is built.
				dbAdapter.deleteInterest();
				return new CursorLoader(getActivity(), DBConstant.INTEREST_LIKES_URI, null, null, null, null);
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (loader.getId() == AppConstant.LOADER_LIKES) {

			// The cursor is swapped in first so stored rows show while any fetch below runs.
			adapter.swapCursor(data);
			if (TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
				if (count==0) {
					getFbLikes(1);
				}	
			}else{
				if (dbcount ==0) {
					
					// If the user has no likes of their own, no request is made and the
					// no-shared-interest message shows at once.
					if (dbAdapter.getCountUserLike()!=0) {
						likeInterests(fbId);
					}else{
						setEmptyView(this.getResources().getString(R.string.no_common_interest));
					}
				}
			}
			
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == AppConstant.LOADER_LIKES) {
			adapter.changeCursor(null);
		}
	}

	/**
	 * call facebook api to get users likes
	 * 
	 * @param pageNumber
	 */
	private void getFbLikes(int pageNumber) {
		try {
			List<LikeCore> like = dbAdapter.getAllLikeData(pageNumber);
			FBService fbService = new FBService();
			RLog.e("call back", "callback getfblikr");
			fbService.getUserLikePages(like, getActivity(), this,
					new RequestBatch.Callback() {

						@Override
						public void onBatchCompleted(RequestBatch batch) {

							// endlessListener is completed even after detach. View work is guarded
							// by isAdded() and posted to the UI thread with runOnUiThread.
							endlessListener.onComplete();
							if (isAdded()) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										RLog.e("call back",
												"callback in interest");
										// An empty user likes table after the batch means no likes
										// were found, so the empty view reports no interests.
										if (dbAdapter.getCountUserLike() == 0) {
											setEmptyView(Interests.this.getResources()
														.getString(
																R.string.no_interest));

										}
									}
								});
							}
							// count rises even when detached, which stops later loads from
							// fetching again.
							count++;

						}
					});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * initialze cursor loader to load data from db
	 */
	private void initLoader() {
		getLoaderManager().initLoader(AppConstant.LOADER_LIKES, null, this);
	}

	/**
	 * destroy the cursor loader
	 */
	private void destroyLoader() {
		getLoaderManager().destroyLoader(AppConstant.LOADER_LIKES);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The loader is created here and destroyed in onDestroyView, so each new view runs a fresh
		// query.
		initLoader();
		if (TextUtils.equals(fbId, LoginUtil.getFacebookAccountId(getActivity()))) {
			addUserInterests();
		}
		communicator.toggleCircularIndicator(false);
		super.onResume();
	}

	/**
	 * Upload the user's liked pages as interests on a background thread
	 */
	private void addUserInterests() {
		final InterestContainer interests = new InterestContainer();
		interests.fbId = LoginUtil.getFacebookAccountId(getActivity());

		// The database read and the upload run on a new thread, off the UI thread.
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Service service = new ServiceImpl(getActivity());
				try {
					List<PageData> pDList = dbAdapter.getInterestLike();
					if (pDList.size() != 0) {
						List<UserLikeData> likes = new ArrayList<UserLikeData>();
						// Each stored page becomes one UserLikeData carrying the page id, the page
						// link and the logged-in user's id.
						for (PageData pData : pDList) {
							UserLikeData userEvents = new UserLikeData();
							userEvents.eventId=pData.id;
							userEvents.url=pData.pageLink;
							userEvents.fbId = interests.fbId;
							likes.add(userEvents);
						}
						interests.userInterest = likes;
					}
					RLog.e("Response", "added interest "+interests.userInterest.size());
					service.addUserLikedInterest(interests);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		newThread.start();
	}

	@Override
	public void onDestroyView() {
		destroyLoader();
		super.onDestroyView();
	}

	private class LikesAdapter extends CursorAdapter {

		private LayoutInflater inflator;

		private String iconUrl;

		public LikesAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			setView(context);
		}

		private void setView(Context context) {
			inflator = LayoutInflater.from(context);
			iconUrl = context.getResources().getString(R.string.page_icon_url);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The holder attached in newView spares a findViewById call on each bind.
			ViewHolder viewHolder = (ViewHolder) view.getTag();

			viewHolder.likesCount.setText(Util.getString(cursor,
					"likes"));
			viewHolder.name.setText(Util.getString(cursor,
					"name"));
			// iconUrl is a format string. The row's _id fills its placeholder, and Picasso loads
			// the image into the row asynchronously.
			Picasso.with(context)
					.load(String
							.format(iconUrl, Util.getString(cursor, "_id")))
					.into(viewHolder.pageIcon);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View convertView = inflator.inflate(R.layout.like_row, null, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.pageIcon = (ImageView) convertView
					.findViewById(R.id.page_icn);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.profile_name);
			viewHolder.likesCount = (TextView) convertView
					.findViewById(R.id.prof_like_count);
			convertView.setTag(viewHolder);
			return convertView;
		}

		private class ViewHolder {
			ImageView pageIcon;
			TextView name;
			TextView likesCount;
		}
	}

	@Override
	public void onLoad() {

		int currentChildcount=listView.getCount();
		int currentPage=(currentChildcount/AppConstant.LIKES_PAGE_SIZE);
		int leftOver=currentChildcount%AppConstant.LIKES_PAGE_SIZE;
		RLog.e(" current child count"+currentChildcount+" current page "+currentPage);
	}

	/**
	 * Request the interests shared with the given user
	 * 
	 * @param requestedFbId
	 */
	protected void likeInterests(final String requestedFbId) {
		APIManager apiManager = new APIManager(getActivity(),
				new APIManager.APIResponse() {

					@Override
					public void onError(Response response) {

					}

					@Override
					public void onCompleted(Response response) {
						dbcount++;
						RLog.e("Method Calling", "event res"+response.toString());
						// The result is applied only if requestedFbId still equals fbId and the
						// fragment is attached, since getResources needs an attached fragment.
						if ((TextUtils.equals(requestedFbId, fbId))
								&& isAdded()) {
							if (dbAdapter.getCountCommonInterest()==0) {
								String appName = getResources().getString(R.string.app_name);
								setEmptyView(getResources().getString(R.string.no_common_interest));
							}
						}
					}
				}, APIManager.LIKE_INTEREST);
		apiManager.execute(requestedFbId);
	}
	
	private void setEmptyView(String text){
		// Uses whatever empty view the list was given in addEmptyView. With none set, nothing
		// changes. Otherwise it hides the spinner and replaces the loading text.
		View view = listView.getEmptyView();
		if(view!=null){
			CircularProgressBar cicular=(CircularProgressBar) view.findViewById(R.id.Circular_ProgressBar);
			TextView txtnoevents=(TextView) view.findViewById(R.id.loading_text);
			txtnoevents.setText(text);
			txtnoevents.setTextColor(getResources().getColor(R.color.app_bg));
			cicular.setVisibility(View.GONE);
		}
	}
}
