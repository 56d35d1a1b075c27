/*
 * Robolectric tests of My Photos and of the Add Photo, crop and full-screen screens it leads to.
 * Photos reach the backend through upload, which posts JPEGs that jpeg fills with one solid
 * colour, so a test can tell photos apart by reading a pixel with color. openMyPhotos builds the
 * dashboard once and taps the header on each call, and awaitGrid waits until the grid shows the
 * wanted number of loaded photos. chooseSource and cropAndUpload drive the add flow from the
 * source dialog to the success toast. Native graphics mode gives bitmaps real pixels, which the
 * colour and size checks depend on.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pp.hindumatrimony.Backend;
import com.pp.hindumatrimony.DashboardActivity;
import com.pp.hindumatrimony.ProfilePhotoFullScreenActivity;
import com.pp.hindumatrimony.R;
import com.pp.hindumatrimony.utilities.crop.CropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import api.HttpClient;
import api.MatrimonyDatabase;

/** My Photos as the drawer header's photo opens it: the grid, adding (camera, gallery, crop), deleting, full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfilePhotosFragmentTest {
    /**
     * The member that setUp creates and logs in; upload posts photos for this id, and the backend
     * checks read this member's photo names.
     */
    String me;
    /**
     * Null until the first openMyPhotos builds the activity, so tests can upload photos before the
     * dashboard exists.
     */
    ActivityController<DashboardActivity> controller;
    DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Every test runs as a newly added member, logged in before any activity is built.
        me = Backend.addMember();
        Backend.storeLogin(me);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Fills a bitmap with one colour and compresses it as JPEG at quality 90. JPEG is lossy, so
     * tests check that a channel is above 200 rather than comparing exact colours.
     */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    void upload(String name, int color, int size) {
        Map<String, String> form = new HashMap<>();
        form.put("action", "add_member_profile");
        form.put("member_id", me);
        form.put("image_name", name);
        // Android's Base64.DEFAULT breaks the encoded text into lines.
        form.put("base64", Base64.encodeToString(jpeg(size, size, color), Base64.DEFAULT));
        // The response must contain true, so a rejected upload fails here instead of in a later
        // wait.
        assertTrue(new HttpClient().post(AppUtils.actsUrl, form).contains("true"));
    }

    void openMyPhotos() {
        // Builds the dashboard only on the first call; a later call taps the header of the same
        // activity again, as in addFromGalleryAndCameraThroughCrop.
        if (controller == null) {
            controller = Robolectric.buildActivity(DashboardActivity.class).setup();
            dashboard = controller.get();
        }
        header().performClick();
    }

    ImageView header() {
        // The photo sits in the drawer's first header view, not in any fragment's layout.
        return ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ivMemberProfile);
    }

    Fragment shown() {
        // May return a fragment whose view is not created yet, so callers check getView() before
        // reading it.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for My Photos to show this many photos, each loaded. */
    GridView awaitGrid(int photos) {
        Backend.await("My Photos", () -> shown() instanceof MyProfilePhotosFragment && shown().getView() != null);
        GridView grid = shown().getView().findViewById(R.id.gvProfilePhotos);
        // The adapter count and the laid-out children must both equal photos, and every child must
        // hold a bitmap: for 2, the wait ends only with two items, two child views and two
        // BitmapDrawables.
        Backend.await(photos + " photos", () -> grid.getCount() == photos && grid.getChildCount() == photos
                && IntStream.range(0, photos).allMatch(i -> loaded((ImageView) grid.getChildAt(i))));
        assertEquals("My Photos", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());
        return grid;
    }

    /** A photo has arrived: the placeholder (ic_profile) is a shape drawable, a loaded photo a bitmap. */
    public static boolean loaded(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    static int color(ImageView view) {
        // Only valid on a loaded view, since the cast throws for the placeholder; a pixel near the
        // corner carries the photo's single colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2);
    }

    @Test
    public void gridStoredListHeaderAndFullScreen() throws Exception {
        // Red is uploaded first, and the grid, the stored list and the header are all expected to
        // keep that order.
        upload("red.jpg", Color.RED, 40);
        upload("blue.jpg", Color.BLUE, 400);
        openMyPhotos();
        GridView grid = awaitGrid(2);
        assertTrue(Color.red(color((ImageView) grid.getChildAt(0))) > 200);
        assertTrue(Color.blue(color((ImageView) grid.getChildAt(1))) > 200);
        // The large photo is decoded at a quarter of its size (halved while the half stays at least 70 pixels).
        assertEquals(100, ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap().getWidth());
        // The dashboard's local database holds the photo list as a JSON array, in the same order
        // as the grid.
        JSONArray stored = new JSONArray(new MatrimonyDatabase(dashboard).getProfilePhotos());
        assertEquals("red.jpg blue.jpg", stored.getJSONObject(0).getString("profile_photo") + " " + stored.getJSONObject(1).getString("profile_photo"));

        // Back on the dashboard, the drawer header shows the first photo.
        controller.pause().stop().restart().start().resume();
        // The header starts with the placeholder, so this wait ends only once a bitmap replaces
        // it.
        Backend.await("header", () -> loaded(header()));
        assertTrue(Color.red(color(header())) > 200);

        // A tap shows the photo full screen.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent full = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ProfilePhotoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The extra carries the file name of the tapped photo; position 1 is the blue upload.
        assertEquals("blue.jpg", full.getStringExtra("profile_photo"));
        // The full-screen activity is built from the captured intent, so it gets the same extra,
        // and it is expected to have no action bar.
        AppCompatActivity screen = Robolectric.buildActivity(ProfilePhotoFullScreenActivity.class, full).setup().get();
        assertNull(screen.getSupportActionBar());
        ImageView photo = screen.findViewById(R.id.ivProfilePhoto);
        Backend.await("full screen", () -> loaded(photo));
        assertTrue(Color.blue(color(photo)) > 200);
    }

    @Test
    public void deleteAfterConfirmingThenAddPhotoOpens() {
        upload("red.jpg", Color.RED, 40);
        upload("blue.jpg", Color.BLUE, 40);
        openMyPhotos();
        GridView grid = awaitGrid(2);
        // A long click first asks for confirmation; the negative button must leave both names on
        // the backend.
        grid.getChildAt(0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to delete photo?", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("red.jpg,blue.jpg", Backend.server.member(me).get("member_photo_names"));

        grid.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The grid reloads with one photo: the red one at position 0 was deleted, so blue now
        // takes that position.
        grid = awaitGrid(1);
        assertEquals("Photo successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("blue.jpg", Backend.server.member(me).get("member_photo_names"));
        assertTrue(Color.blue(color((ImageView) grid.getChildAt(0))) > 200);

        // The last one gone: Add Photo opens at once.
        grid.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the only photo leads straight to Add Photo, and both the backend names and the
        // local list are emptied.
        Backend.await("Add Photo", () -> shown() instanceof AddProfilePhotoFragment);
        assertEquals("", Backend.server.member(me).get("member_photo_names"));
        assertEquals("[]", new MatrimonyDatabase(dashboard).getProfilePhotos());
    }

    @Test
    public void closedWhileLoadingLeavesNoDialogAndDoesNotCrash() {
        // The backend answers only after the dashboard is closed.
        synchronized (Backend.server) {
            openMyPhotos();
            // Idling the main looper lets the fragment start its load, so its loading dialog is
            // showing.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The backend cannot answer while the test holds its lock, so the activity is
            // destroyed with the request still open, and the dialog must go with it.
            controller.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        Backend.stop();
    }

    /** Taps the add button and picks the dialog's item. */
    void chooseSource(int item) {
        shown().getView().findViewById(R.id.ivChangePhoto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The dialog's list is laid out after it appears, so the click waits for all three item
        // views; the tests use 0 for the camera and 1 for the gallery.
        Backend.await("items", () -> items.getChildCount() == 3);
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /** Runs the crop activity the fragment started, taps its button and hands the result back; then Upload. */
    void cropAndUpload(boolean red) {
        // The fragment starts CropActivity for the chosen image, and the test builds that activity
        // from the same intent.
        Intent crop = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btnCrop).performClick();
        assertTrue(cropper.isFinishing());
        View button = shown().getView().findViewById(R.id.btnUploadPhoto);
        // The upload button stays hidden until the crop result reaches the fragment, so it is
        // checked as gone before receiveResult and visible after it.
        assertEquals(View.GONE, button.getVisibility());
        shadowOf(dashboard).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, button.getVisibility());
        // The preview shows the centred square the crop activity wrote.
        Bitmap preview = ((BitmapDrawable) ((ImageView) shown().getView().findViewById(R.id.ivMemberProfile)).getDrawable()).getBitmap();
        assertEquals(preview.getWidth(), preview.getHeight());
        int pixel = preview.getPixel(preview.getWidth() / 2, 2);
        // The comparisons bind before ==, so this means the red channel is bright exactly when red
        // is true, and the blue channel exactly when it is false.
        assertTrue(Color.red(pixel) > 200 == red && Color.blue(pixel) > 200 == !red);
        button.performClick();
        // The upload counts as done only when the success toast appears.
        Backend.await("uploaded", () -> "New Photo successfully added".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addFromGalleryAndCameraThroughCrop() throws Exception {
        openMyPhotos();
        // With no photos yet, the header tap ends on Add Photo instead of the grid, as the last
        // delete in deleteAfterConfirmingThenAddPhotoOpens also shows.
        Backend.await("Add Photo", () -> shown() instanceof AddProfilePhotoFragment && shown().getView() != null);
        assertEquals("Add Photo", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());

        // Gallery: the test answers the picker with an image file it made (landscape, red).
        chooseSource(1);
        // The test answers the picker itself: it writes a red 1200 by 900 file to the cache dir
        // and returns it as a file Uri.
        Intent pick = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(dashboard.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(1200, 900, Color.RED));
        }
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload(true);
        // Back where My Photos was opened from, with nothing left over.
        Backend.await("dashboard", () -> shown() instanceof DashboardFragment);
        // After an add started from the dashboard, the container is expected to hold only the
        // dashboard's view.
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.fragment_container)).getChildCount());
        String name = Backend.server.member(me).get("member_photo_names");
        // Reads the upload back from the images URL under the name the backend stored, so its
        // shape can be checked.
        Bitmap stored = BitmapFactory.decodeStream(new URL(AppUtils.imagesUrl + name).openStream());
        assertEquals(stored.getWidth(), stored.getHeight());
        // (Robolectric's MediaStore.getBitmap gives a blank image, so only the shape is checked here.)
        assertEquals(800, stored.getWidth());

        // It appears in My Photos; the camera adds a second one from there.
        openMyPhotos();
        awaitGrid(1);
        // The add button inside My Photos leads to the same Add Photo screen.
        shown().getView().findViewById(R.id.tvAddPhoto).performClick();
        Backend.await("Add Photo", () -> shown() instanceof AddProfilePhotoFragment && shown().getView() != null);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so a package manager query for
        // a camera finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chooseSource(0);
        Intent capture = shadowOf(dashboard).getNextStartedActivity();
        // The capture intent names where the photo must be written; the test writes a blue
        // portrait JPEG there through the content resolver, as a camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = dashboard.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(600, 800, Color.BLUE));
        }
        // Null data is enough, because the image is already at the output Uri.
        shadowOf(dashboard).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(false);
        // This add started from My Photos, and the grid is expected to show both photos.
        awaitGrid(2);
        assertEquals(2, Backend.server.member(me).get("member_photo_names").split(",").length);
    }
}
