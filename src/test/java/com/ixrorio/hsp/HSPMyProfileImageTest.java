/*
 * Tests the logged-in member's profile photo from upload to delete. The test loads the profile,
 * uploads a red 4x4 bitmap and checks that the standin stored an image that decodes to red. It
 * then fetches the profile image URL over HTTP and compares the bytes with what was stored. After
 * the delete, neither the standin nor a fresh profile load shows a photo.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HSPMyProfileImageTest {
    private Activity activity;
    private PlatformStandin standin;

    @Before
    public void setUp() {
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
    }

    @After
    public void tearDown() {
        standin.stop();
    }

    /**
     * Loads the profile and blocks in waitFor until the callback stores it; the callback also
     * asserts that the load succeeded.
     */
    private static HSPMyProfile loadMyProfile() {
        final AtomicReference<HSPMyProfile> loaded = new AtomicReference<HSPMyProfile>();
        HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
                assertTrue(result.isSuccess());
                loaded.set(myProfile);
            }
        });
        SdkFixture.waitFor(() -> loaded.get() != null);
        return loaded.get();
    }

    /** The status of a GET of the url, and the body into body when it is 200. */
    private static int get(String url, AtomicReference<byte[]> body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        if (status == 200) {
            try (InputStream in = connection.getInputStream()) {
                body.set(in.readAllBytes());
            }
        }
        connection.disconnect();
        return status;
    }

    @Test
    public void uploadedPhotoIsServedAtTheProfileImageUrlUntilDeleted() throws Exception {
        HSPCore core = SdkFixture.createSdk(activity);
        assertTrue(SdkFixture.login(core).isSuccess());
        HSPMyProfile profile = loadMyProfile();
        // A new device member has no photo, so the URL is null.
        assertNull(profile.getProfileImageURL(true));

        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        final AtomicReference<HSPResult> uploaded = new AtomicReference<HSPResult>();
        profile.uploadProfileImage(image, result -> uploaded.set(result));
        SdkFixture.waitFor(() -> uploaded.get() != null);
        assertTrue(uploaded.get().isSuccess());
        byte[] stored = standin.profiles.photo(core.getMemberNo(), 1);
        assertNotNull(stored);
        Bitmap decoded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // A red pixel at (1, 1) shows that the stored bytes keep the image's content.
        assertEquals(Color.RED, decoded.getPixel(1, 1));

        String url = profile.getProfileImageURL(true);
        AtomicReference<byte[]> served = new AtomicReference<byte[]>();
        assertEquals(200, get(url, served));
        // The URL serves exactly the bytes the standin stored.
        assertArrayEquals(stored, served.get());

        final AtomicReference<HSPResult> deleted = new AtomicReference<HSPResult>();
        profile.deleteProfileImage(result -> deleted.set(result));
        SdkFixture.waitFor(() -> deleted.get() != null);
        assertTrue(deleted.get().isSuccess());
        assertNull(standin.profiles.photo(core.getMemberNo(), 1));
        // The next load asks the server again, whose profile names no photo any more.
        assertNull(loadMyProfile().getProfileImageURL(true));
    }
}
