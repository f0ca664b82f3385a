/*
 * Shows the signed-in user's stored profile photos as swipeable pages with a dot indicator.
 * onPostCreate queries the profile content provider for the row whose _id is the user's Facebook
 * account id. It collects the non-empty photo ids from three columns in order and hands that list
 * to ImageAdapter, which builds one ImageView per id and loads its URL through Picasso. The close
 * button finishes the activity.
 */
package com.velrera.profile;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrera.db.DBConstant;
import com.velrera.startup.R;
import com.velrera.util.BaseActivity;
import com.velrera.util.LoginUtil;
import com.velrera.util.Util;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity used to view multiple photos
 * 
 */
public class ProfileImageView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_image_view);

	}

	/**
	 * Wiring is done here rather than in onCreate, so it runs after the layout has been set and
	 * the looked-up views exist.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final View close_galary = findViewById(R.id.close_galary);
		close_galary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CirclePageIndicator circle = (CirclePageIndicator) findViewById(R.id.indicator);
		ImageAdapter adpm = new ImageAdapter(this, getProfileList());
		ViewPager viewPager = (ViewPager) findViewById(R.id.prof_img_pager);
		viewPager.setAdapter(adpm);
		// Puts 25 px between pages, and turning clipping off lets neighbouring pages draw outside
		// the pager's bounds.
		viewPager.setPageMargin(25);
		viewPager.setClipChildren(false);
		circle.setViewPager(viewPager);

	}

	/**
	 * Collects ids in column order (primary, second, third) and skips null or empty values, so
	 * each matching row adds 0 to 3 ids; e.g. primary "a", second "", third "c" gives [a, c]. An
	 * empty list gives a count of 0, so the pager shows no pages.
	 */
	private List<String> getProfileList() {
		Cursor c = getContentResolver()
				.query(DBConstant.PROFILE_URI,
						new String[] { "primary_photo",
								"second",
								"third" },
						"_id = ? ",
						new String[] { LoginUtil
								.getFacebookAccountId(getApplicationContext()) },
						null);
		List<String> idsList = new ArrayList<String>();
		while (c.moveToNext()) {
			add(idsList,
					Util.getString(c, "primary_photo"));
			add(idsList,
					Util.getString(c, "second"));
			add(idsList,
					Util.getString(c, "third"));
		}
		c.close();
		return idsList;

	}

	private void add(List<String> idsList, String id) {
		if (!TextUtils.isEmpty(id)) {
			idsList.add(id);
		}

	}

	public class ImageAdapter extends PagerAdapter {

		private Context context;
		private List<String> ids;

		ImageAdapter(Context context, List<String> ids) {
			this.context = context;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		/**
		 * Fills the URL template from getLargeFBImageUrl with the id, then appends the new view's
		 * height and width as query parameters. The view is added at index 0 and returned as the
		 * page key that isViewFromObject compares against.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			String url = String.format(getLargeFBImageUrl(), ids.get(position))
					+ "&height=" + imageView.getHeight() + "&width="
					+ imageView.getWidth();
			Picasso.with(context).load(url).into(imageView);
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		/**
		 * Removes the same ImageView that instantiateItem returned as this page's key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
