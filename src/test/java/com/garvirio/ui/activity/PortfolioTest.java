/*
 * Exercises adding, editing and deleting portfolio pictures against the live server. A provider
 * registered under the MediaStore authority answers every query with the given files' paths, so
 * the picker lists exactly those files. Adding runs from the home screen's chooser dialog to
 * AddPortfolioActivity, back to home, then to ImageUploadEditActivity and back to home again.
 * Robolectric hands no result between separately built activities, so the helpers pass each result
 * on with receiveResult. The uploadRequest field ties pick to upload. The tests compare what the
 * screens show with what get_designer_own_portfolio serves.
 */
package com.garvirio.ui.activity;

import static com.garvirio.ui.activity.DesignerHomeTest.dialog;
import static com.garvirio.ui.activity.DesignerHomeTest.home;
import static com.garvirio.ui.activity.DesignerHomeTest.login;
import static com.garvirio.ui.activity.DesignerHomeTest.newDesigner;
import static com.garvirio.ui.activity.DesignerHomeTest.post;
import static com.garvirio.ui.activity.DesignerHomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.api.WebserviceManager;
import com.garvirio.model.DesignerLoginModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

public class PortfolioTest extends AppTestCase {

    /** The device's gallery holds these picture files. */
    private void gallery(File... files) {
        // Later calls within a test register again for the same authority;
        // pickerRowsShowTheirOwnSelection and failedUploadKeepsEachPictureWithItsFields rely on
        // the newest file list being the one served.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The uri, projection, selection and order are ignored. Every query returns one
                // DATA column with a row per file, in the order given, so picker position 0 is the
                // first file.
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                for (File file : files) cursor.addRow(new Object[]{file.getPath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // Type lookup and the write methods do nothing, because the picker only reads from
                // this provider.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // test waits for the item count and for the row's holder.
        waitFor(() -> list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void holdAndLift(View view) {
        // The touch goes down at 0 ms. The main looper then advances one second, longer than the
        // long-press timeout, so the long press fires before the lift at 1000 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the tasks the lift posted before the caller checks which activity was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dress.jpg");
    /**
     * Set by pick and read by upload to hand the upload screen's result back to home, so upload
     * must follow a call to pick.
     */
    private IntentForResult uploadRequest;

    @Before
    public void deviceGallery() throws Exception {
        // The seven bytes are what uploadFromGalleryPutsNewItemOnTop compares the served full
        // image against, byte for byte.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7});
        gallery(picture);
        // Granting these permissions up front lets the picker list files without a prompt;
        // galleryShowsOnceStorageIsGranted denies one of them to test the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** From the home screen's add button through the picker and the gallery to the upload screen. */
    private ImageUploadEditActivity pick(DesignerOwnProfileActivity home) {
        home.findViewById(R.id.iv_image_head_add).performClick();
        // The dialog's list item at position 1 is the one that starts AddPortfolioActivity for
        // result.
        dialog().getListView().performItemClick(null, 1, 1);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        AddPortfolioActivity add = openStarted(AddPortfolioActivity.class, pick.intent);
        RecyclerView pictures = add.findViewById(R.id.recycler_view);
        tapRow(pictures, 0);
        // Row 0 is tapped first, then every further row, so every gallery file is selected; tapRow
        // waits for each row to be laid out.
        for (int i = 1; i < pictures.getAdapter().getItemCount(); i++) tapRow(pictures, i);
        add.findViewById(R.id.txt_share).performClick();
        // Passing on the picker's result is what makes home start the upload screen for result,
        // which the next line takes.
        shadowOf(home).receiveResult(pick.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        uploadRequest = shadowOf(home).getNextStartedActivityForResult();
        return openStarted(ImageUploadEditActivity.class, uploadRequest.intent);
    }

    /** Types a price and a description and taps add (or save). */
    private static void submit(Activity screen, String price, String desc) {
        // Lets tasks the screen has posted run for 200 ms before its fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) screen.findViewById(R.id.etPrice)).setText(price);
        ((EditText) screen.findViewById(R.id.etDescription)).setText(desc);
        screen.findViewById(R.id.frml_add).performClick();
    }

    private void upload(DesignerOwnProfileActivity home, String price, String desc) {
        // Runs the whole add flow for one picture. The upload screen's result goes back to home so
        // the grid can take the new item.
        ImageUploadEditActivity screen = pick(home);
        submit(screen, price, desc);
        waitFor(screen::isFinishing);
        shadowOf(home).receiveResult(uploadRequest.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String price(RecyclerView grid, int position) {
        // Needs a laid-out row; a null holder throws NullPointerException, so callers wait first.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvPrice)).getText().toString();
    }

    /** The designer's newest portfolio items as the server serves them. */
    private static JSONArray served(DesignerLoginModel designer) {
        try {
            // Asks for the first page of 10. Checked exceptions become IllegalStateException so
            // that this can run inside the waitFor lambda in viewEditAndDeleteItems.
            return new JSONObject(post("get_designer_own_portfolio", "designer_id=" + designer.getId()
                    + "&page_number=1&portfolio_per_page=10")).getJSONArray("portfolio");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uploads one picture for an existing designer. The grid must grow by one with price 480 on
     * top, and the server's newest item must carry the description. The pager's list must hold the
     * same full-image URL, and that image's bytes must equal the gallery file.
     */
    @Test
    public void uploadFromGalleryPutsNewItemOnTop() throws Exception {
        DesignerLoginModel sara = login("sara@example.com", "sara1234");
        DesignerOwnProfileActivity home = home(sara);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        int before = grid.getAdapter().getItemCount();
        upload(home, "480", "Silk scarf, hand made");
        // This tap comes before the read of the static MyProfilePagerActivity.portfolios list at
        // the end of the test.
        tapRow(grid, 0);
        assertEquals(before + 1, grid.getAdapter().getItemCount());
        assertEquals("480", price(grid, 0));
        JSONObject top = served(sara).getJSONObject(0);
        assertEquals("Silk scarf, hand made", top.getString("portfolio_desc"));
        assertEquals(top.getString("portfolio_full"), MyProfilePagerActivity.portfolios.get(0).getPortfolio_full());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(top.getString("portfolio_full")).openStream().readAllBytes());
    }

    @Test
    public void pickerRowsShowTheirOwnSelection() throws Exception {
        // Twenty-four rows are more than the list lays out at once, so rows are recycled while
        // scrolling.
        File[] files = new File[24];
        for (int i = 0; i < files.length; i++) Files.write((files[i] = new File(picture.getParent(), i + ".jpg")).toPath(), new byte[]{1});
        gallery(files);
        AddPortfolioActivity add = openStarted(AddPortfolioActivity.class, new Intent(app, AddPortfolioActivity.class));
        RecyclerView list = add.findViewById(R.id.recycler_view);
        tapRow(list, 0);
        // Rows recycled while scrolling down and back show only the picked path as checked.
        for (int end : new int[]{files.length - 1, 0}) {
            list.scrollToPosition(end);
            // Idling lets the scroll lay out and rebind the rows before their checkboxes are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertEquals(list.getChildAdapterPosition(row) == 0, ((CheckBox) row.findViewById(R.id.ch_item_select)).isChecked());
            }
        }
    }

    @Test
    public void descriptionWithRefusedCharactersIsNotUploaded() throws Exception {
        DesignerLoginModel designer = newDesigner();
        ImageUploadEditActivity screen = pick(home(designer));
        // "#" and "!" make the description fail. The alert must show special_char_error, the
        // screen must stay open, and the new designer's server list must stay empty.
        submit(screen, "90", "Scarf #1!");
        assertEquals(screen.getString(R.string.special_char_error), text(dialog()));
        assertFalse(screen.isFinishing());
        assertEquals(0, served(designer).length());
    }

    @Test
    public void galleryShowsOnceStorageIsGranted() {
        // Denying storage makes the picker ask for permission, and the request it records gives
        // the request code.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPortfolioActivity add = Robolectric.buildActivity(AddPortfolioActivity.class).setup().get();
        PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call onRequestPermissionsResult, so the test delivers the grant
        // itself. The list must then hold the single picture from the @Before setup.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((RecyclerView) add.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void failedUploadKeepsEachPictureWithItsFields() throws Exception {
        // Two files put two pictures on the upload screen, each with its own price and description
        // fields.
        File belt = new File(picture.getParent(), "belt.jpg");
        Files.write(belt.toPath(), new byte[]{8, 9});
        gallery(picture, belt);
        DesignerLoginModel designer = newDesigner();
        ImageUploadEditActivity screen = pick(home(designer));
        String base = WebserviceManager.BASE_URL;
        // The server answers the first upload with an error.
        WebserviceManager.BASE_URL = base + "down_";
        submit(screen, "10", "Dress");
        WebserviceManager.BASE_URL = base;
        // Waits until the latest dialog from the failed attempt has closed before switching
        // pictures.
        waitFor(() -> !(ShadowDialog.getLatestDialog().isShowing()));
        RecyclerView thumbs = screen.findViewById(R.id.recycler_view);
        // Selecting the second thumbnail must show that picture's own empty price, not the "10"
        // typed for the first.
        thumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivProfile).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.etPrice)).getText().toString());
        submit(screen, "20", "Belt");
        waitFor(screen::isFinishing);
        // The result's "items" extra is JSON text whose "portfolio" array must list the dress
        // first, then the belt. This shows the first picture was kept with its fields after the
        // error.
        JSONArray items = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("items")).getJSONArray("portfolio");
        assertEquals("Dress", items.getJSONObject(0).getString("portfolio_desc"));
        assertEquals("Belt", items.getJSONObject(1).getString("portfolio_desc"));
    }

    @Test
    public void viewEditAndDeleteItems() throws Exception {
        DesignerLoginModel designer = newDesigner();
        DesignerOwnProfileActivity home = home(designer);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        upload(home, "100", "First");
        upload(home, "200", "Second");
        upload(home, "300", "Third");
        upload(home, "400", "Fourth");
        // A long press on top asks to delete without opening the pager; after the delete, a later
        // row still opens the pager on its own item.
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Deleting the top item (Fourth) leaves Third, Second, First, so row 1 holds "Second".
        holdAndLift(grid.findViewHolderForAdapterPosition(0).itemView);
        assertNull(shadowOf(home).getNextStartedActivity());
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        tapRow(grid, 1);
        // The controller is kept so the pager can be destroyed later, as if the user pressed back.
        ActivityController<MyProfilePagerActivity> pagerScreen = Robolectric.buildActivity(MyProfilePagerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MyProfilePagerActivity pager = pagerScreen.get();
        waitFor(() -> pager.findViewById(R.id.tvDescription) != null);
        assertEquals("Second", ((TextView) pager.findViewById(R.id.tvDescription)).getText().toString());

        pager.findViewById(R.id.txt_edit).performClick();
        IntentForResult editRequest = shadowOf(pager).getNextStartedActivityForResult();
        ImageUploadEditActivity edit = openStarted(ImageUploadEditActivity.class, editRequest.intent);
        assertEquals("200", ((EditText) edit.findViewById(R.id.etPrice)).getText().toString());
        submit(edit, "250", "Second edited");
        waitFor(edit::isFinishing);
        // The result goes to the pager, yet the home grid's row 1 must change to 250.
        shadowOf(pager).receiveResult(editRequest.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "250".equals(price(grid, 1)));
        // Server index 1 is the edited item, because the order is Third, Second, First.
        assertEquals("Second edited", served(designer).getJSONObject(1).getString("portfolio_desc"));

        pager.findViewById(R.id.img_my_profile_pager).performClick();
        Intent full = shadowOf(pager).getNextStartedActivity();
        // Tapping the picture starts the full-size viewer with the served portfolio_full URL as
        // "imagepath".
        assertEquals(served(designer).getJSONObject(1).getString("portfolio_full"), full.getStringExtra("imagepath"));
        openStarted(FullSizeImageActivity.class, full);

        pager.findViewById(R.id.txt_delete).performClick();
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Deleting from the pager leaves Third and First, so First is now at server index 1.
        assertEquals("First", served(designer).getJSONObject(1).getString("portfolio_desc"));
        // Back on the grid, as after the back button: the pager's screen is gone.
        pagerScreen.pause().stop().destroy();

        // Removes the last two items with a long press on row 0 each round; tapRow waits for that
        // row before each press.
        for (int left = 2; left > 0; left--) {
            tapRow(grid, 0);
            grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> home.findViewById(R.id.ll_image_add).getVisibility() == View.VISIBLE);
        // The portfolio must be empty on the server as well as on screen; served wraps its
        // exceptions so it can run inside this lambda.
        waitFor(() -> served(designer).length() == 0);
    }
}
