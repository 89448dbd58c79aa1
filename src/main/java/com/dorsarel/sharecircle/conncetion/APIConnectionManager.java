/*
 * Wraps each server endpoint the app uses in one static method that builds request parameters,
 * sends them through XCircleClient and turns the JSON reply into model objects for a
 * ConnectionHandler. Every method creates an anonymous JSONObjectAsyncHandle whose three callbacks
 * map the outcome: a parsed reply usually has a status field compared with SUCCESS and a payload
 * under body (CONTENT), a failed HTTP call reaches onFailure with its status code, and a transport
 * error reaches onException. Each path ends in handler.onFinish with OK and the parsed result, or
 * with ERROR and an Integer code, an Exception, an Errors built from body.error, a String, or
 * null. The class keeps no state of its own; what it touches outside the request is the session
 * token that signIn hands to XCircleApplication.saveCookie, the first-page item cache read and
 * written through XCircleApplication, and the brand rows synced into DBCache.
 */
package com.dorsarel.sharecircle.conncetion;

import android.util.Log;

import com.briralix.fleetadsdk.connection.http.JSONObjectAsyncHandle;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Address;
import com.dorsarel.sharecircle.model.AvatarImageVo;
import com.dorsarel.sharecircle.model.Brand;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Comment;
import com.dorsarel.sharecircle.model.ContactSetting;
import com.dorsarel.sharecircle.model.Errors;
import com.dorsarel.sharecircle.model.ExchangeMethod;
import com.dorsarel.sharecircle.model.ImageVo;
import com.dorsarel.sharecircle.model.Item;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.model.Messages;
import com.dorsarel.sharecircle.model.Profile;
import com.dorsarel.sharecircle.model.Quality;
import com.dorsarel.sharecircle.model.Setting;
import com.dorsarel.sharecircle.model.SimpleProfile;
import com.dorsarel.sharecircle.model.SimpleUser;
import com.dorsarel.sharecircle.model.Tag;
import com.dorsarel.sharecircle.model.TencentGeoCoderResult;
import com.dorsarel.sharecircle.model.VersionUpdate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds relative endpoint paths followed by one static request method per server call; every
 * method hands its path to an XCircleClient sender, and only geoDecode builds a full URL and uses
 * getAsyncWithFullURL.
 */
public class APIConnectionManager {

    /**
     * Compared as SUCCESS.equals(status), so the comparison itself can't throw on a null status; a
     * reply with no status field throws JSONException earlier, in getString, and the handler then
     * receives that exception with ERROR.
     */
    public static final String SUCCESS = "SUCCEED";
    /**
     * GET ,POST, DELETE METHOD URL
     */
    /**
     * 用户登录/注册的地址
     */
    public static final String SIGN_IN = "/account/login";

    /**
     * signOut requests this path with a GET through getAsyncWithToken, not with a POST.
     */
    public static final String SIGN_OUT = "/j_spring_security_logout";
    /**
     * Posted by shareCallback with itemId, content and provider form fields through postAsync.
     */
    public static final String SHARE_CALLBACK = "/share/callback";
    public static final int SUCCESS_CODE = 200;
    public static final String IMAGE_TYPE = "image/jpeg";
    /**
     * 上传和删除图片 POST 地址
     */
    public static final String UPLOAD_OR_DELETE_IMG_URL = "/image";
    /**
     * Read by getLatestVersion through getAsync, the sender without "WithToken" in its name, and
     * mapped to a VersionUpdate.
     */
    public static final String GET_LATEST_VERSION_URL = "/os/app/version";
    /**
     * GET categories list methed="categories"
     */
    public static final String GET_CATEGORY_URL = "/categories";
    /**
     * 获取街区的地址列表
     */
    public static final String GET_NEIGHBOR_URL = "/neighbors";
    /**
     * GET item list method="items"
     */
    public static final String GET_ITEM_URL = "/items";
    /**
     * GET item list method="items/:itemId"
     */
    public static final String GET_ITEM_DETAILS_URL = "/item/";
    /**
     * Posted by createItem; it has no trailing slash because no id follows, unlike
     * GET_ITEM_DETAILS_URL, which updateItem and deleteItemById extend with the item id.
     */
    public static final String CREATE_ITEM_URL = "/item";

    /**
     * 更新item状态的地址
     */
    public static final String UPDATE_ITEM_STATUS = "/item/{}/property/status/";

    /**
     * GET location list method="locations"
     */
    public static final String GET_LOCATION_URL = "/locations";
    /**
     * Read by getTagList through getAsync; the reply's body is the tag array itself, not an object
     * holding a list.
     */
    public static final String GET_TAG_URL = "/tags";
    /**
     * Read by getCollegeList with optional keyword plus offset and limit; results are parsed as
     * Circle objects.
     */
    public static final String GET_COLLEGE_URL = "/colleges";
    /**
     * Read by getCompanyList with keyword and a fixed limit of 200; results are parsed as Circle
     * objects.
     */
    public static final String GET_COMPANY_URL = "/companies";
    /**
     * GET brand list method="brands"
     */
    public static final String GET_BRAND_URL = "/brands";
    /**
     * 关注或者取消关注的地址
     */
    public static final String FOLLOW_OTHER = "/follower";
    /**
     * Ends in a slash so unfollowOther can append the user id directly: id 42 gives /follower/42,
     * sent as a DELETE.
     */
    public static final String UNFOLLOW_OTHER = "/follower/";

    /**
     * Same path as DELETE_DEVICE_TOKEN; saveDeviceToken POSTs form fields here while
     * deleteDeviceToken sends a DELETE, so only the HTTP method tells the two apart.
     */
    public static final String SAVE_DEVICE_TOKEN = "/user/deviceToken";
    /**
     * deleteDeviceToken extends this path with a deviceOs query string before sending the DELETE.
     */
    public static final String DELETE_DEVICE_TOKEN = "/user/deviceToken";
    /**
     * UPDATE 个人信息的地址
     */
    public static final String EDIT_PROFILE_SETTING = "/profile/";
    /**
     * 设置地址的地方
     */
    public static final String CREATE_ADDRESS = "/user/address";
    /**
     * 地址列表
     */
    public static final String LIST_ADDRESSES = "/user/addresses";
    /**
     * 删除和编辑地址的时候要用这个地址
     */
    public static final String UPDATE_ADDRESS = "/user/address/";
    /**
     * Alias of UPDATE_ADDRESS: deleteAddress sends a DELETE to the same /user/address/{id} path
     * that updateAddress POSTs to, so changing one constant moves both calls.
     */
    public static final String DELETE_ADDRESSES = UPDATE_ADDRESS;
    /**
     * setPrimaryAddress passes this template and the address id to StrUtils.urlFormat and posts to
     * the result with no form fields.
     */
    public static final String SET_PRIMARY_ADDRESS = "/user/address/{}/primary";

    /**
     * Same text as EDIT_PROFILE_SETTING; getProfileDetail GETs it with an optional id appended,
     * while editProfile POSTs to it with a user id appended.
     */
    public static final String GET_PROFILE_DETAIL = "/profile/";
    /**
     * getProfileList sends the requested ids here as one comma-separated userIds query value.
     */
    public static final String GET_PROFILE_LIST = "/profiles";
    /**
     * Read by getProfileViewd with no query parameters; body.list holds the SimpleProfile entries.
     */
    public static final String GET_PROFILE_VIEW_BY = "/profiles/viewed";
    /**
     * 用户的circle地址
     */
    public static final String GET_USER_CIRCLE = "/user/circles";
    /**
     * joinCircle requests this path with a GET whose circleIdList query value is the single circle
     * id, and parses body.list of the reply as circles.
     */
    public static final String JOIN_CIRCLE = "/user/circle";
    /**
     * Both createCircle overloads POST here and read the new circleId from the reply body.
     */
    public static final String CREATE_CIRCLE = "/circle";
    /**
     * Paged with circleId, offset and limit by getCircleMember; body.list is parsed as SimpleUser
     * objects.
     */
    public static final String GET_CIRCLE_MEMBER = "/members";
    /**
     * get message list method="messages"
     */
    public static final String GET_MESSAGES_LIST_URL = "/messages";
    /**
     * post message to other user method="messages"
     */
    public static final String CREATE_MESSAGE_URL = "/message";
    /**
     * getHistoryMessageList pages this path with contacterId, offset and limit.
     */
    public static final String GET_MESSAGE_HISTROY_URL = "/message/history";
    /**
     * createComment posts itemId, content and an optional repliedCommentId here through postAsync.
     */
    public static final String CREATE_COMMENT_URL = "/comment";

    /**
     * deleteComment appends the comment id to this path, e.g. 12 gives /comment/12, and sends a
     * DELETE.
     */
    public static final String DELETE_COMMETN = "/comment/";

    /**
     * GET comments by itemId method="item/:itemId/comments"
     */
    public static final String GET_ITEM_COMMENTS_URL = "/item/";
    /**
     * getFollowingList requests this path with followerId, offset and limit.
     */
    public static final String GET_FOLLING_LIST = "/followings";
    /**
     * POST report item
     */
    public static final String REPORT_ITEM_URL = "/report";

    /**
     * GET item likers, POST like item
     */
    public static final String GET_ITEM_LIKER_URL = "/likers";
    /**
     * Used two ways: likeItem POSTs itemIdList pairs to /like, and unLikeItem sends a DELETE to
     * /like/{itemId}, building the second form by adding a slash and the id.
     */
    public static final String LIKE_ITEM_URL = "/like";

    /**
     * getFollowerList requests this path with followingId, offset and limit and reads body.list as
     * SimpleUser objects.
     */
    public static final String GET_FOLLOWERS_LIST = "/followers";
    /**
     * feedBack posts a single content form field here.
     */
    public static final String FEEDBACK = "/feedback";
    /**
     * GET user settings
     */
    public static final String GET_USER_SETTINGS = "/user/preferences";
    /**
     * POST user settings
     */
    public static final String UPDATE_USER_SETTINGS = "/user/preferences";
    /**
     * getKeywords reads this path and returns body.list as plain strings.
     */
    public static final String KEYWORDS = "/keywords";
    /**
     * Shared by getPrivateCategories (GET) and updatePrivateCategories (POST of a comma-joined
     * category field); both parse body.list as Category objects.
     */
    public static final String USER_CATEGORIES = "/user/categories";
    /**
     * GET exchange method method="exmethod"
     */
    public static final String GET_EXCHANGE_METHOD_URL = "/exmethod";
    /**
     * GET quality method method="quality"
     */
    public static final String GET_QUALITY_URL = "/quality";
    /**
     * getMessagesCount reads body.count from this path as an int.
     */
    public static final String GET_MESSAGES_COUNT = "/messages/count";
    /**
     * getNewsList pages this path with created, offset and limit and parses body.list as Messages
     * objects.
     */
    public static final String GET_NEWS_URL = "/news";
    /**
     * getNewsCount sends the created value as a query parameter and reads body.count.
     */
    public static final String GET_NEWS_COUNT = "/news/count";
    /**
     * 联系方式相关API
     */
    public static final String GET_CONTACT_SETTING = "/user/preferences/contacts";
    /**
     * Same path as GET_CONTACT_SETTING; updateContactSetting POSTs the isEmailPublic and
     * isMobilePublic fields here.
     */
    public static final String UPDATE_CONTACT_SETTING = "/user/preferences/contacts";
    /**
     * ackNotification posts the notification id under nid through postAsync.
     */
    public static final String ACK_NOTIFICATION = "/notification/ack";

    /**
     * Key of the payload in the reply envelope; several handlers use the literal "body" instead,
     * which is the same key, so changing this constant alone would make the two groups of handlers
     * read different fields.
     */
    public static final String CONTENT = "body";

    // ===============================AsyncHandle==================================

    public static void signIn(String accessToken, final ConnectionHandler handler) {
        // Sends the access token as one form field named token through postAsyncWithOutToken. The
        // parsed reply is not inspected: any reply reaching onSuccessCallBack reports OK with
        // null, so the result of signing in shows up only in the cookie captured in onResponse.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                handler.onFinish(ConnectionResult.OK, null);
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Calls super first so the base handling of the raw response is kept, then passes
                // the same response to saveJSession, which pulls the XCIRCLE_TOKEN cookie out of
                // its headers; the parsed JSON given to onSuccessCallBack carries no headers, so
                // this override is the only place the token can be read.
                super.onResponse(response);
                saveJSession(response);
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("token", accessToken);
        XCircleClient.postAsyncWithOutToken(APIConnectionManager.SIGN_IN, asyncHandle, basicNameValuePair);
    }

    public static void signOut(final ConnectionHandler handler) {
        // Requests the logout path with the stored token attached; the reply is only written to
        // Logger at error level and otherwise ignored, then OK is reported with null.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                Logger.error("SignOut", response.toString());
                handler.onFinish(ConnectionResult.OK, null);
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.getAsyncWithToken(APIConnectionManager.SIGN_OUT, asyncHandle);
    }

    /**
     * 获取用户的粉丝列表
     *
     * @param followingId 被关注用户的id
     * @param offset      取多少个使用这个偏移量来定
     */
    public static void getFollowerList(final long followingId, final int offset, final int limit,
                                       final ConnectionHandler handler) {
        // Pages through the users that follow followingId. The reply's status is not checked:
        // body.list is read directly, so a reply lacking that list ends in ERROR carrying the
        // JSONException, while any reply that has it yields OK with an ArrayList of SimpleUser.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    JSONArray profilesArray = response.getJSONObject(CONTENT).getJSONArray("list");
                    // Gson builds an ArrayList when the type token asks for a List, which is why
                    // the result can be assigned to an ArrayList variable here.
                    ArrayList<SimpleUser> followerList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<List<SimpleUser>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, followerList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // All three values go as query strings; offset counts items, not pages, so offset 20 with
        // limit 10 asks for items 20 to 29, the third page of ten.
        Map<String, String> params = new HashMap<String, String>();
        params.put("followingId", String.valueOf(followingId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        XCircleClient.getAsyncWithToken(APIConnectionManager.GET_FOLLOWERS_LIST, params, asyncHandle);
    }

    /**
     * 获取用户的关注列表
     *
     * @param followingId 作为followerId传给服务器
     * @param offset      同
     * @param limit       同
     * @param handler     同
     */
    public static void getFollowingList(final long followingId, final int offset, final int limit,
                                        final ConnectionHandler handler) {
        // Parses the reply exactly as getFollowerList does, with no status check and body.list
        // mapped to SimpleUser objects; only the query key for the id and the path differ.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    JSONArray profilesArray = response.getJSONObject(CONTENT).getJSONArray("list");
                    ArrayList<SimpleUser> followerList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<List<SimpleUser>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, followerList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("followerId", String.valueOf(followingId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        XCircleClient.getAsyncWithToken(APIConnectionManager.GET_FOLLING_LIST, params, asyncHandle);
    }

    /**
     * 关注其他用户
     *
     * @param followingId the user id to follow, sent as followingIdList
     * @param handler         同上
     */
    public static void followingOther(final long followingId, final ConnectionHandler handler) {
        // Follows one user by posting its id as the followingIdList form field. The reply is not
        // read, so any reply reaching onSuccessCallBack reports OK with null even if its status is
        // not SUCCESS.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                handler.onFinish(ConnectionResult.OK, null);
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // The long id becomes its decimal text, e.g. 42 is sent as followingIdList=42.
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("followingIdList", String.valueOf(followingId));
        XCircleClient.postAsyncWithToken(APIConnectionManager.FOLLOW_OTHER, asyncHandle, basicNameValuePair);

    }

    /**
     * 取消关注其他用户
     *
     * @param followingId 用户的userid =followingId
     * @param handler     同上
     */
    public static void unfollowOther(final long followingId, final ConnectionHandler handler) {
        // Unfollows by sending a DELETE to /follower/{id}; as in followingOther, any reply
        // reaching onSuccessCallBack reports OK with null without the status being read.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                handler.onFinish(ConnectionResult.OK, null);
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // String concatenation appends the long directly after the trailing slash: 42 gives
        // /follower/42.
        XCircleClient.deleteAsyncWithToken(APIConnectionManager.UNFOLLOW_OTHER + followingId, asyncHandle);
    }

    /**
     * 按id数组获取简要的用户资料列表
     *
     * @param userIds 用户id，以逗号分隔传给服务器
     */
    public static void getProfileList(final long[] userIds, final ConnectionHandler handler) {
        // Fetches short profiles for several users in one request. The reply's body is read as the
        // array itself (not body.list) and mapped to SimpleProfile objects; status is not checked,
        // so a body that is not an array ends in ERROR with the JSONException.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {

                try {
                    JSONArray profilesArray = response.getJSONArray("body");

                    ArrayList<SimpleProfile> profileList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<List<SimpleProfile>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, profileList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);

            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);

            }

        };

        // Builds the comma list by appending each id followed by a comma, then dropping the last
        // character: {3, 7, 9} becomes "3,7,9," and then "3,7,9". An empty array leaves ids empty,
        // the trim is skipped, and userIds is sent as an empty string.
        String ids = "";

        for (long id : userIds) {
            ids += id + ",";

        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userIds", ids);
        XCircleClient.getAsyncWithToken(APIConnectionManager.GET_PROFILE_LIST, paramsMap, asyncHandle);
    }

    /**
     * 获取用户的详情的地方
     *
     * @param id
     * @param handler
     */

    public static void getProfileDetail(long id, final ConnectionHandler handler) {
        // Fetches one user's full Profile: on SUCCESS the body object is mapped to Profile with
        // Gson; any other status is turned into an Errors object from body.error and reported with
        // ERROR.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        JSONObject body = response.getJSONObject("body");
                        Profile profile = new Gson().fromJson(body.toString(), new TypeToken<Profile>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, profile);
                    } else {

                        // Error mapping shared by most handlers below: body.error.msg is read as
                        // text and parsed by Gson as a JSON list of strings, body.error.code as an
                        // int. A reply with msg ["not found"] and code 404 gives Errors with one
                        // message and code 404; a missing body, error, msg or code throws
                        // JSONException, which the outer catch reports instead.
                        JSONObject body = (JSONObject) response.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);

            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);

            }

        };
        // A positive id is appended, e.g. 15 gives /profile/15; zero or a negative id requests the
        // bare /profile/ path with no id at all.
        if (id > 0) {
            XCircleClient.getAsyncWithToken(APIConnectionManager.GET_PROFILE_DETAIL + id, asyncHandle);
        } else {
            XCircleClient.getAsyncWithToken(APIConnectionManager.GET_PROFILE_DETAIL, asyncHandle);
        }
    }

    /**
     * 编辑和修改用户详情用到
     *
     * @param userId
     * @param key
     * @param value
     * @param handler
     */
    public static void editProfile(int userId, String key, String value, final ConnectionHandler handler) {
        // Changes one profile field on the server by posting key=value to /profile/{userId}. A
        // non-SUCCESS status reports ERROR with null rather than an Errors, so callers of this
        // method never see the server's messages, only that the edit failed.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        handler.onFinish(ConnectionResult.OK, null);

                    } else {
                        handler.onFinish(ConnectionResult.ERROR, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.onFinish(ConnectionResult.ERROR, e);
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);

            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);

            }

        };

        // Exactly one pair is sent, so editing two fields takes two calls, each producing its own
        // onFinish.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair(key, value));
        XCircleClient.postAsyncWithToken(APIConnectionManager.EDIT_PROFILE_SETTING + userId, asyncHandle, params);
    }

    /**
     * 查看谁浏览过我的主页
     */
    public static void getProfileViewd(final ConnectionHandler handler) {
        // Sends no paging parameters; body.list of the reply is mapped to SimpleProfile objects
        // without a status check, so a reply without that list reports ERROR with the
        // JSONException.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    JSONArray profilesArray = response.getJSONObject(CONTENT).getJSONArray("list");
                    ArrayList<SimpleProfile> profileList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<ArrayList<SimpleProfile>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, profileList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.getAsyncWithToken(APIConnectionManager.GET_PROFILE_VIEW_BY, asyncHandle);
    }

    /**
     * 获取用户加入的圈子
     *
     * @param userId  用户id，用于查看该用户的圈子列表
     * @param offset
     * @param limit
     * @param handler
     */
    public static void getUserCircle(final long userId, final int limit, final int offset, final ConnectionHandler handler) {
        // Parameter order is (userId, limit, offset), the reverse of getFollowerList and
        // getAddressList; the map keys below take each value from its own parameter, so arguments
        // swapped at a call site are swapped on the wire too. The reply's body.list is mapped to
        // Circle objects with no status check.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    JSONArray profilesArray = response.getJSONObject(CONTENT).getJSONArray("list");
                    ArrayList<Circle> circleList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<ArrayList<Circle>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, circleList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", String.valueOf(userId));
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));
        XCircleClient.getAsyncWithToken(APIConnectionManager.GET_USER_CIRCLE, map, asyncHandle);
    }

    public static void joinCircle(final long circleId, final ConnectionHandler handler) {
        // Joins one circle through a GET whose circleIdList query value is the circle id;
        // body.list of the reply is mapped to Circle objects and returned with OK, and a reply
        // without that list reports ERROR with the JSONException.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                try {
                    JSONArray profilesArray = response.getJSONObject(CONTENT).getJSONArray("list");
                    ArrayList<Circle> circleList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<ArrayList<Circle>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, circleList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        Map<String, String> map = new HashMap<String, String>();
        map.put("circleIdList", String.valueOf(circleId));
        XCircleClient.getAsyncWithToken(APIConnectionManager.JOIN_CIRCLE, map, asyncHandle);
    }

    /**
     * 推送token的操作
     *
     * @param deviceToken
     * @param deviceType
     * @param handler
     */
    public static void saveDeviceToken(String deviceToken, String deviceType, final ConnectionHandler handler) {
        // Registers a push token by posting deviceOs fixed at "2" together with the given
        // deviceType and deviceToken. The reply is not read; any reply reaching onSuccessCallBack
        // reports OK with null.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {
                handler.onFinish(ConnectionResult.OK, null);
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // The pairs are collected in a list and copied into an array to use the array form of
        // postAsyncWithToken, the same form signIn and followingOther use with a single pair.
        ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
        values.add(new BasicNameValuePair("deviceOs", "2"));
        values.add(new BasicNameValuePair("deviceType", deviceType));
        values.add(new BasicNameValuePair("deviceToken", deviceToken));
        BasicNameValuePair[] valuesArray = new BasicNameValuePair[values.size()];
        values.toArray(valuesArray);
        XCircleClient.postAsyncWithToken(APIConnectionManager.SAVE_DEVICE_TOKEN, asyncHandle, valuesArray);
    }

    public static void deleteDeviceToken(final ConnectionHandler handler) {
        // Sends a DELETE for the device token and, on a reply, reads body as an array and maps it
        // to SimpleProfile objects; if body is not an array the JSONException is reported with
        // ERROR.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject response) {

                try {
                    JSONArray profilesArray = response.getJSONArray(CONTENT);

                    ArrayList<SimpleProfile> profileList = new Gson().fromJson(profilesArray.toString(),
                            new TypeToken<List<SimpleProfile>>() {
                            }.getType());
                    handler.onFinish(ConnectionResult.OK, profileList);
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // deviceOs=2 is written both into the path's query string and into the parameter map
        // handed to deleteAsyncWithToken.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("deviceOs", "2");
        XCircleClient.deleteAsyncWithToken(APIConnectionManager.DELETE_DEVICE_TOKEN + "?deviceOs=2", paramsMap,
                asyncHandle);
    }

    /**
     * 创建地址的地方
     *
     * @param address
     * @param handler
     */
    public static void createAddress(final Address address, final ConnectionHandler handler) {
        // Creates an address and reports its new id: on SUCCESS the handler gets an Integer
        // addressId with OK; any other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        // addressId starts at -1, but optInt returns 0 when body exists without an
                        // addressId, so -1 survives only when getJSONObject("body") throws; the
                        // inner catch keeps that case on the OK path instead of ERROR.
                        int addressId = -1;
                        try {
                            addressId = jsonObject.getJSONObject("body").optInt("addressId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.onFinish(ConnectionResult.OK, addressId);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // locationId and address are sent on every call; zipcode and note are added only when
        // StrUtils.isEmpty reports them non-empty, so a blank note is left out instead of sent as
        // an empty field.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("locationId", String.valueOf(address.locationId)));
        params.add(new BasicNameValuePair("address", address.address));
        if (!StrUtils.isEmpty(address.zipcode)) {
            params.add(new BasicNameValuePair("zipcode", address.zipcode));
        }
        if (!StrUtils.isEmpty(address.note)) {
            params.add(new BasicNameValuePair("note", address.note));
        }
        if (!StrUtils.isEmpty(String.valueOf(address.lat))) {
            params.add(new BasicNameValuePair("lat", String.valueOf(address.lat)));
        }
        if (!StrUtils.isEmpty(String.valueOf(address.lng))) {
            params.add(new BasicNameValuePair("lng", String.valueOf(address.lng)));
        }
        // Sent through postAsync rather than postAsyncWithToken, the sender most other POSTs in
        // this class use.
        XCircleClient.postAsync(APIConnectionManager.CREATE_ADDRESS, handle, params);
    }

    /**
     * 更新地址的地方
     *
     * @param address
     * @param handler
     */
    public static void updateAddress(final Address address, final ConnectionHandler handler) {
        // Builds the same form fields as createAddress and posts them to
        // /user/address/{addressId}, e.g. address id 8 gives /user/address/8; SUCCESS reports OK
        // with null and any other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("locationId", String.valueOf(address.locationId)));
        params.add(new BasicNameValuePair("address", address.address));
        if (!StrUtils.isEmpty(address.zipcode)) {
            params.add(new BasicNameValuePair("zipcode", address.zipcode));
        }
        if (!StrUtils.isEmpty(address.note)) {
            params.add(new BasicNameValuePair("note", address.note));
        }
        if (!StrUtils.isEmpty(String.valueOf(address.lat))) {
            params.add(new BasicNameValuePair("lat", String.valueOf(address.lat)));
        }
        if (!StrUtils.isEmpty(String.valueOf(address.lng))) {
            params.add(new BasicNameValuePair("lng", String.valueOf(address.lng)));
        }
        XCircleClient.postAsync(APIConnectionManager.UPDATE_ADDRESS + address.addressId, handle, params);
    }

    /**
     * 获取地址列表的地方
     *
     * @param offset  从哪里开始
     * @param limit   选取多少个
     * @param handler
     */
    public static void getAddressList(final int offset, final int limit, final ConnectionHandler handler) {
        // Writes the raw reply to standard output, then on SUCCESS maps body.list to Address
        // objects; a non-SUCCESS status reports ERROR with null rather than an Errors, as
        // editProfile does.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {

                System.out.println(jsonObject);
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray list = (JSONArray) ((JSONObject) jsonObject.get("body")).get("list");
                        ArrayList<Address> listAddresses = new Gson().fromJson(list.toString(),
                                new TypeToken<List<Address>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, listAddresses);
                    } else {
                        handler.onFinish(ConnectionResult.ERROR, null);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("offset", String.valueOf(offset));
        paramsMap.put("limit", String.valueOf(limit));
        XCircleClient.getAsyncWithToken(APIConnectionManager.LIST_ADDRESSES, paramsMap, handle);
    }

    /**
     * 删除地址的地方
     *
     * @param addressId
     * @param handler
     */
    public static void deleteAddress(int addressId, final ConnectionHandler handler) {
        // Deletes an address by sending a DELETE to /user/address/{addressId}; SUCCESS reports OK
        // with null, any other status the Errors built from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.deleteAsyncWithToken(APIConnectionManager.DELETE_ADDRESSES + addressId, handle);
    }

    /**
     * 用户settings相关动作
     *
     * @param handler
     */
    public static void getSettings(ConnectionHandler handler) {
        // handler is not declared final; the anonymous class can capture it only because it is
        // never reassigned in this method, so assigning to it here would stop the file compiling.
        // The reply is logged through Logger at error level before being parsed.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                Logger.error("getSettings", jsonObject.toString());
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        // On SUCCESS the whole body object is mapped to one Setting through its
                        // JSON text; Gson fills only the fields whose names match the reply's
                        // keys.
                        Setting setting = new Gson().fromJson(jsonObject.get(CONTENT).toString(),
                                new TypeToken<Setting>() {
                                }.getType());

                        handler.onFinish(ConnectionResult.OK, setting);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.getAsyncWithToken(APIConnectionManager.GET_USER_SETTINGS, handle);
    }

    /**
     * 更新用户settings
     *
     * @param setting
     * @param handler
     */
    public static void updateSettings(Setting setting, ConnectionHandler handler) {
        // Posts the current notification flags and reports OK with null on SUCCESS or Errors on
        // any other status. As in getSettings, handler is captured without being declared final
        // and must not be reassigned in this method.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        // Each of the five flags is sent on every call as its String.valueOf text, under the form
        // keys written here; the keys are spelled exactly as the server receives them.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("isNotifyPrivateMessage", String.valueOf(setting.is_notify_private_message)));
        params.add(new BasicNameValuePair("isNotifyItemCommented", String.valueOf(setting.is_notify_item_commented)));
        params.add(new BasicNameValuePair("isNotifyItemLiked", String.valueOf(setting.is_notify_item_liked)));
        params.add(new BasicNameValuePair("isNotifyUserFollow", String.valueOf(setting.is_notify_user_follow)));
        params.add(new BasicNameValuePair("IsNotifyCommentedItemCommented", String.valueOf(setting.is_notify_commented_item_commented)));

        XCircleClient.postAsyncWithToken(APIConnectionManager.UPDATE_USER_SETTINGS, handle, params);
    }

    /**
     * 从响应的Set-Cookie中取出XCIRCLE_TOKEN并保存
     *
     * @param response
     */
    private static void saveJSession(HttpResponse response) {
        // Scans every Set-Cookie header; for each one whose value contains XCIRCLE_TOKEN it keeps
        // the text before the first ';' and takes the piece after the first '=':
        // "XCIRCLE_TOKEN=abc; Path=/" yields "abc". With no matching header nothing is saved, and
        // with several matches saveCookie is called once per match in header order.
        Header[] headers = response.getHeaders("Set-Cookie");

        for (Header header : headers) {
            if (header.getValue().contains("XCIRCLE_TOKEN")) {
                String jSessionId = header.getValue().split(";")[0].split("=")[1];
                XCircleApplication.saveCookie(jSessionId);

            }

        }
    }

    /**
     * Outcome passed to ConnectionHandler.onFinish; every callback in this class passes either OK
     * or ERROR, and the method being called decides what responseObject holds with each.
     */
    public enum ConnectionResult {
        OK, ERROR, NoNetwork, DBERROR
        // Add other result type here.
    }

    /**
     * Callback contract every request method reports through; onFinish is invoked from the
     * JSONObjectAsyncHandle callbacks, and for some methods (getItemList's offline fallback) more
     * than once per request.
     */
    public static interface ConnectionHandler {
        public abstract void onStart();

        /**
         * @param result         请求结果
         * @param responseObject 成功时为解析后的结果；失败时为状态码、异常或 {@code Errors}
         */
        public abstract void onFinish(ConnectionResult result, Object responseObject);
    }

    // ======================================New Request=============================================

    public static void getCategoryList(final ConnectionHandler handler) {

        // Fetches all categories through getAsync; on SUCCESS body itself is the array and is
        // mapped to Category objects, and any other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("body");
                        Gson gson = new Gson();
                        List<Category> categoryList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<Category>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, categoryList);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsync(GET_CATEGORY_URL, handle);
    }

    public static void getLocationList(int parentId, int level, String keyword, String updated,
                                       final ConnectionHandler handler) {

        // The map is filled before the handle is built; updated is added only when
        // StrUtils.isEmpty reports it non-empty, so a null or empty updated sends a request with
        // an empty parameter map.
        Map<String, String> params = new HashMap<String, String>();

        if (!StrUtils.isEmpty(updated)) {
            params.put("updated", updated);
        }
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        // On SUCCESS body is read as the array of Location objects itself, not as
                        // an object holding a list.
                        JSONArray jsonArray = jsonObject.getJSONArray("body");
                        Gson gson = new Gson();
                        List<Location> locationList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<Location>>() {
                                }.getType());

                        handler.onFinish(ConnectionResult.OK, locationList);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);

                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsync(GET_LOCATION_URL, params, handle);
    }

    public static void getTagList(final ConnectionHandler handler) {
        // Fetches all tags through getAsync; on SUCCESS body is the array and is mapped to Tag
        // objects, with Errors from body.error otherwise.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("body");
                        Gson gson = new Gson();
                        List<Tag> tagList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Tag>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, tagList);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsync(GET_TAG_URL, handle);
    }

    public static void getBrandList(final long categoryId, String updated, final ConnectionHandler handler) {
        // limit is fixed at 9999 whatever the caller wants, and categoryId is always sent; updated
        // is added only when non-empty, as in getLocationList.
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", String.valueOf(categoryId));
        params.put("limit", String.valueOf(9999));

        if (!StrUtils.isEmpty(updated)) {
            params.put("updated", updated);
        }
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {

                try {
                    // body is fetched before status is checked, so a reply without a body object
                    // reports ERROR with the JSONException whatever its status; on a failed status
                    // the error object is then read from this same body.
                    JSONObject jsonObject = result.getJSONObject(CONTENT);
                    String status = result.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        Gson gson = new Gson();
                        List<Brand> brandList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Brand>>() {
                        }.getType());
                        // The reply's brands get categoryId from the request argument, e.g. a
                        // request for category 5 marks every returned Brand with 5 before it is
                        // handed on and cached.
                        for (Brand b : brandList) {
                            b.categoryId = categoryId;
                        }
                        // The handler is told first and DBCache.syncObjects runs afterwards on the
                        // same list object, so a handler that adds, removes or edits entries
                        // changes what is written to the cache.
                        handler.onFinish(ConnectionResult.OK, brandList);
                        DBCache.getInstance().syncObjects(brandList);
                    } else {
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) jsonObject.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_BRAND_URL, params, handle);
    }

    public static void getCollegeList(String keyword, final int offset, final int limit,
                                      final ConnectionHandler handler) {

        // keyword is added only when non-empty; limit and offset are always sent, so an empty
        // keyword pages through all colleges.
        Map<String, String> params = new HashMap<String, String>();
        if (!StrUtils.isEmpty(keyword)) {
            params.put("keyword", String.valueOf(keyword));
        }
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {

                try {
                    // body is fetched before status, as in getBrandList; on SUCCESS body.list is
                    // read with optJSONArray and mapped to Circle objects.
                    JSONObject jsonObject = result.getJSONObject(CONTENT);
                    String status = result.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        Gson gson = new Gson();
                        List<Circle> collegeList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Circle>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, collegeList);
                    } else {
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) jsonObject.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_COLLEGE_URL, params, handle);
    }

    public static void getCompanyList(String keyword, final ConnectionHandler handler) {

        // keyword passes through String.valueOf, so a null keyword is sent as the text "null"
        // rather than omitted; limit is fixed at 200.
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", String.valueOf(keyword));
        params.put("limit", String.valueOf(200));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {

                try {
                    // Same reply handling as getCollegeList: body before status, body.list mapped
                    // to Circle objects, and Errors built from body.error on a failed status.
                    JSONObject jsonObject = result.getJSONObject(CONTENT);
                    String status = result.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        Gson gson = new Gson();
                        List<Circle> companyList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Circle>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, companyList);
                    } else {
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) jsonObject.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_COMPANY_URL, params, handle);
    }

    public static void getNeighborsList(String keyword, final ConnectionHandler handler) {

        // As in getCompanyList, keyword goes through String.valueOf so null becomes "null", and
        // limit is fixed at 200.
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", String.valueOf(keyword));
        params.put("limit", String.valueOf(200));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {

                try {
                    // body is read before status; on SUCCESS body.list is mapped to Circle
                    // objects, otherwise Errors is built from the error inside this body.
                    JSONObject jsonObject = result.getJSONObject(CONTENT);
                    String status = result.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        Gson gson = new Gson();
                        List<Circle> neighborList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Circle>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, neighborList);
                    } else {
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) jsonObject.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_NEIGHBOR_URL, params, handle);
    }

    public static void uploadImage(File image, final boolean isAvatar, final boolean isAsync, final ConnectionHandler handler) {
        // Builds a multipart body with isAvatar as a text part and the file as a part named image.
        // If StringBody throws UnsupportedEncodingException it is only printed, and the request
        // still goes out with whichever parts were added before the throw.
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("isAvatar", new StringBody(String.valueOf(isAvatar)));
            entity.addPart("image", new FileBody(image));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    // body is read before status. On SUCCESS, isAvatar picks the target class:
                    // true maps body to AvatarImageVo, false to ImageVo, so callers must cast the
                    // OK payload according to the flag they passed.
                    JSONObject result = (JSONObject) jsonObject.get("body");
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        if (isAvatar) {
                            AvatarImageVo avatarImageVo = new Gson().fromJson(result.toString(),
                                    AvatarImageVo.class);
                            handler.onFinish(ConnectionResult.OK, avatarImageVo);
                        } else {
                            ImageVo imageVo = new Gson().fromJson(result.toString(), ImageVo.class);
                            handler.onFinish(ConnectionResult.OK, imageVo);
                        }

                    } else {
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) result.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                // Passes exception.toString() rather than the exception, so for this call an ERROR
                // payload can be a String as well as an Integer, Errors or JSONException.
                handler.onFinish(ConnectionResult.ERROR, exception.toString());
            }

        };

        // isAsync picks the XCircleClient sender: false uses postFileWithTokenSync and true uses
        // postFileWithToken; the same handle receives the outcome either way.
        if (!isAsync) {
            XCircleClient.postFileWithTokenSync(UPLOAD_OR_DELETE_IMG_URL, entity, handle);
        } else {
            XCircleClient.postFileWithToken(UPLOAD_OR_DELETE_IMG_URL, entity, handle);
        }
    }

    public static void deleteImage(String iamges, final ConnectionHandler handler) {

        // The caller's string goes unchanged into the DELETE parameters under the key iamges; no
        // splitting or encoding is done here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("iamges", iamges);
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    // A JSONException is passed on as its toString() text, so this method's ERROR
                    // payload may be a String, as in uploadImage.
                    handler.onFinish(ConnectionResult.ERROR, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception.toString());
            }

        };

        XCircleClient.deleteAsyncWithToken(UPLOAD_OR_DELETE_IMG_URL, params, handle);
    }

    public static void createMessage(int receivedId, String content, int itemId, final ConnectionHandler handler) {

        // receivedId and content are always sent; itemId is added only when positive, so 0 or a
        // negative id leaves it out of the form.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("receivedId", String.valueOf(receivedId)));
        params.add(new BasicNameValuePair("content", content));
        if (itemId > 0) {
            params.add(new BasicNameValuePair("itemId", String.valueOf(itemId)));
        }
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {

                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        handler.onFinish(ConnectionResult.OK, null);

                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // Sent through postAsync, the sender also used by createComment, reportItem and likeItem.
        XCircleClient.postAsync(CREATE_MESSAGE_URL, handle, params);
    }

    public static void getMessageList(int offset, int limit, final ConnectionHandler handler) {

        // groupBySender and hard are always sent as "true"; only offset and limit come from the
        // caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("groupBySender", String.valueOf(true));
        params.put("hard", String.valueOf(true));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        // count is read with getString and Integer.parseInt, so it may arrive as a
                        // number or as numeric text. When it is 0 or less, OK is reported with
                        // null instead of an empty list, so callers must handle a null payload on
                        // success.
                        if (Integer.parseInt(jsonObject.getJSONObject("body").getString("count")) > 0) {

                            JSONArray jsonArray = jsonObject.getJSONObject("body").getJSONArray("list");
                            Gson gson = new Gson();
                            List<Messages> messageList = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<List<Messages>>() {
                                    }.getType());
                            handler.onFinish(ConnectionResult.OK, messageList);
                        } else {
                            handler.onFinish(ConnectionResult.OK, null);
                        }

                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_MESSAGES_LIST_URL, params, handle);
    }

    public static void getHistoryMessageList(int senderId, boolean isRead, int offset, int limit,
                                             final ConnectionHandler handler) {

        // The sender id is sent under the query key contacterId, alongside offset and limit.
        Map<String, String> params = new HashMap<String, String>();
        params.put("contacterId", String.valueOf(senderId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObjectResult) {

                try {
                    // body is cast to JSONObject before status is read; on SUCCESS body.list is
                    // mapped to Messages objects.
                    JSONObject jsonObject = (JSONObject) jsonObjectResult.get(CONTENT);
                    String status = jsonObjectResult.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        Gson gson = new Gson();
                        List<Messages> messageList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<Messages>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, messageList);

                    } else {
                        JSONObject body = jsonObjectResult.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_MESSAGE_HISTROY_URL, params, handle);
    }

    public static void getNewsList(String createdTime, final int offset, final int limit, final ConnectionHandler handler) {

        // createdTime is put into the map unchanged, next to offset and limit.
        Map<String, String> params = new HashMap<String, String>();
        params.put("created", createdTime);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObjectResult) {

                try {
                    JSONObject jsonObject = (JSONObject) jsonObjectResult.get(CONTENT);
                    String status = jsonObjectResult.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        // News entries are parsed with the same Messages model the message lists
                        // use.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        Gson gson = new Gson();
                        List<Messages> messageList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<Messages>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, messageList);

                    } else {
                        JSONObject body = jsonObjectResult.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_NEWS_URL, params, handle);
    }

    /**
     * Reads a whole file into memory and returns its bytes. The stream is drained through a
     * 2048-byte buffer into a ByteArrayOutputStream, whose contents replace the pre-sized array;
     * if reading throws, the exception is printed and the pre-sized array of file.length() zero
     * bytes is returned instead.
     */
    public static byte[] getFileToByte(File file) {
        byte[] by = new byte[(int) file.length()];
        try {
            InputStream is = new FileInputStream(file);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            byte[] bb = new byte[2048];
            // Each read returns up to 2048 bytes and only that many are copied, e.g. a 5000-byte
            // file may arrive as 2048, 2048 and 904; -1 ends the loop.
            while ((ch = is.read(bb)) != -1) {
                bytestream.write(bb, 0, ch);
            }
            by = bytestream.toByteArray();
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return by;

    }

    public static void getItemList(final HashMap<String, String> params, final int offset, int limit,
                                   final ConnectionHandler handler) {
        // offset and limit are written into the caller's own map, so the caller sees them added
        // afterwards and any filter keys it put there are sent along with them.
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {

                try {
                    JSONObject jsonArticle = jsonObject.getJSONObject(CONTENT);
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonArticle.getJSONArray("list");
                        List<Item> items = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Item>>() {
                        }.getType());
                        // params.size() == 2 holds when offset and limit are the only keys, i.e.
                        // the caller passed an empty map; with offset 0 this marks the unfiltered
                        // first page. Only that reply is cached, and only if it has at least one
                        // item: an empty map with offset 0 and limit 20 is cached, while
                        // {categoryId=3} with the same paging is not.
                        if (params.size() == 2 && offset==0) {
                            if (items.size() > 0) {
                                // The whole reply envelope is stored, not just the list, which is
                                // why the fallbacks below parse body.list out of the cached text.
                                XCircleApplication.saveAPIResponseCache(GET_ITEM_URL, jsonObject.toString());
                            }
                        }
                        handler.onFinish(ConnectionResult.OK, items);
                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // ERROR goes to the handler first; then, for the unfiltered first page, the cached
                // reply is parsed and the same handler also receives OK with those items, so one
                // request can produce two onFinish calls. If the cache can't be parsed, the
                // exception is printed and only the ERROR call stands.
                handler.onFinish(ConnectionResult.ERROR, statusCode);
                try {
                    if (params.size() == 2 && offset == 0) {
                        JSONObject cachedResponse = new JSONObject(
                                XCircleApplication.getAPIResponseCache(GET_ITEM_URL));
                        JSONArray jsonArray = cachedResponse.getJSONObject("body").getJSONArray("list");
                        List<Item> items = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Item>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, items);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception exception) {
                // Same two-step fallback as onFailure: ERROR with the exception first, then, for
                // the unfiltered first page, OK with items parsed from the cached reply, or ERROR
                // with null if parsing yields no list.
                handler.onFinish(ConnectionResult.ERROR, exception);
                try {
                    if (params.size() == 2 && offset == 0) {
                        JSONObject cachedResponse = new JSONObject(
                                XCircleApplication.getAPIResponseCache(GET_ITEM_URL));
                        JSONArray jsonArray = cachedResponse.getJSONObject("body").getJSONArray("list");
                        List<Item> items = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Item>>() {
                        }.getType());
                        if (items != null) {
                            handler.onFinish(ConnectionResult.OK, items);
                        } else {
                            handler.onFinish(ConnectionResult.ERROR, null);
                        }
                    }
                } catch (JsonSyntaxException ee) {
                    ee.printStackTrace();
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
            }
        };

        XCircleClient.getAsyncWithToken(GET_ITEM_URL, params, handle);

    }

    // /item/{id}
    public static void getItemDetails(int id, final ConnectionHandler handler) {

        // Fetches one item by id from /item/{id}; on SUCCESS body is mapped to an Item, and any
        // other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {

                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        // Any failure while reading or mapping body on a SUCCESS reply is caught
                        // here and reported as OK with a null item, so callers must treat an OK
                        // payload as possibly null.
                        try {
                            JSONObject jsonObjectItem = jsonObject.getJSONObject(CONTENT);

                            Item item = new Gson().fromJson(jsonObjectItem.toString(), Item.class);

                            handler.onFinish(ConnectionResult.OK, item);
                        } catch (Exception e) {
                            handler.onFinish(ConnectionResult.OK, null);

                            e.printStackTrace();
                        }

                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // The int id is appended after the trailing slash, e.g. 31 gives /item/31.
        XCircleClient.getAsyncWithToken(GET_ITEM_DETAILS_URL + id, handle);
    }

    public static void createItem(String title, String description, float price, int categoryId, int brandId,
                                  int exchangeMethodId, int qualityId, int userAddressId, String images, final ConnectionHandler handler) {

        // description is sent only when it isn't equal to the empty string; every other field is
        // always sent, numbers through String.valueOf, e.g. a price of 12.5f goes as "12.5" and
        // images goes as given.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title", title));
        if (!description.equals("")) {
            params.add(new BasicNameValuePair("description", description));
        }
        params.add(new BasicNameValuePair("price", String.valueOf(price)));
        params.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
        params.add(new BasicNameValuePair("brandId", String.valueOf(brandId)));
        params.add(new BasicNameValuePair("exchangeMethodId", String.valueOf(exchangeMethodId)));
        params.add(new BasicNameValuePair("qualityId", String.valueOf(qualityId)));
        params.add(new BasicNameValuePair("userAddressId", String.valueOf(userAddressId)));
        params.add(new BasicNameValuePair("images", images));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                // The raw reply is written to standard output before parsing.
                System.out.println(jsonObject);
                try {
                    JSONObject jsonArticle = jsonObject.getJSONObject(CONTENT);
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        // body is read before status; on SUCCESS the new item's id is read from
                        // body.itemId as an int and handed on as an Integer.
                        int itemId = jsonArticle.getInt("itemId");
                        handler.onFinish(ConnectionResult.OK, itemId);

                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.postAsyncWithToken(CREATE_ITEM_URL, handle, params);
    }

    public static void updateItem(int itemId, String title, String description, float price, int categoryId,
                                  int brandId, int exchangeMethodId, int qualityId, int userAddressId, String images, final ConnectionHandler handler) {

        // Sends the same form fields as createItem, posted to /item/{itemId}, the path
        // getItemDetails reads; here a null description is skipped as well as an empty one.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title", title));
        if (description != null && !description.equals("")) {
            params.add(new BasicNameValuePair("description", description));
        }
        params.add(new BasicNameValuePair("price", String.valueOf(price)));
        params.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
        params.add(new BasicNameValuePair("brandId", String.valueOf(brandId)));
        params.add(new BasicNameValuePair("exchangeMethodId", String.valueOf(exchangeMethodId)));
        params.add(new BasicNameValuePair("qualityId", String.valueOf(qualityId)));
        params.add(new BasicNameValuePair("userAddressId", String.valueOf(userAddressId)));
        params.add(new BasicNameValuePair("images", images));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        handler.onFinish(ConnectionResult.OK, null);

                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // Posts to the item's own path, e.g. itemId 31 gives /item/31, with postAsyncWithToken.
        XCircleClient.postAsyncWithToken(APIConnectionManager.GET_ITEM_DETAILS_URL + itemId, handle, params);
    }

    public static void deleteItemById(int itemId, final ConnectionHandler handler) {
        // Deletes an item by sending a DELETE to /item/{itemId}; SUCCESS reports OK with null, any
        // other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.deleteAsyncWithToken(GET_ITEM_DETAILS_URL + itemId, handle);
    }

    public static void createComment(int itemId, String content, int repliedCommentId, final ConnectionHandler handler) {

        // itemId and content are always sent; repliedCommentId is added only when positive, so 0
        // leaves it out of the form.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("itemId", String.valueOf(itemId)));
        params.add(new BasicNameValuePair("content", content));
        if (repliedCommentId > 0) {
            params.add(new BasicNameValuePair("repliedCommentId", String.valueOf(repliedCommentId)));
        }
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObjectResult) {
                try {
                    // body is read before status; on SUCCESS the new comment's id is read from
                    // body.commentId and reported as an Integer with OK.
                    JSONObject jsonArticle = jsonObjectResult.getJSONObject(CONTENT);
                    String status = jsonObjectResult.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        int commentId = jsonArticle.getInt("commentId");
                        handler.onFinish(ConnectionResult.OK, commentId);
                    } else {
                        JSONObject body = jsonObjectResult.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.postAsync(CREATE_COMMENT_URL, handle, params);
    }

    public static void getItemCommentById(int itemId, int offset, int limit, final ConnectionHandler handler) {

        // Only offset and limit go in the query; the item id goes in the path instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObjectResult) {
                try {
                    JSONObject jsonObject = jsonObjectResult.getJSONObject(CONTENT);
                    String status = jsonObjectResult.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<Comment> commentList = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<List<Comment>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, commentList);
                    } else {
                        JSONObject body = jsonObjectResult.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // The item id sits between the two path parts: item 31 gives /item/31/comments.
        XCircleClient.getAsyncWithToken(GET_ITEM_COMMENTS_URL + itemId + "/comments", params, handle);
    }

    public static void reportItem(int itemId, String content, final ConnectionHandler handler) {

        // Reports an item by posting its id and the report text as form fields through postAsync.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("itemId", String.valueOf(itemId)));
        params.add(new BasicNameValuePair("content", content));
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        // A failed status reports only the integer error code, not an Errors, so
                        // an ERROR payload for this call is an Integer both for a server error
                        // code and for an HTTP status from onFailure.
                        int errors = jsonObject.getJSONObject("body").getJSONObject("error").getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.postAsync(APIConnectionManager.REPORT_ITEM_URL, handle, params);

    }

    public static void likeItem(Integer[] itemIdList, final ConnectionHandler handler) {

        // One pair per id, all under the same key: {4, 8} sends itemIdList=4 and itemIdList=8. A
        // null or empty array sends no pairs at all.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (itemIdList != null && itemIdList.length > 0) {
            for (int i = 0; i < itemIdList.length; i++) {
                params.add(new BasicNameValuePair("itemIdList", String.valueOf(itemIdList[i].intValue())));
            }
        }
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // Sent through postAsync to /like; SUCCESS reports OK with null, any other status gets
        // Errors from body.error.
        XCircleClient.postAsync(LIKE_ITEM_URL, handle, params);
    }

    public static void unLikeItem(Integer itemId, final ConnectionHandler handler) {

        // itemId goes both into the DELETE parameters here and into the path below; String.valueOf
        // and concatenation both turn a null Integer into the text "null".
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", String.valueOf(itemId));
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // A slash and the id are added to LIKE_ITEM_URL, e.g. 7 gives /like/7.
        XCircleClient.deleteAsyncWithToken(APIConnectionManager.LIKE_ITEM_URL + "/" + itemId, params, handle);
    }

    public static void getExchangeMethod(final ConnectionHandler handler) {
        // Fetches the exchange methods through getAsync; on SUCCESS body is the array itself and
        // is mapped to ExchangeMethod objects.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray(CONTENT);
                        Gson gson = new Gson();
                        List<ExchangeMethod> exchangeMethodList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<ExchangeMethod>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, exchangeMethodList);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsync(GET_EXCHANGE_METHOD_URL, handle);
    }

    public static void getQuality(final ConnectionHandler handler) {
        // Fetches the quality grades through getAsyncWithToken; on SUCCESS body is the array
        // itself and is mapped to Quality objects.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {

                try {
                    String status = jsonObject.getString("status");
                    if (SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray(CONTENT);
                        Gson gson = new Gson();
                        List<Quality> qualityList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Quality>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, qualityList);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_QUALITY_URL, handle);
    }

    public static void getItemLikes(Integer itemId, int offset, int limit, final ConnectionHandler handler) {

        // itemId, offset and limit all go in the query; a null itemId is sent as "null" through
        // String.valueOf.
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", String.valueOf(itemId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONObject(CONTENT).getJSONArray("list");
                        Gson gson = new Gson();
                        List<SimpleUser> likerList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<SimpleUser>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, likerList);
                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_ITEM_LIKER_URL, params, handle);
    }

    public static void getLatestVersion(final ConnectionHandler handler) {

        // Fetches version information through getAsync, the sender without "WithToken" in its
        // name.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {
                try {
                    // body is read before status, so a reply without a body object reports ERROR
                    // with the JSONException; on SUCCESS body is mapped to one VersionUpdate.
                    JSONObject jsonObject = result.getJSONObject(CONTENT);

                    String status = result.getString("status");

                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        VersionUpdate version = new Gson().fromJson(jsonObject.toString(),
                                new TypeToken<VersionUpdate>() {
                                }.getType());

                        handler.onFinish(ConnectionResult.OK, version);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) result.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsync(GET_LATEST_VERSION_URL, handle);
    }

    public static void getMessagesCount(final ConnectionHandler handler) {

        // Reads body.count as an int on SUCCESS, logs it at debug level and reports it with OK as
        // an Integer.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {
                try {
                    String status = result.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        int count = result.getJSONObject(CONTENT).getInt("count");
                        Log.d("getMessagesCount", "MessagesCount =" + count);
                        handler.onFinish(ConnectionResult.OK, count);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) result.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_MESSAGES_COUNT, handle);
    }


    public static void getNewsCount(String created, final ConnectionHandler handler) {

        // Same count handling as getMessagesCount, for the news path; the created value is sent as
        // a query parameter.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {
                try {
                    String status = result.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        int count = result.getJSONObject(CONTENT).getInt("count");
                        Log.d("getNewsCount", "NewsCount =" + count);
                        handler.onFinish(ConnectionResult.OK, count);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) result.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        // The parameter map is built after the handle; the order makes no difference because the
        // request is sent only on the last line.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("created", created);
        XCircleClient.getAsyncWithToken(GET_NEWS_COUNT, paramsMap, handle);
    }

    public static void createCircle(String title, String type, final ConnectionHandler handler) {

        // Creates a circle from a name and type only; the title argument is sent under the form
        // key name.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", title));
        params.add(new BasicNameValuePair("type", type));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    JSONObject jsonArticle = jsonObject.getJSONObject(CONTENT);
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        // body was read before status; on SUCCESS the new circle's id is read from
                        // body.circleId and reported as an Integer.
                        int circleId = jsonArticle.getInt("circleId");
                        handler.onFinish(ConnectionResult.OK, circleId);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.postAsyncWithToken(APIConnectionManager.CREATE_CIRCLE, handle, params);
    }


    public static void createCircle(Circle circle, final ConnectionHandler handler) {

        // name and type are always sent; locationId, lat and longitude only when nonzero, address
        // and description only when StrUtils.isEmpty reports them non-empty. The lat field is sent
        // under the key latitude, e.g. lat 31.2 gives latitude=31.2, while a lat of 0 leaves the
        // key out.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", circle.name));
        params.add(new BasicNameValuePair("type", circle.type));
        if(circle.locationId!=0) params.add(new BasicNameValuePair("locationId", String.valueOf(circle.locationId)));
        if(!StrUtils.isEmpty(circle.address)) params.add(new BasicNameValuePair("address", circle.address));
        if(!StrUtils.isEmpty(circle.description)) params.add(new BasicNameValuePair("description", circle.description));
        if(circle.lat!=0)params.add(new BasicNameValuePair("latitude", String.valueOf(circle.lat)));
        if(circle.longitude!=0)params.add(new BasicNameValuePair("longitude", String.valueOf(circle.longitude)));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    JSONObject jsonArticle = jsonObject.getJSONObject(CONTENT);
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        int circleId = jsonArticle.getInt("circleId");
                        handler.onFinish(ConnectionResult.OK, circleId);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.postAsyncWithToken(APIConnectionManager.CREATE_CIRCLE, handle, params);
    }

    public static void setPrimaryAddress(long id, final ConnectionHandler handler) {
        // Marks an address as primary: the id is placed into the path template and posted with no
        // form fields; SUCCESS reports OK with null, any other status gets Errors from body.error.
        JSONObjectAsyncHandle asyncHandle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.postAsync(StrUtils.urlFormat(APIConnectionManager.SET_PRIMARY_ADDRESS, id), asyncHandle);
    }

    public static void getCircleMember(Integer circleId, int offset, int limit, final ConnectionHandler handler) {

        // circleId, offset and limit all go in the query; body.list of the reply is mapped to
        // SimpleUser objects on SUCCESS.
        Map<String, String> params = new HashMap<String, String>();
        params.put("circleId", String.valueOf(circleId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONObject(CONTENT).getJSONArray("list");
                        Gson gson = new Gson();
                        List<SimpleUser> likerList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<SimpleUser>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, likerList);
                    } else {
                        JSONObject body = jsonObject.getJSONObject("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(GET_CIRCLE_MEMBER, params, handle);
    }

    public static void shareCallback(int itemId, String provider, String content, final ConnectionHandler handler) {
        // itemId, content and provider are all sent on every call through postAsync; the reply
        // only decides between OK with null and Errors.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("itemId", String.valueOf(itemId)));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("provider", provider));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.postAsync(SHARE_CALLBACK, handle, params);
    }

    public static void ackNotification(String nid, final ConnectionHandler handler) {
        // Sends the notification id under nid through postAsync; SUCCESS reports OK with null.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("nid", nid));

        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.postAsync(ACK_NOTIFICATION, handle, params);
    }

    public static void deleteComment(int commentId, final ConnectionHandler handler) {
        // Deletes a comment with a DELETE to /comment/{commentId}; SUCCESS reports OK with null,
        // any other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.deleteAsyncWithToken(DELETE_COMMETN + commentId, handle);
    }

    public static void getContactSetting(final ConnectionHandler handler) {
        // Writes the raw reply to standard output, then on SUCCESS builds a ContactSetting field
        // by field instead of mapping body with Gson.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {

                        ContactSetting setting = new ContactSetting();

                        // email and mobile are each read in their own try, so a missing or
                        // non-boolean field is skipped and left as new ContactSetting() set it,
                        // while the other field is still read.
                        try {
                            setting.email = jsonObject.getJSONObject(CONTENT).getBoolean("email");
                        } catch (Exception e) {

                        }
                        try {
                            setting.mobile = jsonObject.getJSONObject(CONTENT).getBoolean("mobile");
                        } catch (Exception e) {

                        }
                        handler.onFinish(ConnectionResult.OK, setting);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.getAsyncWithToken(GET_CONTACT_SETTING, handle);
    }

    public static void updateContactSetting(ContactSetting setting, final ConnectionHandler handler) {
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        // Only non-null flags are sent, as isEmailPublic and isMobilePublic; when both are null
        // the POST carries no fields.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (setting.email != null) {
            params.add(new BasicNameValuePair("isEmailPublic", setting.email.toString()));
        }
        if (setting.mobile != null) {
            params.add(new BasicNameValuePair("isMobilePublic", setting.mobile.toString()));
        }
        XCircleClient.postAsyncWithToken(UPDATE_CONTACT_SETTING, handle, params);
    }

    public static void updateItemStatus(int itemId, String status, final ConnectionHandler handler) {
        // Inside the callback a local status variable hides the method's status argument; the
        // argument is used only to build the path on the last line.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // The template is filled with itemId by StrUtils.urlFormat and the status argument is
        // appended after its trailing slash, so status text lands as the last path segment; no
        // form fields are sent.
        XCircleClient.postAsyncWithToken(StrUtils.urlFormat(UPDATE_ITEM_STATUS, itemId) + status, handle);
    }

    public static void feedBack(String content, final ConnectionHandler handler) {
        // Posts the feedback text as a single content field; SUCCESS reports OK with null, any
        // other status gets Errors from body.error.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        handler.onFinish(ConnectionResult.OK, null);

                    } else // error;
                    {
                        JSONObject body = (JSONObject) jsonObject.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);
                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("content", content));
        XCircleClient.postAsyncWithToken(FEEDBACK, handle, params);
    }

    /**
     * Calls the external geocoder directly by full URL. city and content are URL-encoded into the
     * query; a null city goes as "null".
     */
    public static void geoDecode(String city, String content, final ConnectionHandler handler) {
        // Maps the whole reply with Gson to the geocoder result model, with no status check and no
        // catch, so any reply reaching onSuccessCallBack reports OK with that object.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject jsonObject) {
                TencentGeoCoderResult result = new Gson().fromJson(jsonObject.toString(), new TypeToken<TencentGeoCoderResult>() {
                }.getType());
                handler.onFinish(ConnectionResult.OK, result);
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        try {
            // The base comes from the sharecircle.geocoder.url system property when set, else the
            // built-in default. region and address are URL-encoded as UTF-8, so spaces become '+':
            // a content of "a b" is sent as address=a+b.
            XCircleClient.getAsyncWithFullURL(System.getProperty("sharecircle.geocoder.url", "http://apis.map.qq.com/ws/geocoder/v1/") + "?region=" + URLEncoder.encode(String.valueOf(city), "UTF-8") + "&address=" + URLEncoder.encode(content, "UTF-8") +
                    "&key=YOUR_TENCENT_MAP_KEY", handle);
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not expected to run; if it did,
            // ERROR would be reported at once, before any request is made.
            handler.onFinish(ConnectionResult.ERROR, e);
        }
    }

    public static void getKeywords(final ConnectionHandler handler) {

        // body is read before status; on SUCCESS body.list is mapped to a list of plain strings
        // and reported with OK.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {
                try {
                    JSONObject jsonObject = result.getJSONObject(CONTENT);

                    String status = result.getString("status");

                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<String> items = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                        }.getType());
                        handler.onFinish(ConnectionResult.OK, items);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) result.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        XCircleClient.getAsyncWithToken(KEYWORDS, handle);
    }

    public static void getPrivateCategories(final ConnectionHandler handler) {
        // Reads the user's categories: body is read before status, and on SUCCESS body.list is
        // mapped to Category objects.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {
                try {
                    JSONObject jsonObject = result.getJSONObject(CONTENT);

                    String status = result.getString("status");

                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<Category> items = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<List<Category>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, items);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) result.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };
        XCircleClient.getAsyncWithToken(USER_CATEGORIES, handle);
    }

    public static void updatePrivateCategories(ArrayList<Category> categories, final ConnectionHandler handler) {
        // Reply handling matches getPrivateCategories: body before status, body.list of the reply
        // mapped to Category objects and returned with OK.
        JSONObjectAsyncHandle handle = new JSONObjectAsyncHandle() {

            @Override
            public void onSuccessCallBack(JSONObject result) {
                try {
                    JSONObject jsonObject = result.getJSONObject(CONTENT);

                    String status = result.getString("status");

                    if (APIConnectionManager.SUCCESS.equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<Category> items = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<List<Category>>() {
                                }.getType());
                        handler.onFinish(ConnectionResult.OK, items);
                    } else // error;
                    {
                        JSONObject body = (JSONObject) result.get("body");
                        Errors errors = new Errors();
                        JSONObject errorJ = (JSONObject) body.get("error");
                        Gson gsonM = new Gson();
                        List<String> msgs = gsonM.fromJson(errorJ.getString("msg"), new TypeToken<List<String>>() {
                        }.getType());
                        errors.msgs = msgs;
                        errors.code = errorJ.getInt("code");
                        handler.onFinish(ConnectionResult.ERROR, errors);

                    }
                } catch (JSONException e) {
                    handler.onFinish(ConnectionResult.ERROR, e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                handler.onFinish(ConnectionResult.ERROR, statusCode);
            }

            @Override
            public void onException(Exception exception) {
                handler.onFinish(ConnectionResult.ERROR, exception);
            }

        };

        // Joins categoryId values the way getProfileList joins user ids: ids 2 and 5 give "2,5,"
        // and then "2,5"; an empty list sends category as an empty string.
        String result = "";

        for (Category c : categories) {
            result += c.categoryId + ",";
        }

        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("category", result));

        XCircleClient.postAsyncWithToken(USER_CATEGORIES, handle, params);
    }
}
