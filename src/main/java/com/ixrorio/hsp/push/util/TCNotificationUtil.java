/*
 * Builds Android notifications from public fields that callers set on the shared instance from
 * getInstance. buildResult sets up the notification channel and mChannelId first, then fills a
 * builder through one of two templates, chosen by mIsStandardPush: a custom RemoteViews layout
 * (applyTemplate) or the builder's standard look (applyStandardPushTemplate). It then adds sound,
 * priority and the content intent, and may wrap the builder in a big picture style. The builder
 * lives in the static mBuilder, which only the template methods create, so setDefaultVibrateAndLed
 * and setSoundFile need one of them to run first. Some inputs are reset while building, such as
 * the sound name back to "default" and unresolvable icon names to null; clearInputContent clears
 * the styling fields.
 */
package com.ixrorio.hsp.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TCNotificationUtil
{
	/**
	 * Created lazily by getInstance; the Context from that first call is the one kept.
	 */
	private static TCNotificationUtil mInstance = null;

	private static final String TAG = TCNotificationUtil.class.getSimpleName();

	/**
	 * Color strings for Color.parseColor; a missing '#' is prepended before parsing, so "FF0000"
	 * becomes "#FF0000".
	 */
	public String mTitleColor;
	public String mMessageColor;
    /**
     * mLargeIcon_url and mSmall_icon_url are looked up as drawable resource names;
     * mBig_picture_url may be an http/https address or a drawable name.
     */
    public String mLargeIcon_url;
    public String mSmall_icon_label;
    public String mSmall_icon_url;
    public String mBig_picture_url;

	public String mBackgoundColor;
	/**
	 * Only "high", in any letter case, raises the priority; any other non-null value leaves
	 * PRIORITY_DEFAULT, and null takes the priority from HSPConfiguration.
	 */
	public String mNotificationPriority;

	public String mTitle;
	public String mMessage;
	/**
	 * Either "default" or the name of a raw resource; it is set back to "default" during each
	 * build.
	 */
	public String mSoundFilename;

    public String mSubText;
    public RemoteViews mContentView;
    public int mPackageIcon;
    /**
     * applyTemplate overwrites this with the current time, so a value set beforehand is not shown.
     */
    public long mWhen;
    public PendingIntent mPendingIntent;
    public boolean mIsStandardPush = false;
    public boolean mShowWhen = true;
    public boolean mUseChronometer = false;
    public Context mContext;

    public int customLayout = 0;
    private Intent mNotificationIntent;

    /**
     * Drawable id picked by applyTemplate for the layout icon; it is reused as the fallback small
     * icon and as the big picture style's large icon.
     */
    private int mLargeIconId = 0;

    /**
     * Static and replaced each time a template is applied, so it holds only the notification
     * currently being built.
     */
    public static NotificationCompat.Builder mBuilder;

    /**
     * Base channel id; a channel for a custom sound gets a space and the raw resource id appended.
     */
    public static final String CHANNEL_ID = "IXRORIO Push";

    // The channel of the notification being built, set up by initializeNotificationChannel.
    private String mChannelId = CHANNEL_ID;

	/**
	 * Defaults: the app name as title, an empty message, the package's launch intent as content
	 * intent, the "default" sound and the application icon.
	 */
	public TCNotificationUtil(Context context)
	{
		mTitleColor = null;
		mMessageColor = null;
		mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_url = null;
        mBig_picture_url = null;
		mBackgoundColor = null;

		mContext = context;

        mTitle = AppUtil.getDefaultAppName(mContext);
		mMessage = "";

        setNotificationIntent(new Intent(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())));

		mSoundFilename = "default";

		mPackageIcon = mContext.getApplicationInfo().icon;
	}

	/**
	 * Once an instance exists, the context argument of later calls is ignored.
	 */
	public static TCNotificationUtil getInstance(Context context)
	{
		if (mInstance == null) {
			mInstance = new TCNotificationUtil(context);
		}
		return mInstance;
	}

    /**
     * Fills mContentView with the custom layout and sets the matching builder fields; every view
     * id is looked up by name through ResourceUtil.
     */
    public void applyTemplate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(mContext, mChannelId);
            mBuilder.setChannelId(mChannelId);
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }

        // setDefaults replaces the whole flag set, so on pre-O devices setSoundFile's later
        // DEFAULT_SOUND call can replace DEFAULT_LIGHTS.
        mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        setDefaultVibrateAndLed();

        mContentView = new RemoteViews(mContext.getPackageName(), ResourceUtil.getResourceId("notification_layout", "layout"));

        // setting for background color
        if (mBackgoundColor != null) {
            try {
                if (!mBackgoundColor.startsWith("#"))
                    mBackgoundColor = "#" + mBackgoundColor;

                // A bad color string only skips the background here, as it does the title and
                // message colors below.
                int intBackgoundColor = Color.parseColor(mBackgoundColor);
                mContentView.setInt(ResourceUtil.getResourceId("notification.icon", "id"), "setBackgroundColor", intBackgoundColor);
                mContentView.setInt(ResourceUtil.getResourceId("hsp.notification.background", "id"), "setBackgroundColor", intBackgoundColor);
            } catch (Exception e) {
            }
        }
        else {
            // With no background color given, Lollipop and later get a light background, which the
            // black title and message colors below are set to match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setInt(ResourceUtil.getResourceId("hsp.notification.background", "id"), "setBackgroundColor",
                        ContextCompat.getColor(mContext, android.R.color.background_light));
            }
        }

        // large icon: use the drawable named by mLargeIcon_url, otherwise fall back to the app icon
        bitmap_done:
        {
            // The labeled block lets a resolved drawable break out before the app icon fallback at
            // its end runs.
            if (mLargeIcon_url != null) {
                int iconID = ResourceUtil.getResourceId(mLargeIcon_url, "drawable");
                if (iconID != 0) {
                    mContentView.setImageViewResource(ResourceUtil.getResourceId("notification.icon", "id"), iconID);
                    mLargeIconId = iconID;
                    break bitmap_done;
                }

            }

            mLargeIconId = mPackageIcon;
            mContentView.setImageViewResource(ResourceUtil.getResourceId("notification.icon", "id"), mPackageIcon);
            mLargeIcon_url = null;
        }

        // right icon 처리
        int rightIconID = ResourceUtil.getResourceId("notification.right_icon", "id");
        // A resolved small icon is shown in the right icon view and used as the status bar icon;
        // otherwise the large icon id serves as the status bar icon and the right icon view is
        // hidden.
        if (mSmall_icon_url != null) {
            int smallIconID = ResourceUtil.getResourceId(mSmall_icon_url, "drawable");
            if(smallIconID !=0){
                mContentView.setImageViewResource(rightIconID, smallIconID);
                mContentView.setViewVisibility(rightIconID, View.VISIBLE);
                mBuilder.setSmallIcon(smallIconID);
            }
            else{
                mBuilder.setSmallIcon(mLargeIconId);
                mContentView.setViewVisibility(rightIconID, View.GONE);
                mSmall_icon_url = null;
            }
        } else {
            mBuilder.setSmallIcon(mLargeIconId);
            mContentView.setViewVisibility(rightIconID, View.GONE);
        }

        // Set the title of the notification
        if (mTitle != null) {
            mBuilder.setContentTitle(mTitle);
            mContentView.setTextViewText(
                    ResourceUtil.getResourceId("notification.title", "id"), mTitle);
        }

        // setting for title color
        if (mTitleColor != null) {
            if (!mTitleColor.startsWith("#"))
                mTitleColor = "#" + mTitleColor;

            try {
                int intTitleColor = Color.parseColor(mTitleColor);
                mContentView.setTextColor(ResourceUtil.getResourceId("notification.title", "id"), intTitleColor);
            } catch (IllegalArgumentException e) {
            }
        }else{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(ResourceUtil.getResourceId("notification.title", "id"),Color.BLACK);
            }
        }
        // setting for message and message color
        boolean isTwoLineMode=false;
        // The constructor's default message is "", which is non-null, so the third line is made
        // visible unless mMessage was set to null.
        if (mMessage != null) {
            mBuilder.setContentText(mMessage);
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.text", "id"), mMessage);
            isTwoLineMode=true;
            // Only logs; nothing here shortens a long message.
            if (StringUtil.getTextByteLength(mMessage) >= 48) {
                Log.d(TAG, "mMessage length :: " + StringUtil.getTextByteLength(mMessage));
            }
        }

        // This color goes to the notification.text view, which shows mSubText instead of the
        // message when mSubText is set.
        if (mMessageColor != null) {
            if (!mMessageColor.startsWith("#"))
                mMessageColor = "#" + mMessageColor;

            try {
                int intMessageColor = Color.parseColor(mMessageColor);
                mContentView.setTextColor(ResourceUtil.getResourceId("notification.text", "id"), intMessageColor);
            } catch (IllegalArgumentException e) {
                // Cleared so that the second text line below does not parse it again.
                mMessageColor = null;
            }
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(ResourceUtil.getResourceId("notification.text", "id"),Color.BLACK);
            }
        }

        if (mSmall_icon_label != null)
        {
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.info", "id"), mSmall_icon_label);
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.info", "id"),View.VISIBLE);
            isTwoLineMode=true;
        }
        else{
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.info", "id"),View.GONE);
        }

        // setting for SubText
        if (mSubText != null)
        {
            // With a sub text, the sub text takes the first text view and the message moves down
            // to notification.text2.
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.text", "id"), mSubText);
            if (mMessage != null)
            {
                mContentView.setTextViewText(ResourceUtil.getResourceId("notification.text2", "id"), mMessage);
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.text2", "id"),View.VISIBLE);
                if (mMessageColor != null) {
                    // mMessageColor parses here because a value that failed above has already been
                    // set back to null.
                    mContentView.setTextColor(ResourceUtil.getResourceId("notification.text2", "id"), Color.parseColor(mMessageColor));
                }
            }else{
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.text2", "id"),View.GONE);
            }

        }else{
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.text2", "id"),View.GONE);
        }

        // setting for when
        mWhen = System.currentTimeMillis();
        // The current time is nonzero, so mShowWhen and mUseChronometer decide what is shown.
        if (mWhen != 0)
        {
            if(mShowWhen){
                if(mUseChronometer){
                    mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.chronometer", "id"),View.VISIBLE);
                    // Show milliseconds since start:
                    // Set the start time to that of the notification
                    long base = mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis());
                    mContentView.setLong(ResourceUtil.getResourceId("notification.chronometer", "id"), "setBase", base);
                    mContentView.setBoolean(ResourceUtil.getResourceId("notification.chronometer", "id"), "setStarted", true);
                }else{
                    mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.time", "id"),View.VISIBLE);
                    mContentView.setLong(ResourceUtil.getResourceId("notification.time", "id"), "setTime", mWhen);
                }
            }else{
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.time","id"),View.GONE);
            }
        }
        else{
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.time","id"),View.GONE);
        }

        // The third line shows when a message or an info label is present.
        mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.line3","id"),isTwoLineMode?View.VISIBLE:View.GONE);
    }

    /**
     * Uses the builder's own layout: the app icon is the small icon unless mSmall_icon_url
     * resolves, a resolved large icon is decoded into a bitmap, and BigTextStyle lets a long
     * message expand.
     */
    public void applyStandardPushTemplate()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(mContext, mChannelId);
            mBuilder.setChannelId(mChannelId);
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        // No defaults: a default flag would override the explicit vibrate and lights set just
        // after, and the sound that setSoundFile sets.
        mBuilder.setDefaults(0);
        setDefaultVibrateAndLed();

        mBuilder.setSmallIcon(mPackageIcon);
        if (mSmall_icon_url != null) {
            int smallIconId = ResourceUtil.getResourceId(mSmall_icon_url, "drawable");
            if (smallIconId != 0) {
                mBuilder.setSmallIcon(smallIconId);
            }
            else {
                mSmall_icon_url = null;
            }
        }

        if (mLargeIcon_url != null) {
            int largeIconId = ResourceUtil.getResourceId(mLargeIcon_url, "drawable");
            if (largeIconId != 0) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIconId));
            }
            else {
                mLargeIcon_url = null;
            }
        }

        if (mTitle != null)
            mBuilder.setContentTitle(mTitle);

        if (mMessage != null) {
            mBuilder.setContentText(mMessage);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));
        }
    }

    /**
     * Attaches the custom layout only for the custom template; buildResult alone returns the
     * notification without it.
     */
    public Notification build()
    {
        Notification notification = buildResult();
        if (mIsStandardPush == false) {
            notification.contentView = mContentView;
        }
        return notification;
    }

    /**
     * The channel must be set up first because it decides mChannelId, which the template passes to
     * the new builder; the template must come before setSoundFile and the other calls because it
     * creates mBuilder.
     */
    public Notification buildResult()
    {
        initializeNotificationChannel();

        if (mIsStandardPush == true) {
            applyStandardPushTemplate();
        }
        else {
            applyTemplate();
        }

        setSoundFile();

        // Replaces any time set earlier in the builder with the moment of building.
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

        if (mNotificationPriority != null) {
            if (mNotificationPriority.equalsIgnoreCase("high")) {
                Log.d(TAG, "Set notification priority high by push_notification_priority custom tag.");
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // High priority also uses the content PendingIntent as a full-screen intent.
                    mBuilder.setFullScreenIntent(mPendingIntent, true);
                }
            }
        }
        else {
            int priority = HSPConfiguration.getInstance(ResourceUtil.getContext()).getPushNotificationPriority();
            Log.d(TAG, "Set notification priority '" + priority + "' by HSPConfiguration.");
            mBuilder.setPriority(priority);
        }

        mBuilder.setContentIntent(mPendingIntent);
        // A big picture is added only when both the picture and the small icon are given. A remote
        // picture is downloaded on the calling thread, waiting up to 3 s each to connect and to
        // read.
        if ((mBig_picture_url != null) && (mSmall_icon_url != null)) {
            if (mBig_picture_url.contains("http://") || mBig_picture_url.contains("https://")) {
                Bitmap bigImg = downloadBitmapFromURL(mBig_picture_url);
                // A failed download still gives the notification, just without the picture.
                if (bigImg == null) {
                    Log.d(TAG, "Big_picture is url and bigImg is null.");
                    return mBuilder.build();
                }
                Log.d(TAG, "Big_picture is url and bigImg is not null.");
                return build(mTitle, mMessage, bigImg, BitmapFactory.decodeResource(mContext.getResources(), mLargeIconId), mBuilder);
            }
            Log.d(TAG, "Big_picture is resource image.");
            int bigImgID = ResourceUtil.getResourceId(mBig_picture_url, "drawable");
            if (bigImgID != 0) {
                return build(mTitle, mMessage, BitmapFactory.decodeResource(mContext.getResources(), bigImgID), BitmapFactory.decodeResource(mContext.getResources(), mLargeIconId), mBuilder);
            }
            // An unresolved drawable name is cleared, and the plain notification is returned.
            mBig_picture_url = null;
        }
        return mBuilder.build();
    }

    /**
     * Only before O; from O on the channel set up by initializeNotificationChannel decides the
     * sound.
     */
    private void setSoundFile() {
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O)return;
        if ("default".equalsIgnoreCase(mSoundFilename)) {
            // 기본 사운드 넣기
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            // raw 리소스에서 설정하기
            int fileNum = ResourceUtil.getResourceId(mSoundFilename, "raw");
            if (fileNum == 0) {
                Log.d(TAG, "no Sound File : " + mSoundFilename + ", fileNum : " + fileNum);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + fileNum));
            }
            mSoundFilename = "default";
        }
    }

    /**
     * Gives the channel the sound with notification usage attributes; newNC is null below O, and
     * then nothing happens.
     */
    private void setSoundToChannel(NotificationChannel newNC, Uri defSound) {

        if (newNC == null || defSound == null)
            return;

        newNC.setSound(defSound
                , new AudioAttributes
                .Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build());
    }
    /**
     * Any failure is caught and only logged, and mSoundFilename still goes back to "default"
     * afterwards, so the requested sound applies to this build only.
     */
    private void initializeNotificationChannel() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)return;
        try {
            // On O and later the channel, not the builder, decides sound, vibration and lights, so
            // a custom sound needs a channel whose sound already matches; an existing channel's
            // sound cannot be changed in place, and a deleted one comes back with its old settings
            // when created again with the same id, so each custom sound has a channel of its own.
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);        // 소리를 위한 notification channel 생성 및 등록
            NotificationChannel nc = null;
            // Reset on every build so that a custom sound channel picked last time is not reused
            // for the default sound.
            mChannelId = CHANNEL_ID;
            NotificationChannel newNC = generateNewChannel(mContext, mChannelId);
            try {
                nc = notificationManager.getNotificationChannel(CHANNEL_ID);
            } catch (Exception e) {
            }

            // For "default" or an unknown raw name the notification goes to the CHANNEL_ID
            // channel; only a missing channel is created, with the system sound.
            if ("default".equalsIgnoreCase(mSoundFilename)) {
                if (nc == null)
                    notificationManager.createNotificationChannel(newNC);
                return;
            }

            int fileNum = ResourceUtil.getResourceId(mSoundFilename, "raw");
            if (fileNum <= 0) {
                if (nc == null)
                    notificationManager.createNotificationChannel(newNC);
                return;
            }

            Uri soundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + fileNum);
            if (soundUri == null) {
                if (nc == null)
                    notificationManager.createNotificationChannel(newNC);
                return;
            }

            // Each raw sound gets its own channel; a raw id of 123 gives "IXRORIO Push 123".
            mChannelId = CHANNEL_ID + " " + fileNum;
            newNC = generateNewChannel(mContext, mChannelId);
            nc = notificationManager.getNotificationChannel(mChannelId);

            // recreate the channel when it is missing or its sound differs from the requested one
            try {
                // The thrown exception only jumps to the catch, which creates the channel with the
                // sound set.
                if (nc == null)
                    throw new Exception("Create new channel");

                Uri uri = nc.getSound();
                if (uri == null || uri.equals(soundUri) == false) {
                    notificationManager.deleteNotificationChannel(mChannelId);
                    Log.v(TAG, "Delete previous channel : "
                            + (uri == null ? "null" : uri.toString()));
                    throw new Exception("Create new channel");
                }
            } catch (Exception ec) {
                setSoundToChannel(newNC, soundUri);
                Log.v(TAG, "Set new sound : " + soundUri.toString());
                notificationManager.createNotificationChannel(newNC);
            }
        }
        catch(Exception e)
        {
            Log.v(TAG, "Exception from TCNotificatinoUtil.setSoundFile() : " + e.getLocalizedMessage());
        }
        mSoundFilename = "default"; // 무조건 기본 사운드로 변경
    }

    /**
     * Needs mBuilder from a template method first. The pattern waits 0 ms, vibrates 100 ms, pauses
     * 200 ms and vibrates 200 ms; the green light is on 300 ms and off 1000 ms, and the
     * notification is removed when tapped.
     */
    public void setDefaultVibrateAndLed() {
        mBuilder.setVibrate(new long[] { 0, 100, 200, 200 });
        mBuilder.setLights(Color.GREEN, 300, 1000);
        mBuilder.setAutoCancel(true);
    }

    /**
     * Uses the same vibration pattern and light color as setDefaultVibrateAndLed, with
     * IMPORTANCE_MAX and the app name as the channel name; it returns null below O.
     */
    private static NotificationChannel generateNewChannel(Context context, String channelId) {
        if(Build.VERSION.SDK_INT  <Build.VERSION_CODES.O)return null;
        String name = AppUtil.getDefaultAppName(context);
        String description = String.format("Notification channel of %s", name);
        int importance = NotificationManager.IMPORTANCE_MAX;

        NotificationChannel channel = new NotificationChannel(channelId, name, importance);

        channel.setDescription(description);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{ 0, 100, 200, 200 });
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);

        return channel;
    }

    /**
     * Wraps the given builder in BigPictureStyle: when expanded, the notification shows the
     * picture, the title and the icon, with the body as summary text.
     */
    public static Notification build(String title, String body, Bitmap picture, Bitmap icon, NotificationCompat.Builder builder) {
        NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(picture)
                .bigLargeIcon(icon)
                .setSummaryText(body);

        return picStyle.build();
    }

	/**
	 * Clears the styling inputs only; the title, message, sound, sub text, intent and flags stay
	 * on the shared instance for the next build.
	 */
	public void clearInputContent()
	{
        mTitleColor = null;
        mMessageColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_url = null;
        mBig_picture_url = null;
        mBackgoundColor = null;
        mNotificationPriority = null;
	}

	/**
	 * Waits at most 3 s to connect and 3 s to read, and returns null on an IOException.
	 * decodeStream also gives null for data it cannot decode, which buildResult treats like a
	 * failed download.
	 */
	public Bitmap downloadBitmapFromURL(String sURL)
	{
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(sURL);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e)
		{
			Log.d(TAG, "Failed to download push big picture url image.");
		} finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, each call updates the same PendingIntent with
     * the new intent's extras instead of making a separate one. It has to be called before build,
     * which reads mPendingIntent.
     */
    public void setNotificationIntent(Intent notificationIntent) {
        mPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationIntent = notificationIntent;
    }

}// end class
