/*
 * Hosts a Cocos2d-x game activity and gives the game a static bridge to platform services.
 * Comma-separated key or key=value parameters come first from the native getDefines during
 * onCreate and later from initApp. Both are merged into the static mParams map, and the presence
 * of a key switches features on, such as logging, social helpers, GameCircle, sound mixing,
 * downloads, GPS, game services, analytics and keyguard dismissal. Static methods reach the
 * running activity through mContext, which onCreate sets and onDestroy clears, while the lifecycle
 * overrides forward to whichever helpers the map enabled. It also offers path and copy utilities,
 * intent-based mail, sharing and URL launching, analytics hits, alarm-scheduled notifications
 * whose ids persist in SharedPreferences, and ad hooks for a subclass to override.
 */
package com.zenvira.library;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.zenvira.library.GameServices.GameService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

//==========================================================================================================
public class CoreActivity extends Cocos2dxActivity
{
    /**
     * The one running activity, assigned at the start of onCreate and set to null in onDestroy.
     * Static entry points that use it need an activity that has been created and not yet
     * destroyed. mParams below holds every parsed parameter for the process and is never cleared,
     * so a key stays present once parsed and a later value for the same key replaces the earlier
     * one.
     */
    protected static CoreActivity mContext;
    private static final String TAG = CoreActivity.class.getSimpleName();
    /**
     * Created by initGPS or on demand by gps("start"). onResume starts it and onPause stops it
     * while it is non-null, and onDestroy drops the reference.
     */
    private static GPSTracker gpsTracker = null;

    // Params object
    protected static Map<String, String> mParams = new HashMap<String, String>();

    // Sound and Download plugins
    private static SoundMixer soundMixer = null;
    /**
     * soundMixer, downloader and gameServices stay null until initApp sees the matching key. Until
     * then the sound and download wrappers return 0, 0.0, false or an empty string instead of
     * forwarding.
     */
    private static Downloader downloader = null;
    private static GameServices gameServices = null;

    // Analytics
    private static String mAnalyticsId;
    /**
     * Null until initAnalytics runs. Every sendGA method checks it and does nothing while it is
     * null.
     */
    private static Tracker mGATracker = null;

    //------------------------------------------------------------------------------------------------------
    private static void parseParams(String params)
    {
        // Load the parameters to control initialization
        String[] entries = params.split(",");
        // Each comma-separated entry becomes one map entry: "log,facebookId=123,a=b=c" stores log
        // as "", facebookId as "123" and a as "b=c". String.split drops trailing empty strings, so
        // "log," yields only the "log" entry, while a leading comma still yields the empty key.
        for(int i=0; i<entries.length; i++)
        {
            // An empty entry such as the one between ",," splits to a single empty string and is
            // stored under the key "".
            // Only the first '=' splits, so a value such as a URL with a query keeps its own.
            String[] keyValue = entries[i].split("=", 2);
            // With the limit of 2 the split gives one element only when the entry has no '='. "a="
            // gives ["a", ""], so a key with no value is stored as an empty string either way.
            if(keyValue.length==1)
            {
                mParams.put(keyValue[0], "");
                Log.v(TAG, "Java::initApp param: " + keyValue[0]);
            }
            else if(keyValue.length>=2)
            {
                mParams.put(keyValue[0], keyValue[1]);
                Log.v(TAG, "Java::initApp param: " + keyValue[0] + " = " + keyValue[1]);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    private void initLog()
    {
        // Only setup this log when the param has been used
        boolean enabled = (mParams.get("log")!=null);
        // Only presence is tested, so "log", "log=" and even "log=0" all enable logging; the value
        // is ignored.
        Log.init(mContext,enabled);
    }

    //------------------------------------------------------------------------------------------------------
    public static void v( String tag, String message )
    {
        // These five static methods pass tag and message unchanged to the same-named methods of
        // the package's Log class, giving native and Java callers one static entry point per
        // level.
        Log.v(tag,message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void d( String tag, String message )
    {
        Log.d(tag,message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void i( String tag, String message )
    {
        Log.i(tag,message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void w( String tag, String message )
    {
        Log.w(tag,message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void e( String tag, String message )
    {
        Log.e(tag,message);
    }

    //------------------------------------------------------------------------------------------------------
    private void initFacebook(Bundle savedInstanceState)
    {
        // Runs from onCreate, so it only sees keys that were in the defines string. A "facebook"
        // key without a non-empty "facebookId" only logs an error and skips setup.
        if(mParams.get("facebook")!=null)
        {
            // Obtain app id
            String facebookId = mParams.get("facebookId");
            if( facebookId!=null && facebookId.length()>0 )
            {
                // Setup the helper with the new appid
                Log.d(TAG, "Java::initFacebook appID=" + facebookId );
                // setup hands the id and this activity to the helper before the helper's onCreate
                // receives the saved state bundle.
                FacebookHelper.setup(facebookId, mContext);
                FacebookHelper.sharedHelper().onCreate(savedInstanceState);
            }
            else
            {
                // Missing app id option
                Log.e(TAG, "Java::initFacebook app id not specified in params" );
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    private void initGPlus()
    {
        // Check if social services are enabled
        if(mParams.get("gplus")!=null)
        {
            // storeUrl is assigned before setup and is null when no "appStoreUrl" key was parsed.
            GPlusHelper.storeUrl = mParams.get("appStoreUrl");
            GPlusHelper.sharedHelper().setup(this);
        }
    }

    //------------------------------------------------------------------------------------------------------
    private void createAppDataDirectory(Context ctx)
    {
        // Without the external-storage write permission nothing is created and only an error is
        // logged.
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = ctx.checkCallingOrSelfPermission(permission);
        if (res != PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "Unable to create app data directory: Need permission " + permission);
        }
        else try
        {
            String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Builds <external storage>/Android/data/<package name>, the same directory that
            // copyFileToPublic copies into.
            storageDir = storageDir + File.separator + "Android" + File.separator + "data" + File.separator + ctx.getPackageName();
            File dataDirFile = new File(storageDir);
            // The .nomedia marker is only attempted when this call had to create the directory; an
            // existing directory is left as it is, with or without a marker.
            if(!dataDirFile.exists())
            {
                boolean result = dataDirFile.mkdirs();
                Log.d(TAG,"Java::createAppDataDirectory - data directory path="+storageDir+" result="+result);

                // Add .nomedia file to prevent media scanner from reading it
                String noMediaPath = storageDir + File.separator + ".nomedia";
                File noMediaFile = new File(noMediaPath);
                if(!noMediaFile.exists())
                {
                    result = noMediaFile.createNewFile();
                    Log.d(TAG,"Java::createAppDataDirectory - .nomedia file path="+noMediaPath+" result="+result);
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, such as an IOException from createNewFile, is logged and onCreate
            // continues.
            Log.e(TAG,"Failed to register app data directory: " + e.getMessage());
        }
    }

    //------------------------------------------------------------------------------------------------------
    private int getImmersiveUiFlags()
    {
        int newUiOptions = 0;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        }

        // New in Jellybean and later
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        // Level 19 and later
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        return newUiOptions;
    }

    //------------------------------------------------------------------------------------------------------
    private void setImmersiveMode(boolean immersive)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
        {
            Log.d(TAG,"Java::setImmersiveMode = "+immersive);

            final View v = this.getWindow().getDecorView();

            if(immersive)
            {
                v.setSystemUiVisibility(getImmersiveUiFlags());
                v.setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener()
                        {
                            @Override
                            public void onSystemUiVisibilityChange(int flags)
                            {
                                Log.d(TAG,"onSystemUiVisibilityChange flags="+flags);
                                if(flags==View.SYSTEM_UI_FLAG_VISIBLE)
                                {
                                    v.setSystemUiVisibility(getImmersiveUiFlags());
                                }
                            }
                        }
                );
            }
            else
            {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                v.setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate and the log line below, because getWidthInPixels and the
        // other static helpers read mContext.
        mContext = this;

        // Cocos2dxActivity onCreate (this must go first!)
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Java::onCreate "+getWidthInPixels()+" x "+getHeightInPixels() );

        // Keep the screen awake
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Obtain the defines
        Log.d(TAG, "Java::onCreate getDefines querying");
        // The native getDefines supplies the first parameter string. It is parsed with the same
        // rules as the string later given to initApp, and into the same map.
        String defines = getDefines();
        Log.d(TAG, "Java::onCreate getDefines = "+defines);
        // initLog, initFacebook and initGPlus run right after this parse, so they only react to
        // keys present in the defines; keys that first arrive through initApp do not trigger them.
        parseParams(defines);

        // Setup logging
        initLog();

        // Setup facebook
        initFacebook(savedInstanceState);

        // Setup google plus
        initGPlus();

        // Create data directory on sdcard
        createAppDataDirectory(this);
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        Log.d(TAG, "Java::onStart");
        super.onStart();

        // Gplus
        if(mParams.containsKey("gplus"))
        {
            // Google+ start handling runs here and again in onResume, each time only while "gplus"
            // is in the map.
            GPlusHelper.sharedHelper().handleOnStart(this);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        Log.d(TAG, "Java::onStop");
        super.onStop();

        // Gplus
        if(mParams.containsKey("gplus"))
        {
            GPlusHelper.sharedHelper().handleOnStop();
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        Log.d(TAG, "Java::onResume");

        // GPS
        if( gpsTracker !=null )
        {
            // Tracking restarts before super.onResume, matching onPause, which stops it before
            // super.onPause.
            gpsTracker.start();
        }

        // facebook
        if(mParams.containsKey("facebook"))
        {
            FacebookHelper.sharedHelper().onResume();
        }

        // GameCircle is configured and initialized on every resume and released on every pause.
        // The popup, leaderboard and achievements settings are set before initialize is called.
        if(mParams.containsKey("gamecircle"))
        {
            // Setup the gamecircle popup location
            if(!mParams.containsKey("amazon"))
            {
                // Without an "amazon" key the popup is disabled.
                GameCircleHelper.sharedHelper().disablePopup();
            }
            if(mParams.containsKey("gamecircleLeaderboard"))
            {
                GameCircleHelper.sharedHelper().setLeaderboard();
            }
            if(mParams.containsKey("gamecircleAchievements"))
            {
                GameCircleHelper.sharedHelper().setAchievements();
            }
            GameCircleHelper.sharedHelper().initialize(this);
        }

        // gplus
        if(mParams.containsKey("gplus"))
        {
            // Same call as in onStart, so a start followed by a resume invokes handleOnStart
            // twice.
            GPlusHelper.sharedHelper().handleOnStart(this);
        }

        // The superclass resume runs last, after the helpers above.
        super.onResume();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
        Log.d(TAG, "Java::onPause");

        // GPS
        if( gpsTracker !=null )
        {
            gpsTracker.stop();
        }

        // facebook
        if(mParams.containsKey("facebook"))
        {
            FacebookHelper.sharedHelper().onPause();
        }

        // gamecircle
        if(mParams.containsKey("gamecircle"))
        {
            // Balances the initialize call made in onResume.
            GameCircleHelper.sharedHelper().release();
        }

        super.onPause();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "Java::onBackPressed");

        // TODO:  Add notification or event or other code here to handle back press and return to the game
        super.onBackPressed();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "Java::onDestroy");

        if( soundMixer!=null )
        {
            soundMixer = null;
        }

        if( downloader!=null )
        {
            downloader = null;
        }

        if( gpsTracker!=null )
        {
            gpsTracker = null;
        }

        if(mParams.containsKey("facebook"))
        {
            FacebookHelper.sharedHelper().onDestroy();
        }

        if(mParams.containsKey("gamecircle"))
        {
            GameCircleHelper.sharedHelper().destroy();
        }

        // After this, getWritePath and getCachePath return empty strings, and the other static
        // methods that use mContext need a new onCreate first.
        mContext = null;
        super.onDestroy();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "Java::onActivityResult - " + requestCode);

        // Google+ gets the result first and ends the dispatch when it reports the request as
        // handled, so Facebook only sees results that Google+ did not take.
        if(mParams.containsKey("gplus"))
        {
            boolean handled = GPlusHelper.sharedHelper().handleOnActivityResult(requestCode, resultCode, data);
            if(handled)
            {
                Log.d(TAG, "onActivityResult handled by GPlusHelper.");
                return;
            }
        }

        if(mParams.containsKey("facebook"))
        {
            boolean handled = FacebookHelper.sharedHelper().onActivityResult(requestCode, resultCode, data);
            if(handled)
            {
                Log.d(TAG, "onActivityResult handled by FacebookHelper.");
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The superclass saves its state first; the Facebook helper then receives the same Bundle,
        // which a recreated activity passes to initFacebook.
        super.onSaveInstanceState(savedInstanceState);

        // Save the state of the facebook session
        if(mParams.containsKey("facebook"))
        {
            FacebookHelper.sharedHelper().onSaveInstanceState(savedInstanceState);
        }
    }

    //---------------------------------------------------------------------------------------------------
    public static boolean initApp(String params)
    {
        // Log the params
        Log.d(TAG, "Java::initApp - "+params);
        // Parses into the same map that onCreate filled, so keys from both strings are visible
        // below; a key given in both takes its value from this string.
        parseParams(params);

        // The first exception ends the whole sequence. For example,
        // "gameservices,gameMatchProtocol=x,analytics" makes Integer.parseInt throw inside
        // initGameServices, so social photos, tracking, analytics and the keyguard flag are
        // skipped and false is returned.
        boolean bResult = true;

        // Handle misc device features and content
        try
        {
            // SoundMixer
            if(mParams.get("soundmixer")!=null)
            {
                initSoundMixer();
            }

            // Downloader
            if(mParams.get("downloader")!=null)
            {
                initDownloader();
            }

            // GPS
            if(mParams.get("gps")!=null)
            {
                initGPS();
            }

            // GameServices
            if(mParams.get("gameservices")!=null)
            {
                initGameServices();
            }

            // Facebook and Plus shared photos
            if(mParams.get("facebook")!=null || mParams.get("gplus")!=null)
            {
                // Either social key selects the photo sizes for both helpers at once.
                initSocialPhotos();
            }

            // Tracking
            if(mParams.get("tracking")!=null)
            {
                initTracking();
            }

            // Analytics
            if(mParams.get("analytics")!=null)
            {
                // The id comes from the separate "analyticsId" key and is null when that key is
                // absent.
                initAnalytics(mParams.get("analyticsId"));
            }

            // Disable the screen lock
            if(mParams.get("screenlockDisabled")!=null)
            {
                Log.d(TAG, "Disabling screen lock" );
                // Adds the dismiss-keyguard window flag to the current activity's window, so
                // mContext must be set.
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "Java::initApp failed - " + e.getMessage() );
            bResult = false;
        }

        return bResult;
    }

    //---------------------------------------------------------------------------------------------------
    // Activate the application
    public static void activateApp()
    {
        Log.d(TAG, "Java::activateApp");

        // Only an "interstitial" key causes work here, through the subclass's _loadAdInterstitial.
        if(mParams.containsKey("interstitial"))
        {
            loadAdInterstitial();
        }
    }

    //---------------------------------------------------------------------------------------------------
    public static String getAppName()
    {
        String s = "";
        try
        {
            final PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
            // labelRes is 0 when the label is not a string resource; getString then throws and the
            // catch returns an empty name. That empty name also reaches the share subject, game
            // messages and notification extras that use this method.
            s = mContext.getString(pi.applicationInfo.labelRes);
        }
        catch(Exception e)
        {
            s = "";
        }
        return s;
    }

    //---------------------------------------------------------------------------------------------------
    public static String getAppVersion()
    {
        String s = "";
        try
        {
            final PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
            // versionName can itself be null, in which case null is returned instead of the empty
            // default.
            s = pi.versionName;
        }
        catch(Exception e)
        {
            s = "";
        }
        return s;
    }

    //---------------------------------------------------------------------------------------------------
    public static String getDeviceVersion()
    {
        String s = "";
        try
        {
            s = Build.VERSION.RELEASE;
        }
        catch(Exception e)
        {
            s = "";
        }
        return s;
    }

    //---------------------------------------------------------------------------------------------------
    public static String getDeviceModel()
    {
        String s = "";
        try
        {
            s = Build.MODEL;
        }
        catch(Exception e)
        {
            s = "";
        }
        return s;
    }

    //---------------------------------------------------------------------------------------------------
    //! Get the global scaling factor used for Hi-res devices only
    public static float getScale()
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The logical density: 1.0 at 160 dpi and 2.0 at 320 dpi.
        return metrics.density;
    }

    //---------------------------------------------------------------------------------------------------
    //! Get the width of the screen in pixels
    public static int getWidthInPixels()
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Width and height come from the current display metrics, so they reflect the current
        // orientation.
        return metrics.widthPixels;
    }

    //---------------------------------------------------------------------------------------------------
    //! Get the height of the screen in pixels
    public static int getHeightInPixels()
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    //---------------------------------------------------------------------------------------------------
    //! Get the write directory for the app
    public static String getWritePath()
    {
        String s = "";
        // Returns an empty string instead of failing when called before onCreate or after
        // onDestroy.
        if(mContext==null)
        {
            return s;
        }
        File f = mContext.getFilesDir();
        if(f == null)
        {
            return s;
        }
        // The trailing separator lets callers append a file name directly, as in "<files
        // dir>/save.dat".
        s = f.getAbsolutePath() + File.separatorChar;
        return s;
    }

    //---------------------------------------------------------------------------------------------------
    //! Get the cache directory for the app
    public static String getCachePath()
    {
        String s = "";
        if(mContext==null)
        {
            return s;
        }
        // Same contract as getWritePath, but for the cache directory, which the system may clear.
        File f = mContext.getCacheDir();
        if(f == null)
        {
            return s;
        }
        s = f.getAbsolutePath() + File.separatorChar;
        return s;
    }

    //---------------------------------------------------------------------------------------------------
    public static String getPublicSavePath()
    {
        // Returns the public Pictures directory with a trailing separator, creating it when it is
        // missing. Returns an empty string when external storage or that directory cannot be
        // written.
        File storage = Environment.getExternalStorageDirectory();
        if(storage.exists() && storage.canWrite())
        {
            File pubDir = new File(storage.getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator);
            if(pubDir.exists() && pubDir.canWrite())
            {
                return pubDir.getAbsolutePath() + File.separator;
            }
            else
            {
                // mkdirs also returns false when the directory already exists, so an existing but
                // read-only Pictures directory ends in the empty result.
                boolean success = pubDir.mkdirs();
                if(success)
                {
                    if(pubDir.canWrite()) return pubDir.getAbsolutePath() + File.separator;
                }
            }
        }
        return "";
    }

    //---------------------------------------------------------------------------------------------------
    public static String performCopy(String fromPath, String toPath)
    {
        // Both streams are closed again when the copy fails part way.
        try(FileInputStream istream = new FileInputStream(fromPath);
            FileOutputStream ostream = new FileOutputStream(toPath))
        {
            // Copies in 1 KB chunks. read returns -1 only at end of file, and each write uses the
            // count actually read, so a last chunk of 300 bytes is written as 300, not 1024.
            byte[] buf = new byte[1024];
            int count = 0;
            while((count = istream.read(buf))!=-1)
            {
                ostream.write(buf, 0, count);
            }
            ostream.close();
            istream.close();
            // Reached only when the whole copy finished, so the destination path is returned. Any
            // exception leaves fromPath unchanged, and the caller keeps using the source.
            fromPath = toPath;
        }
        catch( FileNotFoundException ex )
        {
            // ignore
        }
        catch( IOException ex )
        {
            // ignore
        }

        return fromPath;
    }

    //---------------------------------------------------------------------------------------------------
    public static String copyFileToPublic(String filepath)
    {
        // Check the obb and emulated sd cards for permissions
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Every failure branch below falls through to the final return of the unchanged path.
        // Callers get the copy's path on success and the source path otherwise.
        int res = mContext.checkCallingOrSelfPermission(permission);
        if (res != PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "Unable to copy file to public directory: Need permission " + permission);
        }
        else
        {
            // Get file part of path by splitting String by slash character and taking the last part of the array
            String[] segments = filepath.split("/");
            // Takes the text after the last '/': "a/b/shot.png" gives "shot.png". A path ending in
            // '/' gives its last non-empty segment, because split drops trailing empties.
            String file = segments[segments.length - 1];

            // Check external public storage for copy location
            File storage = Environment.getExternalStorageDirectory();
            if (storage.exists() && storage.canWrite())
            {
                // Copies go into the app's directory under Android/data on external storage, the
                // one onCreate may already have created; a file of the same name there is
                // overwritten.
                String pubDataDir = storage.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + mContext.getPackageName() + File.separator;
                File pubDir = new File(pubDataDir);
                if(pubDir.exists() && pubDir.canWrite())
                {
                    filepath = performCopy(filepath, pubDataDir + file);
                }
                else
                {
                    // When the directory is missing or not writable, mkdirs is tried once. If it
                    // returns false, as it does for an existing read-only directory, no copy is
                    // made.
                    boolean success = pubDir.mkdirs();
                    if(success)
                    {
                        if(pubDir.canWrite()) filepath = performCopy(filepath, pubDataDir + file);
                    }
                }
            }
        }

        // Return possibly modified path
        return filepath;
    }

    //---------------------------------------------------------------------------------------------------
    public static boolean fileExists(String path)
    {
        Log.d(TAG,"Java::fileExists for path: " + path);
        File file = new File(path);
        // Also true when a directory exists at that path.
        return file.exists();
    }

    //---------------------------------------------------------------------------------------------------
    public static void sendMail(final String to, final String subject, final String messageBody, final String attachment, final boolean html)
    {
        Log.d(TAG,"Java::sendMail to=" + to + " attachment=" + attachment + " html=" + html );
        // The intent is built and started on the UI thread, so this returns before the chooser
        // appears, and failures surface only as a log line and a toast.
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                    mailIntent.setType("message/rfc822");
                    // A null or empty recipient leaves EXTRA_EMAIL unset.
                    if(to!=null && to.length()>0) mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    if(attachment!=null && attachment.length()>0)
                    {
                        // The attachment is first copied to external storage so the receiving app
                        // gets a file URI outside the private files directory; if no copy is
                        // possible, the original path is used.
                        String attachmentPath = copyFileToPublic(attachment);
                        Uri uri = Uri.fromFile(new File(attachmentPath));
                        mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if(html)
                    {
                        // Html.fromHtml turns the markup into styled text, so the extra carries a
                        // CharSequence instead of the raw HTML string.
                        mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBody));
                    }
                    else
                    {
                        mailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                    }
                    // Wrapping the intent in a chooser lets the user pick among the apps that
                    // handle message/rfc822.
                    mContext.startActivity(Intent.createChooser(mailIntent, "Send Email"));
                }
                catch (Exception e)
                {
                    Log.e(TAG,"Java::Exception creating email " + e.getMessage());
                    Toast.makeText(mContext,"Error creating email",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------------
    public static Intent createCustomChooser(Intent baseIntent)
    {
        // Obtain base intent properties
        String message = baseIntent.getStringExtra(Intent.EXTRA_TEXT);
        String subject = baseIntent.getStringExtra(Intent.EXTRA_SUBJECT);
        Uri stream = baseIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        String mimeType = baseIntent.getType();
        // A missing or empty type falls back to text/plain for the per-app intents.
        if (mimeType == null || mimeType.length() <= 0)
        {
            // Use the default mime type
            mimeType = "text/plain";
        }

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        // Lists the apps that can handle the base intent. One targeted copy is built per app so
        // each app can get its own text.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(baseIntent, 0);
        // facebookShare enables the special text for the Facebook app. appUniversalUrl takes
        // precedence over appStoreUrl, and with neither key the URL part is empty.
        boolean hasFbShare = mParams.containsKey("facebookShare");
        String appUrl = "";
        if(mParams.containsKey("appUniversalUrl"))
        {
            appUrl = mParams.get("appUniversalUrl");
        }
        else if(mParams.containsKey("appStoreUrl"))
        {
            appUrl = mParams.get("appStoreUrl");
        }

        if (!resInfo.isEmpty())
        {
            try
            {
                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType( mimeType );
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                    // Customize the facebook share intent for better results
                    if (packageName.equalsIgnoreCase("com.facebook.katana") && hasFbShare)
                    {
                        // Escape the message for facebook
                        String encodedMessage = URLEncoder.encode(message, "UTF-8");

                        // add share message as param for facebook please
                        String shareUrl = appUrl + "?message="+encodedMessage;
                        // Facebook gets only the URL, with the message in a query parameter: the
                        // message "Hi there" becomes appUrl + "?message=Hi+there", since
                        // URLEncoder writes spaces as '+'.
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    }
                    else
                    {
                        // Add a normal share string
                        String shareMessage = message + " " + appUrl;
                        // Other apps get the message, a space and then the URL, as in "Hi there "
                        // + appUrl.
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    }

                    // Add the photo stream -
                    if (stream != null)
                    {
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, stream);
                    }

                    // setPackage restricts each copy to the one app it was built for.
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }

                // Create the chooser
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "Share to:");
                // The last targeted intent became the chooser's main target and the rest are
                // offered as initial intents. With apps A, B and C, C is the target and A and B
                // are the extra entries.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
            catch( Exception e )
            {
                // On any exception, including URLEncoder throwing on a null message, control falls
                // through to a plain chooser over the base intent.
                Log.e(TAG, "Failed to create custom chooser: "+e.getMessage());
            }
        }

        // Just return the basic intent chooser
        return Intent.createChooser(baseIntent, "Share to:");
    }

    //---------------------------------------------------------------------------------------------------
    public static void shareMessage(final String message, final String photo)
    {
        Log.d(TAG,"Java::shareMessage=" + message + " photo=" + photo );
        // Runs on the UI thread like sendMail; the subject is the app name and the text is the raw
        // message.
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Intent baseIntent = new Intent(Intent.ACTION_SEND);
                    baseIntent.setType("text/plain");
                    baseIntent.putExtra(Intent.EXTRA_TEXT, message);
                    baseIntent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
                    if(photo!=null && photo.length()>0)
                    {
                        String publicPhotoPath = copyFileToPublic(photo);
                        Uri photoUri = Uri.fromFile(new File(publicPhotoPath));
                        baseIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                        // A photo switches the type to image/png, which then also decides which
                        // apps createCustomChooser queries and the type that each targeted intent
                        // carries.
                        baseIntent.setType("image/png");
                    }

                    // Create the custom intent chooser
                    Intent shareIntent = createCustomChooser(baseIntent);

                    // Show the custom intent chooser
                    mContext.startActivity(shareIntent);
                }
                catch (Exception e)
                {
                    Log.e(TAG,"Java::Exception sharing message " + e.getMessage());
                    Toast.makeText(mContext,"Error sharing message",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------------
    public static void shareMessageToFacebook(final String message, final String photo)
    {
        Log.d(TAG,"Java::shareMessageToFacebook: " + message + " with photo: " + photo);
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The photo is made public first, and ShareHelper gets the current activity
                    // before launching. A false result only shows a toast.
                    String publicPath = copyFileToPublic(photo);
                    ShareHelper.sharedHelper().setActivity(mContext);
                    boolean result = ShareHelper.sharedHelper().launchFacebook(message,publicPath);
                    if(!result)
                    {
                        Toast.makeText(mContext,"Facebook app was not found.",Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG,"Java::Exception opening url " + e.getMessage());
                    Toast.makeText(mContext,"Error sharing with facebook",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------------
    public static void shareMessageToTwitter(final String message, final String photo)
    {
        Log.d(TAG,"Java::shareMessageToTwitter: " + message + " with photo: " + photo);
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Same flow as shareMessageToFacebook, with Twitter as the target.
                    String publicPath = copyFileToPublic(photo);
                    ShareHelper.sharedHelper().setActivity(mContext);
                    boolean result = ShareHelper.sharedHelper().launchTwitter(message,publicPath);
                    if(!result)
                    {
                        Toast.makeText(mContext,"Twitter app not found.",Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG,"Java::Exception opening url " + e.getMessage());
                    Toast.makeText(mContext,"Error sharing with twitter",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------------
    public static void openURL(final String url)
    {
        Log.d(TAG,"Java::openURL " + url);
        // A null or empty URL is ignored without posting anything to the UI thread.
        if(url!=null && url.length()>0)
        {
            mContext.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Uri.parse does not validate its input, so an address that no app can
                        // view makes startActivity throw, which ends in the toast.
                        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(openIntent);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"Java::Exception opening url " + e.getMessage());
                        Toast.makeText(mContext,"Error opening browser",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    //---------------------------------------------------------------------------------------------------
    protected float _getAdHeight()
    {
        // Overridden
        return 0.0f;
    }

    //---------------------------------------------------------------------------------------------------
    public static float getAdHeight()
    {
        // The ad and tracking methods below all follow this pattern: a static entry point calls a
        // protected instance hook on mContext. This class's hooks return 0 or false, or do
        // nothing, until a subclass overrides them.
        return mContext._getAdHeight();
    }

    //---------------------------------------------------------------------------------------------------
    protected void _initTracking()
    {
        // Overridden
    }

    //---------------------------------------------------------------------------------------------------
    public static void initTracking()
    {
        // initApp calls this when the "tracking" key is present.
        mContext._initTracking();
    }

    //---------------------------------------------------------------------------------------------------
    protected boolean _isAdPaused()
    {
        // Overridden
        return false;
    }

    //---------------------------------------------------------------------------------------------------
    public static boolean isAdPaused()
    {
        return mContext._isAdPaused();
    }

    //---------------------------------------------------------------------------------------------------
    protected void _setAdPaused(boolean adPaused)
    {
        // Overridden
    }

    //---------------------------------------------------------------------------------------------------
    public static void setAdPaused(boolean adPaused)
    {
        mContext._setAdPaused(adPaused);
    }

    //---------------------------------------------------------------------------------------------------
    protected void _showAdBanner(String id)
    {
        // Overridden
    }

    //---------------------------------------------------------------------------------------------------
    public static void showAdBanner(String id)
    {
        mContext._showAdBanner(id);
    }

    //---------------------------------------------------------------------------------------------------
    protected void _hideAdBanner()
    {
        // Overridden
    }

    //---------------------------------------------------------------------------------------------------
    public static void hideAdBanner()
    {
        mContext._hideAdBanner();
    }

    //---------------------------------------------------------------------------------------------------
    protected void _initAdInterstitial(String id)
    {
        // Overridden
    }

    //---------------------------------------------------------------------------------------------------
    public static void initAdInterstitial(String id)
    {
        mContext._initAdInterstitial(id);
    }

    //---------------------------------------------------------------------------------------------------
    protected void _loadAdInterstitial()
    {
        // Overridden
    }

    //---------------------------------------------------------------------------------------------------
    public static void loadAdInterstitial()
    {
        // activateApp also calls this when "interstitial" is present.
        mContext._loadAdInterstitial();
    }

    //---------------------------------------------------------------------------------------------------
    protected boolean _showAdInterstitial()
    {
        // Overridden
        return false;
    }

    //---------------------------------------------------------------------------------------------------
    public static boolean showAdInterstitial()
    {
        return mContext._showAdInterstitial();
    }

    //---------------------------------------------------------------------------------------------------
    public static void cacheMoreApps()
    {
    }

    //---------------------------------------------------------------------------------------------------
    public static void showMoreApps()
    {
    }

    //-------------------------------------------------------------------------------------------------------
    protected static void initAnalytics(String analyticsId)
    {
        Log.d(TAG,"Java::initAnalytics - id:"+analyticsId);
        // Stores the id and builds the single tracker that the sendGA methods use; calling this
        // again replaces the tracker.
        mAnalyticsId = analyticsId;

        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);
        mGATracker = ga.newTracker(mAnalyticsId);

        // Enable Advertising collector
        if( mParams.containsKey("ads") )
        {
            // Advertising id collection is turned on only when an "ads" key is present.
            mGATracker.enableAdvertisingIdCollection(true);
        }

        // Create a new exception handler to catch uncaught exceptions
        Thread.UncaughtExceptionHandler exceptionHandler = new ExceptionReporter(
                mGATracker,                     // Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                mContext);                      // Context of the application.

        // Make exceptionHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    //-------------------------------------------------------------------------------------------------------
    public static void sendGAView(String screenName)
    {
        if( mGATracker!=null )
        {
            Log.d(TAG, "Java::sendGAView - " + screenName);
            // The screen name is set on the tracker itself, so later hits sent through it carry
            // the same name until it is set again.
            mGATracker.setScreenName(screenName);
            mGATracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static void sendGAEvent(String category, String action, String label)
    {
        // Sends the event with a value of 0.
        sendGAEvent(category,action,label,0);
    }

    //-------------------------------------------------------------------------------------------------------
    public static void sendGAEvent(String category, String action, String label, long value)
    {
        if( mGATracker!=null )
        {
            Log.d(TAG, "Java::sendGAEvent - category=" + category + " action=" + action + " label=" + label + " value=" + value );
            Map<String, String> params = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build();
            mGATracker.send(params);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static void sendGAMetric(int nMetric, String value)
    {
        if( mGATracker!=null )
        {
            Log.e(TAG, "sendGAMetric - custom metric sending not yet implemented." );
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static void sendGAMarketPurchase(String category, String id, String sku, String name, double price)
    {
        if(mGATracker!=null)
        {
            Log.d(TAG, "Java::sendGAMarketPurchase - id="+id+" sku="+sku+" name="+name+" category="+category+" price="+price);
            // The affiliation defaults to "iap" and is replaced by the "store" parameter's value
            // when that key is present.
            String appStoreName = "iap";
            if( mParams.containsKey("store") )
            {
                appStoreName = mParams.get("store");
            }

            // Build and Send transaction
            Map<String, String> transactionParams = new HitBuilders.TransactionBuilder()
                    .setTransactionId(id)
                    .setAffiliation(appStoreName)
                    .setRevenue(price)
                    .setTax(0.0)
                    .setShipping(0.0)
                    .setCurrencyCode("")                                                                // Leave blank to use account default
                    .build();

            // Build and Send item
            Map<String, String> itemParams = new HitBuilders.ItemBuilder()
                    .setTransactionId(id)
                    .setName(name)
                    .setSku(sku)
                    .setCategory(category)
                    .setPrice(price)
                    .setQuantity(1)
                    .setCurrencyCode("")                                                                // Leave blank to use account default
                    .build();

            // Send businesses params
            mGATracker.send(transactionParams);
            // The transaction is sent before its item, and both share the same transaction id.
            // Quantity is fixed at 1 and tax and shipping at 0, so the revenue equals the item
            // price.
            mGATracker.send(itemParams);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    protected static void initGameServices()
    {
        // Initialize support for all game capabilities
        Log.d(TAG, "Java::initGameServices");
        // gameServices is assigned only here, so the game methods below need the "gameservices"
        // key to have reached initApp first.
        gameServices = new GameServices(mContext);

        // Check for turn-based multi-player protocol version
        if( mParams.containsKey("gameMatchProtocol") )
        {
            // The protocol version must be an integer; anything else throws NumberFormatException,
            // which initApp catches.
            GPlusHelper.setProtocolVersion(Integer.parseInt(mParams.get("gameMatchProtocol")));
        }
    }

    //-------------------------------------------------------------------------------------------------------
    protected static void initSocialPhotos()
    {
        // Setup facebook and gplus shared photo sizes in same way
        if( mParams.containsKey("small") )
        {
            // The branches are checked in order, so "small" wins over "tablet" or "large" when
            // both are present. Thumbnail and photo sizes are 32 and 256, 128 and 1024, or the
            // default 64 and 512.
            FacebookHelper.thumbnailSize = 32;
            FacebookHelper.photoSize = 256;
            GPlusHelper.thumbnailSize = 32;
            GPlusHelper.photoSize = 256;
        }
        else if( mParams.containsKey("tablet") || mParams.containsKey("large") )
        {
            FacebookHelper.thumbnailSize = 128;
            FacebookHelper.photoSize = 1024;
            GPlusHelper.thumbnailSize = 128;
            GPlusHelper.photoSize = 1024;
        }
        else
        {
            FacebookHelper.thumbnailSize = 64;
            FacebookHelper.photoSize = 512;
            GPlusHelper.thumbnailSize = 64;
            GPlusHelper.photoSize = 512;
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static boolean isGameAvailable(String service)
    {
        Log.d(TAG, "Java::isGameAvailable - "+service);
        // Each game method looks up the service by name and treats a null result as unavailable:
        // it returns false, an empty string or 0, or does nothing.
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.available();
    }

    //-------------------------------------------------------------------------------------------------------
    public static void loginGame(String service, boolean allowUI)
    {
        Log.d(TAG, "Java::loginGame - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.login(allowUI);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static void logoffGame(String service, boolean allowUI)
    {
        Log.d(TAG, "Java::logoffGame - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.logoff(allowUI);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static boolean isGameAuthenticated(String service)
    {
        Log.d(TAG, "Java::isGameAuthenticated - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.authenticated();
    }

    //-------------------------------------------------------------------------------------------------------
    public static String getGameUser(String service)
    {
        Log.d(TAG, "Java::getGameUser - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? "" : gameService.getUser();
    }

    //-------------------------------------------------------------------------------------------------------
    public static String getGameUserId(String service)
    {
        Log.d(TAG,"Java::getGameUserId - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? "" : gameService.getUserId();
    }

    //-------------------------------------------------------------------------------------------------------
    public static boolean isGameBusy(String service)
    {
        GameService gameService = gameServices.get(service);
        boolean result = (gameService ==null) ? false : gameService.busy();
        if( result )
            Log.d(TAG, "Java::isGameBusy - YES");
        return result;
    }

    //-------------------------------------------------------------------------------------------------------
    public static boolean isGameUpdated(String service)
    {
        GameService gameService = gameServices.get(service);
        boolean result = (gameService ==null) ? false : gameService.updated();
        if( result )
            Log.d(TAG, "Java::isGameUpdated - YES");
        return result;
    }

    //-------------------------------------------------------------------------------------------------------
    public static void reloadGameScores(String service, String board)
    {
        Log.d(TAG, "Java::reloadGameScores - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.reload(board);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static String getGameScores(String service, String board)
    {
        Log.d(TAG, "Java::getGameScores - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? "" : gameService.getScores(board);
    }

    //-------------------------------------------------------------------------------------------------------
    public static void submitGameScore(String service, String board, int score)
    {
        Log.d(TAG, "Java::submitScore - "+service+" score: "+score);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.submitScore(board,score);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static void showGameScores(String service, String board)
    {
        Log.d(TAG,"Java::showGameScores - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.showScores(board);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static boolean canGameMessage(String service)
    {
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.canMessage();
    }

    //-------------------------------------------------------------------------------------------------------
    public static void sendGameMessage(String service, String uid, String message, String title, String image)
    {
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            // Passes the app name ahead of the title and message, so the service receives uid, app
            // name, title, message and image in that order.
            gameService.sendMessage(uid,getAppName(),title,message,image);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    public static boolean canGameAward(String service)
    {
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.canAward();
    }

    //-------------------------------------------------------------------------------------------------------
    public static void submitGameAward(String service, String award)
    {
        Log.d(TAG, "Java::submitGameAward - "+service+" award: "+award);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.submitAward(award);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public static void showGameAwards(String service)
    {
        Log.d(TAG, "Java::showGameAwards - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.showAwards();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean canGameMatch(String service)
    {
        Log.d(TAG, "Java::canGameMatch - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.canMatch();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void newGameMatch(String service)
    {
        Log.d(TAG, "Java::newGameMatch - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.newMatch();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static void findGameMatch(String service)
    {
        Log.d(TAG, "Java::findGameMatch - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.findMatch();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean haveGameMatch(String service)
    {
        Log.d(TAG, "Java::haveGameMatch - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.haveMatch();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void setGameMatch(String service, String data)
    {
        Log.d(TAG, "Java::setGameMatch - "+service+" bytes: "+data.length());
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.setMatch(data);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static String getGameMatch(String service)
    {
        Log.d(TAG, "Java::getGameMatch - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? "" : gameService.getMatch();
    }

    //--------------------------------------------------------------------------------------------------------
    public static int getGameMatchCount(String service)
    {
        Log.d(TAG, "Java::getGameMatchCount - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? 0 : gameService.getMatchCount();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void setupGameNotificationMatch(String service)
    {
        // Tells the service that it was launched by a turn-based notification
        Log.d(TAG, "Java::setupGameNotificationMatch - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.setupNotificationMatch();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean haveGameTurnNotification(String service)
    {
        // Result is true if a turn notification is pending
        GameService  gameService = gameServices.get(service);
        return (gameService ==null) ? false : gameService.haveTurnNotification();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void deleteGameTurnNotification(String service)
    {
        // Clears any pending turn notification
        Log.d(TAG, "Java::deleteGameTurnNotification - "+service);
        GameService gameService = gameServices.get(service);
        if( gameService !=null )
        {
            gameService.deleteTurnNotification();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static String getGameTurnDescription(String service)
    {
        Log.d(TAG, "Java::getGameTurnDescription - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? "" : gameService.getTurnDescription();
    }

    //--------------------------------------------------------------------------------------------------------
    public static String getGameNotificationId(String service)
    {
        // Obtain the notification id of the last event
        Log.d(TAG,"Java::getNotificationId - "+service);
        GameService gameService = gameServices.get(service);
        return (gameService ==null) ? "" : gameService.getNotificationId();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void initIAP()
    {
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean isAppStoreAvailable()
    {
        return false;
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean isAppStoreBusy()
    {
        return false;
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean isAppStoreUpdated()
    {
        return false;
    }

    //--------------------------------------------------------------------------------------------------------
    public static void addAppStoreProduct(String id)
    {
    }

    //--------------------------------------------------------------------------------------------------------
    public static void requestAppStoreInfo()
    {
    }

    //-------------------------------------------------------------------------------------------------------
    protected static void initSoundMixer()
    {
        // Initialize support for SoundMixer
        Log.d(TAG, "Java::initSoundMixer");
        // Only initApp creates the mixer; a second initApp with "soundmixer" replaces it with a
        // new one.
        soundMixer = new SoundMixer(mContext);
    }

    //--------------------------------------------------------------------------------------------------------
    public static int getSoundStatus(String filename)
    {
        // Before initialization the status is 0, and the duration and position are also 0.
        return (soundMixer==null) ? 0 : soundMixer.getSoundStatus(filename);
    }

    //--------------------------------------------------------------------------------------------------
    public static float getSoundDuration(String filename)
    {
        return (soundMixer == null) ? 0.0f : soundMixer.getSoundDuration(filename);
    }

    //--------------------------------------------------------------------------------------------------
    public static float getSoundPos(String filename)
    {
        return (soundMixer==null) ? 0 : soundMixer.getSoundPos(filename);
    }

    //--------------------------------------------------------------------------------------------------
    public static void stopSound(String filename)
    {
        if( soundMixer!=null )
        {
            soundMixer.stopSound(filename);
        }
    }

    //--------------------------------------------------------------------------------------------------
    public static void stopSounds()
    {
        if( soundMixer!=null )
        {
            soundMixer.stopSounds();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static String getSounds()
    {
        return (soundMixer==null) ? "" : soundMixer.getSounds();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void setupSound(String filename)
    {
        if( soundMixer!=null )
        {
            soundMixer.setupSound(filename);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static void playSound(String filename)
    {
        if( soundMixer!=null )
        {
            soundMixer.playSound(filename);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static void setSoundPos(String filename, float pos)
    {
        if( soundMixer!=null )
        {
            soundMixer.setSoundPos(filename,pos);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    protected static void initDownloader()
    {
        // Initialize support for downloader
        Log.d(TAG, "Java::initDownloader");
        // Created only from initApp with "downloader". Until then isDownloading and
        // isDownloadUpdated return false and getDownloads returns an empty string.
        downloader = new Downloader(mContext);
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean isDownloading()
    {
        return (downloader==null) ? false : downloader.isDownloading();
    }

    //--------------------------------------------------------------------------------------------------------
    public static boolean isDownloadUpdated()
    {
        return (downloader==null) ? false : downloader.isDownloadUpdated();
    }

    //--------------------------------------------------------------------------------------------------------
    public static String getDownloads()
    {
        return (downloader==null) ? "" : downloader.getDownloads();
    }

    //--------------------------------------------------------------------------------------------------------
    public static void requestDownload(String handle, String path)
    {
        if( downloader!=null )
        {
            downloader.requestDownload(handle, path);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static void resetDownload(String handle)
    {
        if( downloader!=null )
        {
            downloader.resetDownload(handle);
        }
    }

   //--------------------------------------------------------------------------------------------------------
    protected static void initGPS()
    {
        // Initialize support for gps
        Log.d(TAG, "Java::initGPS");
        // onResume and gps("start") call start on this tracker.
        gpsTracker = new GPSTracker(mContext);
    }

    //--------------------------------------------------------------------------------------------------------
    public static float gps(final String command)
    {
        // The result depends on the command. "device" gives 1.0 when the location feature exists
        // and 0.0 otherwise. "get" gives the tracker's distance, or -1.0 without a tracker. Every
        // other command returns 0.0.
        float result = 0.0f;
        if( command.equals("device") )
        {
            boolean bResult = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
            if (bResult)
            {
                Log.d(TAG, "Java::gps device available");
                result = 1.0f;
            }
            else
            {
                Log.d(TAG, "Java::gps device NOT available");
            }
        }
        else if( command.equals("get"))
        {
            result = (gpsTracker == null) ? -1.0f : gpsTracker.getDistance();
        }
        else if( command.equals("reset") )
        {
            Log.d(TAG, "Java::gps " + command);
            if (gpsTracker != null)
            {
                gpsTracker.reset();
            }
        }
        else
        {
            // "start" and "stop" run later on the UI thread, so their 0.0 result says nothing
            // about success. Any other unknown command also posts a runnable that matches neither
            // branch.
            mContext.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if( command.equals("start") )
                        {
                            Log.d(TAG, "Java::gps " + command);
                            // "start" creates the tracker on demand, so GPS can run even without
                            // the "gps" key in initApp.
                            if (gpsTracker == null)
                            {
                                gpsTracker = new GPSTracker(mContext);
                            }
                            gpsTracker.start();
                            // When location is still unavailable after starting, the tracker's
                            // settings alert is shown.
                            if (!gpsTracker.canGetLocation())
                            {
                                gpsTracker.showSettingsAlert();
                            }
                        }
                        else if( command.equals("stop") )
                        {
                            Log.d(TAG, "Java::gps " + command);
                            if (gpsTracker != null)
                            {
                                gpsTracker.stop();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"Java::Exception gps " + e.getMessage());
                        Toast.makeText(mContext, "GPS Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------------
    private final static String getMd5(final String s)
    {
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text hashes the same only
            // where that charset agrees.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
            {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead
                // of a sign-extended value. The padding turns 0x0a into "0a", so the 16-byte
                // digest gives 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "MD5 is not available for hashing");
        }
        // An empty string is returned only when MD5 is unavailable or hashing throws.
        return "";
    }

    //--------------------------------------------------------------------------------------------------------
    private static String deviceID = "";
    /**
     * The first successful call computes and caches the id in deviceID; later calls return the
     * cached value without touching system services.
     */
    public static String getDeviceID()
    {
        // An empty hash does not count as cached, so the computation is retried on the next call.
        if(deviceID.length()>0)
        {
            return deviceID;
        }

        // Android ID
        String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Wifi ID
        WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // Concatenating with "" turns a null value into the text "null", so a missing value still
        // hashes to a stable string.
        String wifiId = "" + wm.getConnectionInfo().getMacAddress();

        // Combine other unique items
        String buildInfo =
                Build.BOARD + "-" +
                        Build.BRAND + "-" +
                        Build.CPU_ABI + Build.DEVICE + "-" +
                        Build.DISPLAY + "-" +
                        Build.HOST + "-" +
                        Build.ID + "-" +
                        Build.MANUFACTURER + "-" +
                        Build.MODEL + "-" +
                        Build.PRODUCT + "-" +
                        Build.TAGS + "-" +
                        Build.TYPE + "-" +
                        Build.USER;

        // MD5 the data to get final device id
        String hashed = getMd5(androidId+wifiId+buildInfo);
        Log.d(TAG, "Java::getDeviceID hashed="+hashed);
        // The cached value is the 32-character hex MD5 of the Android id, the Wi-Fi address and
        // the build fields, joined without separators between the three parts.
        deviceID = hashed;
        return deviceID;
    }

    //--------------------------------------------------------------------------------------------------------
    static void removeNotifications()
    {
        // Cancels alarms by rebuilding the PendingIntents that addNotification scheduled, then
        // clears this app's notifications.
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        NotificationManager noteManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(TAG, "Java::removeNotifications");

        // Cancel all alarms
        if(alarmManager!=null)
        {
            Intent intent = new Intent(mContext.getPackageName() + ".NOTIFICATION");
            // addNotification uses each notification's id as the request code, so every id handed
            // out, in this run or one before it, is cancelled; extras are not part of the match.
            int lastID = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("notificationID", 1);
            // The stored value is the next unused id, so ids 1 to lastID-1 are cancelled. After
            // three adds, the stored 4 cancels request codes 1, 2 and 3; with nothing stored, the
            // default 1 skips the loop.
            for(int id=1; id<lastID; id++)
            {
                // A PendingIntent with the same action and request code matches the scheduled one,
                // which is what cancel needs to find the alarm.
                PendingIntent alarmSender = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(alarmSender);
            }
        }

        // Cancel all notifications from the notification manager
        if(noteManager!=null)
        {
            // cancelAll clears only the notifications posted by this app.
            noteManager.cancelAll();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    private static int notificationID = 1;
    /**
     * Schedules a broadcast with the package's ".NOTIFICATION" action to fire the given number of
     * seconds from now. It carries the id, message, sound, seconds and app name as extras.
     */
    static void addNotification(String message, String sound, int seconds)
    {
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null)
        {
            Log.e(TAG, "Failed to find AlarmManager");
        }
        else
        {
            Log.d(TAG, "Java::addNotification id="+notificationID+" seconds="+seconds+" message="+message+" sound="+sound);

            // Setup the intent
            Intent intent = new Intent(mContext.getPackageName() + ".NOTIFICATION");
            // The id in the extras is the value before the increment below, the same value later
            // used as the request code.
            intent.putExtra("notificationID", notificationID);
            intent.putExtra("message", message);
            intent.putExtra("sound", sound);
            intent.putExtra("seconds", seconds);
            intent.putExtra("appName", getAppName());
            // notificationID starts at 1 in each process, so ids handed out after a restart begin
            // at 1 again.
            notificationID++;
            // The next free id is kept so that removeNotifications also finds alarms set before a restart
            SharedPreferences prefs = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Math.max keeps the stored high-water mark from going down after a restart: with 5
            // stored, a fresh process's first add computes 2 and still leaves 5. commit writes
            // synchronously.
            prefs.edit().putInt("notificationID", Math.max(notificationID, prefs.getInt("notificationID", 1))).commit();

            // Setup the receiver to be triggered by the alarm; the id as request code keeps each alarm apart
            PendingIntent alarmSender = PendingIntent.getBroadcast(mContext, notificationID-1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Schedule the notification
            long timeNow = System.currentTimeMillis();
            // The 1000L makes the multiplication long, so 3,000,000 seconds gives 3,000,000,000 ms
            // instead of overflowing an int past 2,147,483,647.
            long timeFuture = timeNow + (seconds*1000L);
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires. On newer
            // API levels set is inexact and may be delivered late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeFuture, alarmSender);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public static native String getDefines();

}
//==========================================================================================================

// EOF
