/*
 * Tests the avatar-upload path from a page through the album or camera, an optional crop, and the
 * upload to the URL the page gave. openLdAlbum or openLdCamera starts a pick or capture intent,
 * and the helpers answer it with welcome.png served through the content resolver. With cropping,
 * the started JhCropActivity is built by hand and saved or discarded, and its result is handed
 * back to the page. The page then posts the picture to upload/img.do on the backend and receives
 * syncPageContent('callback.uploadPic', …) with the uploaded file URLs, or '' when it was given no
 * URL.
 */
package acc.kbs.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;
import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import start.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Avatar upload: album or camera, the crop screen, the upload to the page's URL and the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    /**
     * The image every pick and capture answers with, 180 x 320. A square crop of it on the camera
     * path comes back as 180 x 180, the picture's full width.
     */
    private static final File PICTURE = new File(BackendServer.DIR, "files/img/welcome.png"); // 180 x 320
    private BackendServer backend;
    private String uploadUrl;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // The URL handed to the bridge; backend.lastParams("upload/img.do") is null while nothing
        // has been posted there.
        uploadUrl = backend.getBaseUrl() + "upload/img.do";
        // FileProvider keeps the first test's roots; each test has its own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void albumPictureIsCroppedAndUploaded() throws Exception {
        MainActivity main = Pages.home();
        H5View h5 = Pages.h5(main);
        Pages.loaded(h5);
        // Opens the album with the upload URL, 9 and cropping on; the pick intent waits in the
        // activity's shadow.
        Pages.call(h5, "openLdAlbum", uploadUrl, 9, true);
        JhCropActivity crop = pickFromAlbum(main);
        // The crop screen is started with a MaxSizeX extra of 400.
        assertEquals(400, crop.getIntent().getIntExtra("money.sokuba.com.MaxSizeX", 0));

        Intent result = save(main, crop);
        // Uploading runs off the test thread, so the assertion waits up to 10000 ms for the
        // callback JS to appear in the page.
        assertTrue(Host.runUntil(() -> Pages.js(h5).contains("callback.uploadPic"), 10000));
        // The backend numbers uploads from 1. The slashes appear as \/ because the URLs are in
        // JSON text, and as \\/ inside the Java literal.
        assertTrue(Pages.js(h5).contains("syncPageContent('callback.uploadPic',{\"status\":true,\"urls\":[\"http:\\/\\/127.0.0.1:18080\\/upload\\/1.jpg\"]})"));
        JSONObject file = new JSONObject(result.getStringExtra("uploadFile"));
        // The crop is square.
        assertEquals(file.getInt("width"), file.getInt("height"));
        try (InputStream in = new URL(backend.getBaseUrl() + "upload/1.jpg").openStream()) {
            // The file fetched from the backend is byte for byte the cropped file at filePath, so
            // the crop was uploaded unchanged.
            assertArrayEquals(Files.readAllBytes(new File(file.getString("filePath")).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        YmbH5Activity page = Pages.window("home/my.htm");
        takePhoto(page, true);

        // The camera path opens the crop screen without an album pick, so crop() reads the next
        // started activity directly.
        JSONObject file = new JSONObject(save(page, crop(page)).getStringExtra("uploadFile"));
        assertEquals(180, file.getInt("width"));
        assertEquals(180, file.getInt("height"));
        assertTrue(Host.runUntil(() -> Pages.js(Pages.h5(page)).contains("callback.uploadPic',{\"status\":true"), 10000));
    }

    @Test
    public void discardedCropUploadsNothing() throws Exception {
        YmbH5Activity page = Pages.window("home/my.htm");
        Pages.call(Pages.h5(page), "openLdAlbum", uploadUrl, 1, true);
        JhCropActivity crop = pickFromAlbum(page);
        // Discard finishes the crop screen; its result is still handed back so the page sees the
        // answer.
        crop.findViewById(R.id.my_act_crop_discard).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(page).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // After 500 ms the page has had no uploadPic callback and the backend has had no upload.
        Host.run(500);
        assertFalse(Pages.js(Pages.h5(page)).contains("uploadPic"));
        assertNull(backend.lastParams("upload/img.do"));
    }

    @Test
    public void noUploadUrlAnswersEmpty() throws Exception {
        YmbH5Activity page = Pages.window("home/my.htm");
        // An empty upload URL still runs the pick and the crop, but the page is answered with ''
        // and nothing is posted.
        Pages.call(Pages.h5(page), "openLdAlbum", "", 1, true);
        save(page, pickFromAlbum(page));
        assertTrue(Pages.js(Pages.h5(page)).contains("syncPageContent('callback.uploadPic','')"));
        assertNull(backend.lastParams("upload/img.do"));
    }

    @Test
    public void withoutCropPickedPicturesAndPhotoAreUploadedAsThumbnails() throws Exception {
        MainActivity main = Pages.home();
        H5View h5 = Pages.h5(main);
        Pages.loaded(h5);
        Pages.call(h5, "openLdAlbum", uploadUrl, 3, false);
        // A pick answered OK with neither data nor clip items uploads nothing, which also leaves
        // the backend's file counter untouched.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Host.run(300);
        assertNull(backend.lastParams("upload/img.do"));

        Pages.call(h5, "openLdAlbum", uploadUrl, 3, false);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two album items under media ids 7 and 8 are sent as ClipData. They upload as 1.jpg and
        // 2.jpg in that order, and both URLs arrive in one callback.
        ClipData picked = ClipData.newRawUri("", picture(main, 7));
        picked.addItem(new ClipData.Item(picture(main, 8)));
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, answer);
        assertTrue(Host.runUntil(() -> Pages.js(h5).contains("callback.uploadPic"), 10000));
        assertTrue(Pages.js(h5).contains("\"urls\":[\"http:\\/\\/127.0.0.1:18080\\/upload\\/1.jpg\",\"http:\\/\\/127.0.0.1:18080\\/upload\\/2.jpg\"]"));

        YmbH5Activity page = Pages.window("home/my.htm");
        // Without cropping, the camera photo becomes the backend's third upload, 3.jpg.
        takePhoto(page, false);
        assertTrue(Host.runUntil(() -> Pages.js(Pages.h5(page)).contains("callback.uploadPic"), 10000));
        assertTrue(Pages.js(Pages.h5(page)).contains("\"urls\":[\"http:\\/\\/127.0.0.1:18080\\/upload\\/3.jpg\"]"));
        try (InputStream in = new URL(backend.getBaseUrl() + "upload/3.jpg").openStream()) {
            byte[] thumb = in.readAllBytes(); // the PNG photo was sent as a JPEG thumbnail
            // For a negative byte, %02x formats the unsigned value, so 0xFF prints as "ff". The
            // bytes FF D8 open a JPEG.
            assertEquals("ffd8", String.format("%02x%02x", thumb[0], thumb[1]));
        }
    }

    /** The page opens the camera; the camera app writes welcome.png where it was told and answers. */
    private void takePhoto(YmbH5Activity page, boolean isCut) throws Exception {
        // The camera permission is granted before the call so the capture intent is started.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Pages.call(Pages.h5(page), "openLdCamera", uploadUrl, isCut);
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Acts as the camera app: it writes the picture to the EXTRA_OUTPUT URI the page chose and
        // answers with no data, since the photo is at that URI.
        try (OutputStream out = page.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(PICTURE.toPath()));
        }
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** welcome.png in the album under media id n. */
    private static Uri picture(Activity page, int n) throws Exception {
        Uri uri = Uri.parse("content://media/external/images/media/" + n);
        // Each call registers a fresh FileInputStream under its own media URI, so ids 7 and 8 each
        // read the picture from its start.
        shadowOf(page.getContentResolver()).registerInputStream(uri, new FileInputStream(PICTURE));
        return uri;
    }

    /** The album app answers the page's pick with welcome.png; returns the crop screen that opens. */
    private static JhCropActivity pickFromAlbum(Activity page) throws Exception {
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with the picture under media id 7; with cropping on, the page then
        // starts the crop screen.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(page, 7)));
        return crop(page);
    }

    private static JhCropActivity crop(Activity page) {
        // The crop screen is not launched by Robolectric; it is built from the intent the page
        // started, so it gets the page's extras.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(JhCropActivity.class.getName(), intent.getComponent().getClassName());
        JhCropActivity crop = Robolectric.buildActivity(JhCropActivity.class, intent).setup().get();
        // Runs the work the crop screen posted while starting, so it is ready before save or
        // discard is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    /** Taps save on the crop screen and hands its result back to the page; returns the result. */
    private static Intent save(Activity page, JhCropActivity crop) {
        crop.findViewById(R.id.my_act_crop_tv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's own starting intent serves as the request the page is answering, together
        // with the crop's result code and data.
        shadowOf(page).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultIntent();
    }
}
