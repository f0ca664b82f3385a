/*
 * Wraps Facebook Graph API calls for the signed-in user: profile, albums and photos, page likes,
 * events and friends. Most public methods take the active Session, build a Request for a Graph
 * path and execute it asynchronously. Some first open the session with login UI and continue only
 * if opening reports no exception. Album and photo responses are parsed from raw JSON in an
 * AsyncTask background step and handed to an FBResponse in onPostExecute. Likes and events are
 * parsed and written to the local database through DBAdapter. The album and like methods use the
 * active session without opening it, so the caller must have opened it beforehand.
 */
package com.velrera.fbservice;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.velrera.db.DBAdapter;
import com.velrera.parser.BaseParser;
import com.velrera.parser.ProfileParser;
import com.velrera.util.RLog;
import com.velrera.vo.Album;
import com.velrera.vo.Event;
import com.velrera.vo.LikeCore;
import com.velrera.vo.PageData;
import com.velrera.vo.UserLikes;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBService {

    private static final String TAG = "facebook";
    /**
     * Number of photos asked for in one page, sent as the limit parameter of the photo requests.
     */
    private static final int PAGE_SIZE = 40;
    /**
     * Exact, case-sensitive name that getAlbumId looks for when getAlbums picks the album whose
     * photos it loads.
     */
    private static final String PROFILE_ALBUM_NAME = "Profile Pictures";

    /**
     * Read permission names, including user_photos, user_likes, user_events and user_friends,
     * which the album, like, event and friend requests below rely on.
     */
    public static String[] PERMISSION = new String[]{"user_photos", "email", "user_events",
            "public_profile", "user_about_me", "user_friends", "user_interests", "user_likes",
            "user_hometown", "user_education_history", "user_work_history", "user_birthday"};

    @SuppressWarnings("unused")
    private Activity activity;
    int i = 0;
    int s = 0;
    List<Album> albums = new ArrayList<>();

    public FBService() {
    }

    /*
     * Constructor with param
     */
    public FBService(Activity activity) {
        this.activity = activity;
    }

    public FBService(Context context, Fragment fragment) {
    }

    /*
     * Get user account information from Facebook
     */
    public void getUserProfile(final Context context, final Fragment fragment,
                               final Request.GraphUserCallback graphUserCallback) {
        // A session that is not open is opened with login UI allowed. The me request runs only if
        // opening reports no exception; otherwise graphUserCallback is never called.
        Session session = Session.getActiveSession();
        if (!session.isOpened()) {
            Session.openActiveSession(context, fragment, true, new Session.StatusCallback() { // Call back after Session is Opened
                @Override
                public void call(Session session,
                                 SessionState state, Exception exception) {
                    RLog.e(TAG, "Session opened ");
                    if (exception == null) {
                        // The callback's own session argument is used here, since that is the
                        // session the open call just reported on.
                        executeMeRequest(session, graphUserCallback);
                    }
                }

            });
        } else {
            RLog.e(TAG, "Session already opened ");

            executeMeRequest(session, graphUserCallback);
        }
    }

    /**
     * Builds a me request whose fields parameter limits the returned profile to the listed fields,
     * and runs it asynchronously; graphUserCallback receives the resulting user.
     */
    private void executeMeRequest(Session session,
                                  Request.GraphUserCallback graphUserCallback) {
        Request request = Request.newMeRequest(session, graphUserCallback);
        // The request's existing parameter bundle is extended and set back, so any entries already
        // in it stay alongside fields.
        Bundle param = request.getParameters();
        param.putString("fields",
                "id,name,birthday,email,bio,about,first_name,last_name,middle_name,gender,education,hometown,work");
        request.setParameters(param);
        request.executeAsync(); // Execute the request asynchronously
    }

    /**
     * Loads one page of the user's albums starting at offset. callback receives an Album list
     * holding id and name, or null if the response cannot be parsed. The active session is used as
     * is and is not opened here.
     */
    public void getAlbumList(final Context context, int offset, final FBResponse graphUserCallback) {
        final Session session = Session.getActiveSession();
        String graphPath = "me/albums";
        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(final Response response) {
                RLog.e("Album response " + response.getRawResponse());
                // Parsing runs in doInBackground, off the UI thread; onPostExecute then delivers
                // the result on the UI thread.
                new AsyncTask<Void, Void, List<Album>>() {
                    protected java.util.List<Album> doInBackground(Void... voids) {
                        List<Album> albumList = null;
                        try {
                            // Any exception from parsing, including a missing data array, is
                            // caught here and leaves albumList null.
                            albumList = getAlbumidsWithName(response.getRawResponse());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return albumList;
                    }

                    ;

                    protected void onPostExecute(java.util.List<Album> output) {
                        // Both branches hand output on, so the caller must handle a null list as
                        // well as a possibly empty one.
                        if (output != null) {
                            graphUserCallback.onComplete(output);
                        } else {
                            Log.e("on fetching", "on fectching getalbum");
                            graphUserCallback.onComplete(null);
                        }

                    }
                }.execute();
            }
        };

        Request request = Request.newGraphPathRequest(session, graphPath, callback);
        // Graph offset paging: offset 25 skips the first 25 albums. No limit is sent, so the page
        // size is left to the Graph API.
        request.getParameters().putString("offset", String.valueOf(offset));
        request.executeAsync();
    }

    /**
     * Turns each entry of the data array into an Album with id and name. optString yields an empty
     * string for a missing key, so every entry is kept; for example,
     * [{"id":"1","name":"A"},{"id":"2"}] gives two Albums, the second with name "". A missing data
     * array throws JSONException.
     */
    private List<Album> getAlbumidsWithName(String response) throws Exception {

        JSONObject obj = new JSONObject(response);
        JSONArray dataArray = obj.getJSONArray("data");
        List<Album> albumIds = new ArrayList<>();
        int size = dataArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject dataJson = dataArray.getJSONObject(i);
            String albumName = dataJson.optString("name");
            if (albumName != null) {

                Album album = new Album();
                album.id = dataJson.optString("id");
                album.name = dataJson.optString("name");
                albumIds.add(album);
            }

        }
        return albumIds;
    }

    /**
     * Requests one page of photos from albumId, sent as the offset and limit parameters, for
     * example offset 80 gives offset=80 and limit=40. Each result has id set to albumId and
     * photoId set to the photo's id.
     */
    public void getPhotosList(final String albumId, final FBResponse callback, int offset) {
        Bundle param = new Bundle();
        final Session session = Session.getActiveSession();

        Log.e("album id", "album response " + albumId);
        param.putString("offset", String.valueOf(offset));
        param.putString("limit", String.valueOf(PAGE_SIZE));
        // The Graph path is /<albumId>/photos, so albumId must be a Graph album id, such as one
        // returned by getAlbumList.
        Request request = new Request(session, "/" + albumId + "/photos", param, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                new AsyncTask<String, Void, List<Album>>() {
                    @Override
                    protected java.util.List<Album> doInBackground(String... resp) {
                        List<Album> output = null;
                        // resp[0] is the raw response text passed to execute below.
                        String response = resp[0];
                        RLog.e("Album response ", "Album response photos " + response);
                        Log.e("album id", "album response " + response);
                        try {
                            output = parseAlbumresposne(response, albumId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return output;
                    }

                    protected void onPostExecute(java.util.List<Album> output) {

                        if (output != null) {
                            callback.onComplete(output);
                        } else {
                            // A parse failure reaches the caller as null.
                            callback.onComplete(null);
                        }

                    }
                }.execute(response.getRawResponse());
            }
        });
        request.executeAsync();

    }


    /**
     * Finds the Profile Pictures album in me/albums and then loads its first PAGE_SIZE photos
     * through getPhotos. callback gets the photo list, or null if no album has that name or the
     * albums response cannot be parsed.
     */
    public void getAlbums(final Context context, int offset, final FBResponse graphUserCallback) {
        final Session session = Session.getActiveSession();
        String graphPath = "me/albums";
        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(final Response response) {
                RLog.e("Album response " + response.getRawResponse());
                Log.e("Album response ", "Album response " + response.getRawResponse());
                new AsyncTask<Void, Void, String>() {
                    protected String doInBackground(Void... params) {
                        String id = null;
                        try {
                            id = getAlbumId(response.getRawResponse());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return id;
                    }

                    ;

                    protected void onPostExecute(String output) {
                        if (output != null) {
                            // The second request is chained from the UI thread with offset 0,
                            // which is the first page of 40 photos, reusing the session captured
                            // above.
                            getPhotos(output, session, graphUserCallback, 0);
                        } else {
                            Log.e("on fetching", "on fectching getalbum");
                            graphUserCallback.onComplete(null);
                        }

                    }
                }.execute();
            }
        };
        Request request = Request.newGraphPathRequest(session, graphPath, callback);
        request.executeAsync();
    }

    /**
     * callback receives the photos, or null when the response cannot be parsed.
     */
    private void getPhotos(final String albumId, final Session session, final FBResponse callback, int offset) {
        Bundle param = new Bundle();

        param.putString("offset", String.valueOf(offset));
        param.putString("limit", String.valueOf(PAGE_SIZE));
        // Same request shape as getPhotosList, but it uses the session passed in by getAlbums
        // instead of reading it again.
        Request request = new Request(session, "/" + albumId + "/photos", param, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                new AsyncTask<String, Void, List<Album>>() {
                    @Override
                    protected java.util.List<Album> doInBackground(String... resp) {
                        List<Album> output = null;
                        String response = resp[0];
                        RLog.e("Album response " + response);
                        Log.e("Album response ", "Album response " + response);
                        try {
                            output = parseAlbumresposne(response, albumId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return output;
                    }

                    protected void onPostExecute(List<Album> output) {

                        if (output != null) {
                            callback.onComplete(output);
                        } else {
                            callback.onComplete(null);
                        }

                    }
                }.execute(response.getRawResponse());
            }
        });
        request.executeAsync();

    }

    /**
     * Fetches every page in likes in one batch, first opening the session with login UI if needed.
     * An empty list sends nothing, and callback is then never invoked; so is the case where
     * opening the session fails.
     */
    public void getPageLikes(final List<LikeCore> likes, final Context context, final Fragment fragment, final RequestBatch.Callback callback) {
        if (likes.size() != 0) {
            final Session session = Session.getActiveSession();
            if (!session.isOpened()) {
                Session.openActiveSession(context, fragment, true, new Session.StatusCallback() {

                    @Override
                    public void call(Session session,
                                     SessionState state, Exception exception) {
                        RLog.e(TAG, "Session opened ");

                        if (exception == null) {

                            getUserLikes(session, likes, context, fragment, callback);

                        }
                    }

                });
            } else {
                RLog.e(TAG, "Session already opened ");
                getUserLikes(session, likes, context, fragment, callback);

            }
        }

    }

    /**
     * Builds one GET /<pageId> request per entry and sends them all as a single batch. Each
     * request's own callback parses its page into PageData and stores it; callback is attached to
     * the batch as a whole, not to any single request.
     */
    private void getUserLikes(final Session session, final List<LikeCore> likes, final Context context, final Fragment fragment, RequestBatch.Callback callback) {
        List<Request> requests = new ArrayList<Request>(likes.size());
        // A single adapter is shared by every request callback in the batch.
        final DBAdapter dbAdapter = new DBAdapter(context);
        for (final LikeCore like : likes) {

            Request request = new Request(session, "/" + like.pageId, null, HttpMethod.GET, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    // Only error-free responses are parsed and stored. A failed page is logged
                    // with its Graph path and skipped without affecting the other requests.
                    if (response.getError() == null) {
                        try {
                            BaseParser<PageData> parser = new BaseParser<PageData>();
                            dbAdapter.insertLikesData(parser.parse(response.getRawResponse(), PageData.class));
                            RLog.e("call back", "callback in getuserlike");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        RLog.e("FB Error " + response.getError().getErrorMessage() + "Graph path" + response.getRequest().getGraphPath());
                    }

                }
            });

            requests.add(request);
        }
        RLog.e("Request size" + requests.size());
        RLog.e("like Interest", "Like" + requests.size());
        // Wrapping the requests in a RequestBatch lets the SDK send them together and report
        // completion once through callback.
        RequestBatch batchRequest = new RequestBatch(requests);
        batchRequest.addCallback(callback);
        Request.executeBatchAsync(batchRequest);
    }


    /**
     * Fetches /me/likes and keeps only the pages present both there and in likes. It then fetches
     * those pages through getUserLikes, whose batch completion reaches callback. If /me/likes
     * cannot be parsed, callback is invoked with a null batch.
     */
    public void getUserLikePages(final List<LikeCore> likes, final Context context, final Fragment fragment, final RequestBatch.Callback callback) {

        if (likes.size() > 0) {
            final Session session = Session.getActiveSession();
            List<Request> requests = new ArrayList<Request>();

            Bundle param = new Bundle();
            param.putString("fileds", "id");
            // newlike is filled inside the request callback and then passed to getUserLikes, so
            // its page requests are built only after /me/likes returns.
            final List<LikeCore> newlike = new ArrayList<>();

            Request request = new Request(session, "/me/likes/", param, HttpMethod.GET, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    RLog.e("call back", "callback in findusere");
                    ProfileParser parser = new ProfileParser();
                    try {
                        List<UserLikes> userlikes = parser.parseUserLikes(response.getRawResponse());

                        // Nested match: each user like whose id equals a pageId in likes yields a
                        // fresh LikeCore holding only pageId. A page listed twice in likes
                        // therefore yields two entries.
                        for (UserLikes uLike : userlikes) {
                            for (LikeCore pLike : likes) {
                                if (pLike.pageId.equals(uLike.id)) {
                                    LikeCore l = new LikeCore();
                                    l.pageId = uLike.id;
                                    newlike.add(l);
                                }
                            }
                        }

                        getUserLikes(session, newlike, context, fragment, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onBatchCompleted(null);
                    }
                    RLog.e("Likes raw response " + response.getRawResponse() + response.getRequest().getGraphPath() + ">>" + response.getRequest().getVersion());
                }
            });
            // Only the first page of /me/likes is examined, since no paging link is followed.
            requests.add(request);
            RequestBatch batchRequest = new RequestBatch(requests);
            // This batch has no callback of its own; callback is reached only from inside the
            // request callback above.
            Request.executeBatchAsync(batchRequest);
        }


    }

    /**
     * Runs the event fetch right away when the session is open, otherwise after opening it with
     * login UI; a failed open ends the call without invoking callback.
     */
    public void getUserEvents(final Context context, final Fragment fragment, final Request.Callback callback, final String userId) {
        final Session session = Session.getActiveSession();

        if (session.isOpened()) {
            getUserEvents(userId, context, session, callback);
        } else {
            Session.openActiveSession(context, fragment, true, new Session.StatusCallback() {

                @Override
                public void call(Session session,
                                 SessionState state, Exception exception) {
                    if (exception == null) {
                        getUserEvents(userId, context, session, callback);
                    }
                }

            });
        }


    }

    /**
     * Sends /me/likes alone in a batch. Its response is only logged; callback is attached to the
     * batch and receives it on completion without anything being parsed or stored.
     */
    public void findUserLikes(final List<LikeCore> likes, final Context context, final Fragment fragment, final RequestBatch.Callback callback) {

        if (likes.size() > 0) {
            final Session session = Session.getActiveSession();
            List<Request> requests = new ArrayList<Request>();

            Request request = new Request(session, "/me/likes/", null, HttpMethod.GET, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    RLog.e("Likes raw response " + response.getRawResponse() + response.getRequest().getGraphPath() + ">>" + response.getRequest().getVersion());
                }
            });
            requests.add(request);
            RequestBatch batchRequest = new RequestBatch(requests);
            batchRequest.addCallback(callback);
            Request.executeBatchAsync(batchRequest);
        }


    }

    /**
     * Fetches the current user's events, parses the data array into Event objects and stores them
     * with updateEventData.
     */
    private void getUserEvents(String userId, final Context context, final Session session, final Request.Callback callback) {
        if (!TextUtils.isEmpty(userId)) {
            String end_point = "/" + userId + "/events";
        }

        // Events are always fetched for the current user
        new Request(session, "/me/events", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(final Response response) {
                new AsyncTask<String, Void, Void>() {

                    @Override
                    protected Void doInBackground(String... strings) {
                        try {
                            RLog.e("Event data response " + response.getRawResponse());
                            JSONObject object = new JSONObject(response.getRawResponse());
                            BaseParser<Event> parser = new BaseParser<Event>();
                            // The data array is passed back to BaseParser as text for list parsing
                            // into Event objects.
                            List<Event> events = parser.parseList(object.getJSONArray("data").toString(), Event.class);

                            DBAdapter dbAdapter = new DBAdapter(context);
                            dbAdapter.updateEventData(events);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block, so callback runs even when parsing or
                        // storing failed. It is called from doInBackground, on the AsyncTask
                        // worker thread rather than the UI thread.
                        callback.onCompleted(response);
                        return null;
                    }
                }.execute(response.getRawResponse());

            }
        }).executeAsync();

    }


    public void getUserAlbum(Context context, final Fragment fragment, final RequestBatch.Callback callback) {
    }


    /**
     * Returns the id of the first entry named exactly Profile Pictures, scanning in response
     * order, or null when no entry matches.
     */
    private String getAlbumId(String response) throws Exception {

        JSONObject obj = new JSONObject(response);
        JSONArray dataArray = obj.getJSONArray("data");
        String albumId = null;
        int size = dataArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject dataJson = dataArray.getJSONObject(i);
            String albumName = dataJson.optString("name");
            if (albumName != null && albumName.equals(PROFILE_ALBUM_NAME)) {
                albumId = dataJson.optString("id");
                break;
            }

        }
        RLog.e("Album id " + albumId);
        return albumId;
    }

    /**
     * Returns an array parallel to the data array, where slot i holds entry i's id, or an empty
     * string when that entry has no id.
     */
    private String[] getAlbumIds(String response) throws Exception {

        JSONObject obj = new JSONObject(response);
        JSONArray dataArray = obj.getJSONArray("data");
        String[] albumIds = new String[dataArray.length()];
        int size = dataArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject dataJson = dataArray.getJSONObject(i);
            String albumName = dataJson.optString("name");
            if (albumName != null) {

                albumIds[i] = dataJson.optString("id");
            }

        }
        return albumIds;
    }

    /**
     * Builds one Album per photo in data, with id set to the album and photoId set to the photo.
     * For example, two photos in album 7 give (7, p1) and (7, p2). An empty data array gives an
     * empty list, not null.
     */
    private List<Album> parseAlbumresposne(String resposne, String albumId) throws Exception {
        JSONObject obj = new JSONObject(resposne);
        JSONArray dataArray = obj.getJSONArray("data");
        int size = dataArray.length();
        List<Album> albumList = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            JSONObject albumJson = dataArray.getJSONObject(i);
            Album album = new Album();
            album.id = albumId;
            album.photoId = albumJson.optString("id");
            albumList.add(album);
        }

        RLog.e("Album array size " + albumList.size());
        return albumList;
    }


    /**
     * Blocking variant: executeAndWait waits for the network reply, so callers must run it off the
     * main thread, where Android forbids network access. Parse errors propagate to the caller.
     */
    public List<UserLikes> getUserLikes() throws Exception {
        Bundle param = new Bundle();
        param.putString("fileds", "id,created_time");
        Request req = new Request(Session.getActiveSession(), "/me/likes/", param, HttpMethod.GET);
        Response response = req.executeAndWait();
        RLog.e(" user likes " + response.getRawResponse());

        ProfileParser parser = new ProfileParser();

        return parser.parseUserLikes(response.getRawResponse());
    }

    /**
     * Loads the friend list right away when the session is open, otherwise after opening it with
     * login UI; if opening fails, callback is never called.
     */
    public void getUserFriends(final Context context, final Fragment fragment, final Request.Callback callback) {
        final Session session = Session.getActiveSession();


        if (session.isOpened()) {
            getUserFriendsList(context, session, callback);
        } else {
            Session.openActiveSession(context, fragment, true, new Session.StatusCallback() {

                @Override
                public void call(Session session,
                                 SessionState state, Exception exception) {
                    if (exception == null) {
                        getUserFriendsList(context, session, callback);
                    }
                }

            });
        }


    }


    /**
     * Requests /me/friends and forwards the raw Response unchanged to callback, which has to do
     * its own parsing and error checks.
     */
    public void getUserFriendsList(final Context context, Session session, final Request.Callback callback) {
        new Request(session, "/me/friends", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                RLog.e("Response", "Response" + response.getRawResponse());
                callback.onCompleted(response);
            }
        }).executeAsync();
    }
}
