/*
 * Shows potential matches one profile at a time inside a child container, reading candidate ids
 * from the local profile table through a CursorLoader. When the table is empty on the first load,
 * it fetches the user's Facebook friends, joins their ids into a comma-separated string and sends
 * them to the matches API. The count field tells that first empty load apart from later empty
 * ones. Later empty loads show a one-time alert that leads to a Facebook share invitation.
 * Facebook UI lifecycle calls are forwarded to a UiLifecycleHelper created in onCreateView.
 */
package com.velrera.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrera.constant.AppConstant;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.exception.Response;
import com.velrera.fbservice.FBService;
import com.velrera.parser.ProfileParser;
import com.velrera.service.APIManager;
import com.velrera.startup.R;
import com.velrera.util.BaseFragment;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.UserLikes;
import com.facebook.Request;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.List;

public class FindMatches extends FBFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private Communicator communicator;
	private Cursor cursor;
	private int downX;
	private int upX;
	List<UserLikes> friendsList;

	int windowwidth;

	int screenCenter;

	int x_cord, y_cord;

	/**
	 * Number of matches API calls that have completed. onLoadFinished treats zero as "no fetch
	 * yet" and nonzero as "fetch done, still no rows".
	 */
	int count;

	int requestsStarted;

	private UiLifecycleHelper uiHelper;

	private FrameLayout frameLayout;
	private ImageView pictureLayout;

	private int position = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement Communicator, or this cast throws ClassCastException on
		// attach.
		communicator = (Communicator) activity;
		communicator.setTitle(R.string.m_find_matches);
		communicator.toggleEditBtn(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_matches, container, false);
		// Creates the UiLifecycleHelper that onResume, onPause, onDestroy and onSaveInstanceState
		// use, so it must run before any of them.
		fbonCreate(savedInstanceState);
		frameLayout = (FrameLayout) view
				.findViewById(R.id.find_matches_container);
		// Resetting here means a recreated view looks up friends again if the table is still
		// empty.
		count = 0;
		return view;
	}

	@Override
	public void onResume() {

		// initLoader reuses a live loader with this id, but onStop destroys it, so each return to
		// the screen runs a fresh query.
		initLoader();
		fbonResume();
		communicator.setTitle(R.string.m_find_matches);
		communicator.setMatchCount();
		super.onResume();
	}

	@Override
	public void onStop() {
		destoryLoader();
		super.onStop();
	}

	/**
	 * call Api to get the potential matches for the given friend ids
	 * 
	 * @param fbids
	 */
	private void getPotentialMatchs(String fbids) {
		// The indicator switched on below is switched off in both the error and the completion
		// callbacks.
		requestsStarted++;
		communicator.toggleCircularIndicator(true);
		APIManager apiManager = new APIManager(getActivity(),
				new APIManager.APIResponse() {

					@Override
					public void onError(Response response) {

						// isAdded() guards getActivity(), which is null after detach. The alert
						// also appears on error when the database still holds no matches.
						if (isAdded()) {
							DBAdapter adapter = new DBAdapter(getActivity());
							if (adapter.getNoOfmatches() == 0) {
								showAlert();
							}
						}
						// The indicator is hidden even when the fragment is detached.
						communicator.toggleCircularIndicator(false);

					}

					@Override
					public void onCompleted(Response response) {
						// Incremented before the attachment check, so a completion counts even
						// after detach, and later empty loads take the alert branch instead of
						// fetching again.
						count++;
						if (isAdded()) {
							DBAdapter adapter = new DBAdapter(getActivity());
							if (adapter.getNoOfmatches() == 0) {
								showAlert();
							}
						}
						communicator.toggleCircularIndicator(false);
					}
				}, APIManager.GET_NEW_MATCHES);

		apiManager.execute(fbids);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Selects every profile row except the logged-in user's own id and rows whose status is
		// "1".
		if (id == AppConstant.LOADER_P_MATCHES) {
			return new CursorLoader(getActivity(),
					DBConstant.PROFILE_URI,
					new String[] {"_id", "status"},
					"_id != ? AND status != ? ",// selection
					new String[] {
							LoginUtil.getFacebookAccountId(getActivity()), "1" },// selection
																					// argument
					null);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (loader.getId() == AppConstant.LOADER_P_MATCHES) {
			RLog.e("dbcount", "find count" + data.getCount());

			// There are three cases. No completed fetch and no rows starts the friend lookup, or
			// shows the offline text. A completed fetch and no rows shows the alert once. Any rows
			// show the first profile. Example: count 0 with 0 rows fetches, then count 1 with 0
			// rows alerts.
			if ((count == 0) && data.getCount() == 0) {

				if (!Util.isOnline(getActivity())) {
					TextView noFindMatches = (TextView) getView().findViewById(
							R.id.no_find_matches);
					noFindMatches.setText(getString(R.string.NO_Internet));
					noFindMatches.setVisibility(View.VISIBLE);
				} else {
					FBService fbService = new FBService();
					fbService.getUserFriends(getActivity(), this,
							new Request.Callback() {

								@Override
								public void onCompleted(
										com.facebook.Response response) {
									RLog.e("frie", "responsexxxxxxxxxxxxxxxxx"
											+ response.getRawResponse());

									try {
										friendsList = new ProfileParser()
												.parseUserFriendsList(response
														.getRawResponse());

										for (UserLikes friend : friendsList) {
											RLog.e("friends list", "friendslist"
													+ friend.id);
										}

										StringBuffer ids = new StringBuffer();
										for (UserLikes friend : friendsList) {
											ids.append(friend.id);
											ids.append(",");
										}

										// Drops the trailing comma, so "a,b," becomes "a,b". An
										// empty friend list makes the end index -1, so substring
										// throws and the catch requests matches with an empty id
										// string.
										String fbids = ids.substring(0,
												ids.length() - 1);
										RLog.e("friends fbids", "idsssssssss"
												+ fbids);
										getPotentialMatchs(fbids);
									} catch (Exception ex) {
										getPotentialMatchs("");
										ex.printStackTrace();
									}

								}
							});
					RLog.e("count fin ", "onload" + data.getCount());

				}

			} else if (count != 0 && data.getCount() == 0) {
				// isAlert stays true until OK is pressed, so repeated empty loads do not stack
				// alerts from this branch.
				if (!isAlert) {
					frameLayout.removeAllViews();
					showAlert();
				}
			}

			else {

				RLog.e("count fin ", "" + data.getCount());
				// Puts the cursor on its first row so setFirstImage reads that row's _id.
				data.moveToFirst();
				cursor = data;
				setFirstImage(cursor);
			}
		}
	}

	private boolean isAlert = false;

	/**
	 * The dialog is non-cancelable, so the user must press OK. OK clears the match container and
	 * reveals the no-matches text and an invite button wired to shareFb.
	 */
	private void showAlert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		isAlert = true;
		alert.setCancelable(false);
		TextView myMsg = new TextView(getActivity());
		myMsg.setText(getResources().getString(R.string.app_name));
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myMsg.setTextSize(20);
		myMsg.setTextColor(Color.WHITE);
		alert.setCustomTitle(myMsg);
		alert.setMessage(getResources().getString(R.string.find_match_alert));
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isAdded()) {
					isAlert = false;
					frameLayout.removeAllViews();
					TextView noFindMatches = (TextView) getView().findViewById(
							R.id.no_find_matches);
					Button inviteFriends = (Button) getView().findViewById(
							R.id.invite_friends);
					noFindMatches.setVisibility(View.VISIBLE);
					inviteFriends.setVisibility(View.VISIBLE);

					inviteFriends.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shareFb();

						}
					});
				}
			}
		});

		alert.show();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void initLoader() {
		getLoaderManager().initLoader(AppConstant.LOADER_P_MATCHES, null, this);
	}

	private void destoryLoader() {
		getLoaderManager().destroyLoader(AppConstant.LOADER_P_MATCHES);
	}

	/**
	 * show the profile of the first matched user
	 * 
	 */
	private void setFirstImage(Cursor cursor) {
		if (!cursor.isClosed()) {
			String fbid = Util.getString(cursor, "_id");
			setFragment(fbid);
		} else {
			// A closed cursor has no row to read, so the last child back-stack entry is popped
			// instead.
			getChildFragmentManager().popBackStack();
		}
	}

	private void setFragment(String fbId) {
		BaseFragment baseFragment = new Profile();
		Bundle bundle = new Bundle();
		bundle.putString("facebook_id", fbId);
		baseFragment.setArguments(bundle);
		addFragment(baseFragment, "Profile");
	}

	/**
	 * Replace the content of the matches container with a fragment
	 * 
	 * @param basfragment
	 *            Fragment to be loaded
	 * @param tag
	 *            tag of the fragment
	 */
	private void addFragment(BaseFragment basfragment, String tag) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// replace keeps at most one profile in the container. commitAllowingStateLoss lets this
		// run from loader callbacks after state is saved, and the change may then be lost on
		// restore.
		transaction.replace(R.id.find_matches_container, basfragment, tag);
		transaction.commitAllowingStateLoss();
	}

	protected void fbonCreate(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
	}

	protected void fbonResume() {
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		fbonPause();
		super.onPause();
	}

	public void fbonPause() {
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		fbonDestroy();
		super.onDestroy();
	}

	public void fbonDestroy() {
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	private void shareFb() {

		RLog.e("clicked ", "clicked");
		String title = "Bliss";
		String message = "Hey, Try Bliss App for finding  your partner!";

		// If the Facebook app is installed, a share dialog is presented. Otherwise alertMessage
		// shows a message whose OK button calls Util.openFacebookApp.
		if (Util.isFacebookInstalled(getActivity())) {

			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					getActivity())
					.setName("" + title)
					.setDescription("" + message)
					.setLink("www.app-site.example").build();
			// Registers the presented call with uiHelper so the dialog result can be matched in
			// the forwarded lifecycle callbacks.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			alertMessage();
		}
	}

	private void alertMessage() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		TextView myMsg = new TextView(getActivity());
		myMsg.setText(getResources().getString(R.string.app_name));
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myMsg.setTextSize(20);
		myMsg.setTextColor(Color.WHITE);
		alert.setCustomTitle(myMsg);
		alert.setMessage(getResources().getString(
				R.string.facebook_not_connected));

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isAdded()) {
					Util.openFacebookApp(getActivity());
				}
			}
		});
		alert.show();
	}
}
