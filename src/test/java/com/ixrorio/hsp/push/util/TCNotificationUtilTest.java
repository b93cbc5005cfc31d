/*
 * Builds notifications with TCNotificationUtil after starting the game, the PlatformStandin and
 * the SDK, then reads the result back. The title, summary and big picture come from the extras,
 * the text colours and background from the inflated contentView, and the sound from the
 * notification's channel. The big picture is served through standin.push.
 */
package com.ixrorio.hsp.push.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrorio.hsp.SdkFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class TCNotificationUtilTest {
    private Activity activity;
    private PlatformStandin standin;

    @Before
    public void setUp() {
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
        SdkFixture.createSdk(activity);
    }

    @After
    public void tearDown() {
        standin.stop();
    }

    private int id(String name) {
        // Looks an id up by name in the app's package at run time; getIdentifier returns 0 when no
        // id matches.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void buildGivesTheTextColoursAndTheHttpsBigPicture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 PNG is served at the URL that putImage returns; a picture width of 40 in the
        // extras shows that build fetched and decoded that image.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = standin.push.putImage("big.png", png.toByteArray());

        Context context = activity.getApplicationContext();
        TCNotificationUtil util = TCNotificationUtil.getInstance(context);
        util.mTitle = "Event";
        util.mMessage = "Double rewards today";
        // "FF0000" has no leading # and "#00FF00" has one; the asserts expect red and green, so
        // both forms are read as RGB colours.
        util.mTitleColor = "FF0000";
        util.mMessageColor = "#00FF00";
        util.mSmall_icon_url = "push_icon";
        util.mBig_picture_url = url;
        Notification notification = util.build();

        // The title and message are expected in the big-picture extras EXTRA_TITLE_BIG and
        // EXTRA_SUMMARY_TEXT.
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Double rewards today", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, picture.getWidth());

        // apply inflates the RemoteViews into real views under a FrameLayout parent, so their text
        // and colours can be read.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        TextView title = view.findViewById(id("notification.title"));
        assertEquals("Event", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) view.findViewById(id("notification.text"))).getCurrentTextColor());
        // Without a background colour the view takes the light background.
        assertEquals(ContextCompat.getColor(context, android.R.color.background_light),
                ((ColorDrawable) view.findViewById(id("hsp.notification.background")).getBackground()).getColor());
    }

    @Test
    public void colourNamesThatDoNotParseLeaveTheTextAsItIs() {
        Context context = activity.getApplicationContext();
        TCNotificationUtil util = new TCNotificationUtil(context);
        util.mTitle = "Event";
        util.mMessage = "Double rewards today";
        util.mSubText = "Weekend";
        // "crimson" is not hex and "00FF0" has only five digits; build must still finish and keep
        // the title and message text.
        util.mTitleColor = "crimson";
        util.mMessageColor = "00FF0";
        Notification notification = util.build();

        View view = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Event", ((TextView) view.findViewById(id("notification.title"))).getText().toString());
        // With mSubText set, the message is expected in notification.text2.
        assertEquals("Double rewards today", ((TextView) view.findViewById(id("notification.text2"))).getText().toString());
    }

    @Test
    public void aCustomSoundIsTheSoundOfTheNotificationsChannel() {
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        TCNotificationUtil util = new TCNotificationUtil(context);
        util.mTitle = "Event";
        // The first notification makes the channel with the system sound.
        util.build();

        // A channel's sound is fixed once the channel exists, so the assert looks the channel up
        // by this second notification's own channel id.
        util.mSoundFilename = "push_sound";
        Notification notification = util.build();
        // The expected sound names the raw resource push_sound by its numeric id, not by its name.
        int sound = context.getResources().getIdentifier("push_sound", "raw", context.getPackageName());
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound),
                manager.getNotificationChannel(notification.getChannelId()).getSound());
    }
}
