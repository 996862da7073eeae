/*
 * Sets up shared libraries once per process and keeps the signed-in user's profile in static
 * fields, with a copy in the private "UserInfo" preferences file. onCreate initializes xUtils,
 * logging, both preference files, the version string, the image loader and the speech SDK, in that
 * order. Its last step is loadUserFromPrefs, which copies a saved login back into the statics.
 * saveUserInfo parses a login JSON array and writes its first user to both preferences and
 * statics. clearLogin drops the login keys, and exitApp finishes registered activities and ends
 * the process. Other code reads the statics directly, so they hold real values only after onCreate
 * has run.
 */
package com.soldedor.fm086.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.soldedor.fm086.R;
import com.soldedor.fm086.beans.UserInfo;
import com.soldedor.fm086.utils.Timber;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

public class BaseApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it is null for any code that runs before the application object is
     * created.
     */
    public static BaseApplication instance;

    /**
     * Filled from the package's versionName during onCreate and empty until then.
     */
    public static String appVersion = "";

    public static boolean enabled;

    /**
     * The user fields below are set together by saveUserInfo or loadUserFromPrefs; until one of
     * them runs they keep Java defaults (0 or null).
     */
    public static int userType;
    public static String userName;
    public static int userId;
    public static String companyName;
    public static String userEwm;
    public static String logoTimeStamp;
    public static String ewmTimeStamp;
    public static String userMobile;
    public static String userMail;
    public static String userWeixin;
    public static int userProvince;
    public static int userCity;
    public static int userCounty;
    public static String userPostcode;
    public static String userAddress;
    public static int accountType;
    public static int userModel;
    public static String userCountry;
    public static String linkman = "";
    /** Prefills the source field of new entries and corrections. */
    public static String defaultSource = "";

    /**
     * True after saveUserInfo, or at startup when the stored "islogin" flag is set; clearLogin
     * sets it back to false.
     */
    public static boolean loggedIn = false;
    public static String userLogo = "";
    public static String userRcode = "";
    /**
     * One editor is created at startup and reused by every write in this class, and each write
     * sequence ends with commit.
     */
    public static SharedPreferences userPrefs;
    public static SharedPreferences.Editor userPrefsEditor;
    /**
     * The "Name_PW" file is only opened here; this class never reads from or writes to it.
     */
    public static SharedPreferences namePwPrefs;
    public static SharedPreferences.Editor namePwEditor;

    /**
     * Filled by addActivity so that exitApp can finish every registered screen; the list holds
     * strong references.
     */
    private List<Activity> activities = new LinkedList<Activity>();
    public static List<String> stringList = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // xutils
        x.Ext.init(this); // 初始化

        // timber 日志
        // Initialize timber.
        Timber.plant(new Timber.DebugTree());


        // The preference files must be opened before loadUserFromPrefs runs at the end of
        // onCreate, because it reads userPrefs; calling it earlier would dereference a null field.
        userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        userPrefsEditor = userPrefs.edit();

        namePwPrefs = getSharedPreferences("Name_PW", Context.MODE_PRIVATE);
        namePwEditor = namePwPrefs.edit();

        appVersion = readVersionName();

        // ImageLoader
        initImageLoader();

        //讯飞语音初始化
        SpeechUtility.createUtility(this, "appid=" + "YOUR_APP_ID");

        // Runs last so the prefs are ready; a saved login is in the statics before any activity
        // reads them.
        loadUserFromPrefs();
    }

    /**
     * Every display request that gives no options of its own uses these defaults. The same icon
     * appears while loading, for an empty URI and on failure. Images are cached in memory and on
     * disk. IN_SAMPLE_POWER_OF_2 decodes at a power-of-two reduction, so a 1600-pixel-wide image
     * for a 400-pixel view is decoded at a quarter size. ARGB_8888 costs 4 bytes per pixel, so
     * 100×100 pixels take 40,000 bytes. This must run before any ImageLoader display call.
     */
    private void initImageLoader() {
        // 配置 ImageLoader
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.icon_username);
        optionsBuilder.showImageForEmptyUri(R.drawable.icon_username);
        optionsBuilder.showImageOnFail(R.drawable.icon_username);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        DisplayImageOptions defaultOptions = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so decoding threads yield to the UI
        // thread.
        configBuilder.threadPriority(3);
        // Keeps only one decoded size per image URI in the memory cache instead of one per target
        // view size.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        configBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // LIFO starts the most recently requested images first, which favours views that just came
        // on screen.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoaderConfiguration config = configBuilder.build();
        // 初始化ImageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * Looks up this app's own package with no extra flags and returns its versionName.
     */
    private String readVersionName() {
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    /**
     * No method in this class removes entries, so activities stay listed until exitApp.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes each registered activity in the order it was added, then System.exit(0) ends the
     * process. On the next launch the statics start empty and are refilled from preferences.
     */
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }

        System.exit(0);
    }

    /**
     * loginJson must be a JSON array. Only element 0 is used, and an empty array makes get(0)
     * throw before anything is stored. The values are committed to preferences first and then
     * copied into the statics.
     */
    public void saveUserInfo(String loginJson) {
        List<UserInfo> userInfos = parseUserList(loginJson);
        UserInfo userInfo = userInfos.get(0);

        userPrefsEditor.putBoolean("islogin", true);
        userPrefsEditor.putInt("id", userInfo.getId());
        userPrefsEditor.putString("name", userInfo.getName());
        userPrefsEditor.putInt("userType", userInfo.getUserType());
        userPrefsEditor.putString("companyName", userInfo.getCompanyName());
        userPrefsEditor.putString("logo", userInfo.getLogo());
        userPrefsEditor.putString("ewm", userInfo.getEwm());
        userPrefsEditor.putString("timeStampLogo", userInfo.getTimeStampLogo());
        userPrefsEditor.putString("timeStampEwm", userInfo.getTimeStampEwm());
        userPrefsEditor.putString("mobile", userInfo.getMobile());
        userPrefsEditor.putString("mail", userInfo.getMail());
        userPrefsEditor.putString("weixin", userInfo.getWeixin());
        userPrefsEditor.putString("UserRcode", userInfo.getRcode());

        userPrefsEditor.putInt("province", userInfo.getProvince());
        userPrefsEditor.putInt("city", userInfo.getCity());
        userPrefsEditor.putInt("county", userInfo.getCounty());
        userPrefsEditor.putString("postcode", userInfo.getPostcode());
        userPrefsEditor.putString("address", userInfo.getAddress());
        // Stored under "type" and read back into accountType, a separate key from "userType".
        userPrefsEditor.putInt("type", userInfo.getType());
        userPrefsEditor.putInt("model", userInfo.getModel());
        userPrefsEditor.putString("country", userInfo.getCountry());
        // companyMember goes to preferences only; no static field keeps it.
        userPrefsEditor.putInt("companyMember", userInfo.getCompanyMember());

        // commit writes synchronously and returns only when the write finishes, so the login
        // survives a process kill that follows.
        userPrefsEditor.commit();

        loggedIn = true;
        userId = userInfo.getId();
        userName = userInfo.getName();
        userType = userInfo.getUserType();
        companyName = userInfo.getCompanyName();
        userLogo = userInfo.getLogo();
        userEwm = userInfo.getEwm();
        logoTimeStamp = userInfo.getTimeStampLogo();
        ewmTimeStamp = userInfo.getTimeStampEwm();
        userMobile = userInfo.getMobile();
        userMail = userInfo.getMail();
        userWeixin = userInfo.getWeixin();
        userRcode = userInfo.getRcode();
        userProvince = userInfo.getProvince();
        userCity = userInfo.getCity();
        userCounty = userInfo.getCounty();
        userPostcode = userInfo.getPostcode();
        userAddress = userInfo.getAddress();
        accountType = userInfo.getType();
        userModel = userInfo.getModel();
        userCountry = userInfo.getCountry();
        userInfo.getCompanyMember();
    }

    public static List<UserInfo> parseUserList(String loginJson){
        // Parses the text into a generic array, serializes it again, and parses that into typed
        // UserInfo objects with fastjson. The method is static, so it works without an application
        // instance.
        return com.alibaba.fastjson.JSON.parseArray(
                com.alibaba.fastjson.JSON.parseArray(loginJson).toJSONString(), UserInfo.class);
    }

    /**
     * Removes only the flag, the id and the rcode. The other profile keys stay in the file but are
     * ignored at startup because "islogin" then reads false. The other in-memory statics keep
     * their values until overwritten.
     */
    public void clearLogin() {
        userPrefsEditor.remove("islogin");
        userPrefsEditor.remove("id");
        userPrefsEditor.remove("UserRcode");
        loggedIn = false;
        userId = 0;
        userRcode = "";
        userPrefsEditor.commit();
    }

    /**
     * Does nothing unless the "islogin" flag is stored as true. Missing keys come back as "" or 0,
     * so the statics are never null after this branch runs.
     */
    public void loadUserFromPrefs() {
        if (userPrefs.getBoolean("islogin", false)) {
            loggedIn = true;
            userId = userPrefs.getInt("id", 0);

            userName = userPrefs.getString("name", "");
            userType = userPrefs.getInt("userType", 0);
            companyName = userPrefs.getString("companyName", "");
            userLogo = userPrefs.getString("logo", "");
            userEwm = userPrefs.getString("ewm", "");
            logoTimeStamp = userPrefs.getString("timeStampLogo", "");
            ewmTimeStamp = userPrefs.getString("timeStampEwm", "");
            userMobile = userPrefs.getString("mobile", "");
            userMail = userPrefs.getString("mail", "");
            userWeixin = userPrefs.getString("weixin", "");
            userRcode = userPrefs.getString("UserRcode", "");

            userProvince = userPrefs.getInt("province", 0);
            userCity = userPrefs.getInt("city", 0);
            userCounty = userPrefs.getInt("county", 0);
            userPostcode = userPrefs.getString("postcode", "");
            userAddress = userPrefs.getString("address", "");
            accountType = userPrefs.getInt("type", 0);
            userModel = userPrefs.getInt("model", 0);
            userCountry = userPrefs.getString("country", "");

            userPrefs.getInt("companyMember", 0);
        }
    }
}
