/*
 * One page of the introduction, and on its last page the Facebook login that drives sign-up.
 * setView picks the carousel image from the index argument and shows the login button only on
 * index 3. call reacts to session changes: it asks again when permissions were declined and
 * otherwise fetches the profile. getProfile parses hometown, education and work from the raw Graph
 * response on a background thread, getUserAlbum checks the birthday and collects up to three album
 * photo ids, and completeLogin hands everything to CompleteLoginActivity through
 * UserObject.userBio and intent extras. The progress dialog created in getProfile is reused by
 * each later step and dismissed at each exit.
 */
package com.velrera.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrera.fbservice.FBResponse;
import com.velrera.fbservice.FBService;
import com.velrera.parser.ProfileParser;
import com.velrera.profile.ProfileContianer;
import com.velrera.service.APIManager;
import com.velrera.util.CustomDialog;
import com.velrera.util.FBFragment;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.velrera.util.Util;
import com.velrera.vo.Album;
import com.velrera.vo.EducationHistory;
import com.velrera.vo.HomeTown;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserObject;
import com.velrera.vo.WorkHistory;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WalkThroughContent extends FBFragment implements StartupConstant {

	/**
	 * Created in getProfile; getUserAlbum, completeLogin and registerUser call methods on it, so
	 * they can only run after getProfile.
	 */
	private CustomDialog progress;
	/**
	 * Filled on the background thread and sent as an extra. It stays null when parsing yields no
	 * list or throws before assignment, which the next screen treats as free-text entry. workList
	 * works the same way.
	 */
	private ArrayList<String> eduList;
	private ArrayList<String> workList;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.walk_through, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		setView(bundle,view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void setView(Bundle bundle,View view) {
		int resId = R.drawable.carousal1;
		int visi = View.GONE;
		// Missing arguments default to page 0; an index outside 0 to 3 keeps carousal1 with the
		// login button and notice hidden.
		int index = 0;
		if(bundle != null){			
			index = bundle.getInt(BUNDLE_WALK_THROUGH_INDEX);
		}
		final ImageView imageView = (ImageView)view.findViewById(R.id.walk_through_content);	
		LoginButton fbButton = (LoginButton)view.findViewById(R.id.authButton);
		switch (index) {
		case 0:
			resId = R.drawable.carousal1;
			break;
		case 1:
			resId = R.drawable.carousal2;
			break;
		case 2:
			resId = R.drawable.carousal3;
			break;
		case 3:
			resId = R.drawable.carousal4;
			visi = View.VISIBLE;
			// Only the last page ties the login button to this fragment and requests the
			// FBService.PERMISSION read permissions.
			fbButton.setFragment(this);
			fbButton.setReadPermissions(Arrays.asList(FBService.PERMISSION));
			break;
		default:
			break;
		}
		TextView wontPost = (TextView)getView().findViewById(R.id.wont_post);
		wontPost.setVisibility(visi);
		imageView.setImageResource(resId);
		fbButton.setVisibility(visi);
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		
		super.call(session, state, exception);
		LoginButton fbButton = (LoginButton)getView().findViewById(R.id.authButton);
		// The visibility check makes pages with a hidden button ignore session changes, so only
		// the login page starts the profile fetch.
		if(session.isOpened() && fbButton.getVisibility() == View.VISIBLE){
			List<String> DECLINED = Session.getActiveSession().getDeclinedPermissions();
			List<String> REQUESTED = 
				    new ArrayList<String>(Arrays.asList(FBService.PERMISSION));
			// Any declined permission brings up the prompt; with none declined, profile loading
			// starts.
			if(DECLINED.size() != 0)
				showAler(session, REQUESTED, this);
			else
				getProfile();			
		}else if(session.isClosed()){
		}
	}

	private void showAler(final Session session, final List<String> rEQUESTED, final WalkThroughContent walk) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				TextView myMsg = new TextView(getActivity());
				myMsg.setText(getResources().getString(R.string.app_name));
				myMsg.setGravity(Gravity.CENTER);
				myMsg.setTextSize(20);
				myMsg.setTextColor(Color.WHITE);
				alert.setCustomTitle(myMsg);
				alert.setMessage(getResources().getString(R.string.permission_aler));
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-requests the whole FBService.PERMISSION list, not only the declined
						// entries.
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(walk, rEQUESTED);
					    session.requestNewReadPermissions(newPermissionsRequest);
					}
				});			
				alert.show();	
	}

	private void getProfile() {
		progress = new CustomDialog(getActivity());
		progress.show();
		// The dialog cannot be cancelled, so the user cannot dismiss it while the chain of
		// requests is running.
		progress.setCancelable(false);
		progress.setMessage(R.string.fb_me_dialog);
		FBService fbService = new FBService();
		fbService.getUserProfile(getActivity(),this, new Request.GraphUserCallback() {
			
			@Override
			public void onCompleted(final GraphUser user, final Response response) {
				// On a Graph error the dialog closes but the session stays open, unlike the later
				// failures, which call exitFBLogin.
				if(response.getError() == null){
					RLog.e("API response for user"
			        + response.getRawResponse());	
					new AsyncTask<Void, Void, Boolean>() {
						
						private UserBio userBio;

						@Override
						protected Boolean doInBackground(final Void... params) {
							boolean isSucc = false;
							// Only an exception from getUSerBio or the bio formatting leaves
							// isSucc false. The three parse blocks catch their own exceptions, so
							// a missing section just leaves that field unset or that list null.
							try {
								userBio = Util.getUSerBio(user);
								try {
									HomeTown hTowns = new ProfileParser()
									.parseHomeTown(response
											.getRawResponse());
									if(!TextUtils.isEmpty(hTowns.name)){
										userBio.homeTown = hTowns.name;
									}	
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The bio's education field is reset to empty; the parsed entries
								// go to eduList and are chosen on the next screen.
								userBio.educationHistory = "";
								try {
									RLog.e("ed try","ed history");
									List<EducationHistory> eHistories = new ProfileParser()
											.parseEducationHistories(response
													.getRawResponse());
									if(eHistories != null){
										eduList = new ArrayList<String>();
									for(EducationHistory eHistory : eHistories){
										String eduStr = eHistory.school;
										if(!TextUtils.isEmpty(eHistory.year)){
											// For example, school "Central High" with year "2008"
											// becomes "Central High (2008)"; without a year only
											// the school name is kept.
											eduStr = eduStr+" ("+eHistory.year+")";
										}
										eduList.add(eduStr);
									}
									}
								} catch (NullPointerException e) {
									e.printStackTrace();

								} catch (Exception e) {
									e.printStackTrace();
								}
								userBio.workHistory = "";
								try {
									List<WorkHistory> works = new ProfileParser()
											.parseWorkHistories(response
													.getRawResponse());
									if(works != null){
										workList = new ArrayList<String>();
									for(WorkHistory wHistory : works){		
										// Start dates are read as yyyy-MM, and a start date that
										// parses equal to "0000-00" adds no year. For example,
										// position "Engineer", employer "Mill", location "Pune"
										// and start "2012-05" give "Engineer,Mill,Pune (2012)".
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
										String workStr = "";
										if (!TextUtils.isEmpty(wHistory.position)) {
											workStr = workStr + (wHistory.position + ",");
										}
										workStr = workStr	+ (wHistory.employer);
										if (!TextUtils.isEmpty(wHistory.location)) {
											workStr = workStr+ (","+ wHistory.location);
										}
										if (!TextUtils	.isEmpty(wHistory.start_date)
											&& sdf.parse(wHistory.start_date).compareTo(sdf.parse("0000-00")) != 0){
											Calendar cal = Calendar
													.getInstance();
											cal.setTime(sdf.parse(wHistory.start_date));
											workStr = workStr+ " ("
											+ cal.get(Calendar.YEAR)+ ")";
										}
										workList.add(workStr);
									}					
									}
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The full name is formatted into the prof_aboute_me string, and
								// any existing bio text is appended after it; a null bio adds
								// nothing.
								userBio.bio = String.format(getString(R.string.prof_aboute_me), userBio.firstName+" "+userBio.lastName)+(userBio.bio == null ? "" : userBio.bio);
								isSucc = true;
							} catch (Exception e) {	
								e.printStackTrace();
							}
							return isSucc;
						}
						
						@Override
						protected void onPostExecute(final Boolean result) {
						    // Runs on the main thread. On success it moves on to the album step
						    // with the dialog still showing; on failure it ends the login.
						    if(result){
						    	getUserAlbum(userBio);
						    }else{
								showMessage(getString(R.string.fb_login_error));
								progress.dismiss();
						    	exitFBLogin();
						    }
						}
					}.execute();    
				}else{
					showMessage(getString(R.string.fb_login_error));
					progress.dismiss(); 
				}
			}
		}); 
	}
	
	/**
	 * Ends the login attempt by closing the active session, clearing its token and finishing the
	 * host activity.
	 */
	private void exitFBLogin(){
		Session.getActiveSession().closeAndClearTokenInformation();
		getActivity().finish();
	}

	private void getUserAlbum(final UserBio userInfo) {
		Resources res = getResources();
		Log.e("on fetching","on fectching"+userInfo.emailId);
		// A birthday that fails validation ends the login, while a missing email is allowed and
		// carries on as an empty string.
		if(!isVaidData(userInfo)){
			progress.dismiss();
			showMessage(res.getString(R.string.valid_email_dob));
			exitFBLogin();
		}else{
		progress.setMessage(R.string.fb_profile_dialog);
		FBService fbService = new FBService();
		fbService.getAlbums(getActivity(), 0, new FBResponse() {		
			@Override
			public void onComplete(Object object) {
				// A non-null result is cast to a list of albums; a null result skips photos but
				// still completes login.
				if(object != null){
				List<Album> albumList = (List<Album>) object;
				Log.e("on fetching","on fectching"+albumList.size());
				if(albumList != null){
					// Photo ids from the first three albums become the primary, secondary and
					// third profile pictures in that order; with fewer albums the remaining ones
					// stay unset.
					for (int i=0; i < albumList.size(); i++) {
			            if (i == 0) {
			            	userInfo.primaryProf = albumList.get(0).photoId;                      	  
			            } else if (i == 1) {
			            	userInfo.secondary = albumList.get(1).photoId;
			            } else if (i == 2) {
			            	userInfo.thirdProfile = albumList.get(2).photoId;
			            	break; 
			            }
			        }	
					completeLogin(userInfo);	
				}
			}else{
				completeLogin(userInfo);
			}
			}
		});
		}
		
	}
	
	/**
	 * The bio goes through the static UserObject.userBio rather than an extra. The extra keys must
	 * match the ones CompleteLoginActivity.onCreate reads. The host finishes before the next
	 * screen starts.
	 */
	protected void completeLogin(UserBio userInfo) {
		progress.dismiss();
		Intent i = new Intent(getActivity(), CompleteLoginActivity.class);
		UserObject.userBio = userInfo;
		i.putExtra("emaiLid", userInfo.emailId);
		i.putExtra("userage", userInfo.age);
		i.putExtra("work", workList);
		i.putExtra("edu", eduList);
		getActivity().finish();
		startActivity(i);
	}
	
	/**
	 * A blank email becomes "" so that the next screen shows an editable field. The birthday must
	 * match Util.PATTERNSLASH and is then rewritten in place by Util.toISO with Util.YYDDMM and
	 * "MM/dd/yyyy"; anything else returns false.
	 */
	private boolean isVaidData(UserBio user) {
		boolean isValids = true;
		if (TextUtils.isEmpty(user.emailId)){
			user.emailId="";
		}
		if (!TextUtils.isEmpty(user.birthday)
                && user.birthday.matches(Util.PATTERNSLASH)) {
			user.birthday = Util.toISO(user.birthday, Util.YYDDMM, "MM/dd/yyyy");
		} else {
			isValids = false;
		}
		return isValids;
	}
	
	/**
	 * Registers straight from this fragment: an error shows the message and calls exitFBLogin, and
	 * success goes to loginCompleted.
	 */
	private void registerUser(final UserBio userBio) {
		progress.setMessage(R.string.fb_register_dialog);
		APIManager apiManager = new APIManager(getActivity(),
				new APIManager.APIResponse() {
					
					@Override
					public void onError(final com.velrera.exception.Response response) {
						progress.dismiss();
						showMessage(response.message);
						exitFBLogin();
					}

					@Override
					public void onCompleted(final com.velrera.exception.Response response) {
						progress.dismiss();
						loginCompleted();
					}
				}, APIManager.REGISTER_USRE);
		apiManager.execute(userBio);
	}
	
	/**
	 * Takes the same steps as CompleteLoginActivity.loginCompleted: it calls Util.setAlaram with
	 * false, records the logged-in status, finishes the host and opens the profile container.
	 */
	private void loginCompleted() {
		Context context = getActivity();
		Util.setAlaram(context, false);
		LoginUtil.setLoggedInStatus(context);
		getActivity().finish();
		Intent i = new Intent(getActivity(), ProfileContianer.class);
		startActivity(i);
	}
}
