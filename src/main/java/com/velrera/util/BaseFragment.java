/*
 * Shared base for the app's fragments, providing toast and keyboard helpers, back-stack pops and
 * empty-view setup for lists and grids. Loaders start and stop through the fragment's
 * LoaderManager. Two profile actions send a block or a like to the server on a new thread while
 * deleting the profile locally at once. onSave, leftSwipe and rightSwipe are empty hooks for
 * subclasses.
 */
package com.velrera.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.velrera.db.DBConstant;
import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.startup.R;

public abstract class BaseFragment extends Fragment {

	protected void showMessage(final String message) {
		try {
			// getActivity() is null when the fragment is detached; the exception that follows is
			// caught, so no toast shows.
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void onSave() {
	}

	protected void popBackStack() {
		// Pops the top entry synchronously, so the fragment manager's state has already changed
		// when this returns.
		getFragmentManager().popBackStackImmediate();
	}

	protected void popBackStack(final String tag) {
		// POP_BACK_STACK_INCLUSIVE removes the entry named tag as well as every entry above it.
		getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	protected String getEditTextVal(final View view, final int id) {
		// The id must name an EditText inside view; a missing id causes a NullPointerException,
		// and a different view type causes a ClassCastException.
		final EditText editText = (EditText) view.findViewById(id);
		return editText.getText().toString();
	}

	protected void hideKeyboard() {
		try {
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the root view's window token; before onCreateView or after the view is
			// destroyed, getView() is null and the exception is caught.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to add empty view for {@link ListView}
	 * 
	 * @param listView
	 *            ListView on which you want to show ...empty view
	 */
	protected void addEmptyView(final ListView listView) {
		// The inflated view is added to the list's parent, which must be a ViewGroup, with
		// LinearLayout parameters that fill it. setEmptyView then makes the list show it only
		// while the adapter is empty.
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.empty_view, null);
		((ViewGroup) listView.getParent()).addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(view);
	}

	/**
	 * This method is used to add empty view for {@link GridView}
	 * 
	 * @param gridView
	 *            GridView on which you want to show ...empty view
	 */
	protected void addEmptyView(final GridView gridView) {
		// Same steps as the ListView version, applied to a grid.
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.empty_view, null);
		((ViewGroup) gridView.getParent()).addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		gridView.setEmptyView(view);
	}

	protected void addEmptyViewWithButton(final ListView listView) {
		// Same as addEmptyView for a list, but inflates the empty_view_with_button layout.
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.empty_view_with_button, null);
		((ViewGroup) listView.getParent()).addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(view);
	}

	/**
	 * This method is used to add empty view for {@link ViewPager}.
	 * 
	 * <p>
	 * <b>Note:</b>Currently this feature is not available
	 * </p>
	 * 
	 * @param pager
	 *            ViewPager on which you want to show ...empty view
	 */
	protected void addEmptyView(final ViewPager pager) {
	}

	protected void initLoader(final int loaderId,
			final LoaderManager.LoaderCallbacks<Cursor> callBack) {
		// The fragment's arguments bundle goes to the loader; if a loader with this id already
		// exists, it is reused instead of recreated.
		getLoaderManager().initLoader(loaderId, getArguments(), callBack);
	}

	protected void destoryLoader(final int loaderId) {
		getLoaderManager().destroyLoader(loaderId);
	}

	public void leftSwipe() {
	}

	public void rightSwipe() {
	}

	protected void disLikeProfile(final Context context, final String fbId) {

		// The server call runs on a plain thread, so the local deletes below do not wait for it,
		// and a failure there is only printed.
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Service service = new ServiceImpl(context);
				try {
					service.blockProfile(fbId);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
		newThread.start();
			ContentValues cv = new ContentValues();
			RLog.e("current Date", "currentdate" + Util.getCurrentDate());
			cv.put("status", "2");
			cv.put("time", Util.getCurrentDate());
			// Removes the profile by _id equal to fbId from both the profile and matched-profile
			// tables.
			context.getContentResolver().delete(DBConstant.PROFILE_URI,
					"_id = ? ", new String[] { fbId });
			context.getContentResolver().delete(DBConstant.MATCHED_PROFILE_URI,
					"_id = ? ", new String[] { fbId });

	}

	protected void addLikedProfiles(final Context context, final String fbId) {

		// Same pattern as disLikeProfile: the server call runs on a new thread while the local
		// profile row is removed right away; the matched table is left as is.
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Service service = new ServiceImpl(context);
				try {
					service.addUserLikedProile(fbId);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
		newThread.start();
		ContentValues cv = new ContentValues();
		cv.put("status", "1");

		context.getContentResolver().delete(DBConstant.PROFILE_URI,
				"_id = ? ", new String[] { fbId });

	}
}
