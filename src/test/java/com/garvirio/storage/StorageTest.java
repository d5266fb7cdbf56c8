/*
 * Checks storage and model parsing directly, without screens. It covers AppPreferences for the
 * shopper login and saved address, DatabaseHelper for cart, transactions and notifications, and
 * JSON parsing in the models. It also covers ChatMessage writes to Firebase and ImageUtils with
 * unreadable images and content URIs. NoRows is a content provider registered only in the last
 * test, so that a query returns an empty cursor.
 */
package com.garvirio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.garvirio.db.DatabaseHelper;
import com.garvirio.gcm.ChatTest;
import com.garvirio.model.AddressModel;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CartModel;
import com.garvirio.model.ChatMessage;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.NotificationMessage;
import com.garvirio.model.TransactionModel;

import com.garvirio.AppTestCase;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class StorageTest extends AppTestCase {

    @Test
    public void preferencesKeepShopperLoginAndAddress() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.saveBrowserLogin("", "");
        // An empty login string stores nothing readable, so getBrowserLogin gives null rather than
        // an empty model.
        assertNull(prefs.getBrowserLogin());

        prefs.saveBrowserLogin("{\"browser_id\":\"7\",\"profile_name\":\"Mia\"}", "secret");
        BrowserLoginModel login = prefs.getBrowserLogin();
        assertEquals("7", login.browserId);
        assertEquals("Mia", login.profileName);
        // A field missing from the stored JSON reads back as an empty string, not null.
        assertEquals("", login.emailId);

        AddressModel address = new AddressModel();
        address.setFirst_name("Mia");
        address.setCity("Riyadh");
        address.setCode(11564);
        address.setMobilenumber("0500000000");
        prefs.saveAddress(address);
        AddressModel back = prefs.getAddress();
        assertEquals("Riyadh", back.getCity());
        // The numeric code and the leading zero of the mobile number both come back unchanged.
        assertEquals(11564, back.getCode());
        assertEquals("0500000000", back.getMobilenumber());
    }

    @Test
    public void databaseKeepsCartAndTransactions() {
        DatabaseHelper db = new DatabaseHelper(app);
        // A fresh database gives null, not an empty list, when there are no cart rows, and
        // clearCart returns it to that state.
        assertNull(db.getCarts());

        CartModel cart = new CartModel();
        cart.setProductid("p1");
        cart.setProduct_title("Scarf");
        cart.setQty("2");
        cart.setRegular_price("150");
        db.insertCart(cart);
        ArrayList<CartModel> carts = db.getCarts();
        assertEquals(1, carts.size());
        assertEquals("Scarf", carts.get(0).getProduct_title());
        assertEquals("150", carts.get(0).getRegular_price());
        db.clearCart();
        assertNull(db.getCarts());

        TransactionModel transaction = new TransactionModel();
        transaction.setTransaction_sub_total("300");
        transaction.setTransaction_total("345");
        db.insertTransaction(transaction);
        assertEquals("345", db.getTransactions().get(0).getTransaction_total());

        // A batch with a message without content is rolled back; the next batch is saved.
        db.insertNotifications(new ArrayList<>(Arrays.asList(new NotificationMessage(1, null, 10))));
        db.insertNotifications(new ArrayList<>(Arrays.asList(new NotificationMessage(2, "Sale", 20))));
        // A new helper on the same context reads what the first one wrote; of the two batches,
        // only the second, with one message, remains.
        assertEquals(1, new DatabaseHelper(app).getNotifications().size());
    }

    @Test
    public void modelsReadWhatTheServerSends() throws Exception {
        // Gson maps the camelCase key stockQuantity onto the model, and the quantity stays a
        // string.
        CartModel line = new Gson().fromJson("{\"productName\":\"Scarf\",\"stockQuantity\":\"4\"}", CartModel.class);
        assertEquals("4", line.getStockQuantity());

        DesignerLoginModel designer = new DesignerLoginModel();
        designer.setJson(new JSONObject("{\"user_phone\":\"+966 50-123 4567\",\"web_link\":\"mona.example\"}"));
        // Non-digits are dropped from user_phone, so "+966 50-123 4567" becomes the long
        // 966501234567.
        assertEquals(966501234567L, designer.getContact_Number());
        assertEquals("mona.example", designer.getWebLink());

        // Two messages with the same id 5 count as one in a HashSet, so their equality goes by id,
        // not by text.
        assertEquals(1, new HashSet<>(Arrays.asList(new NotificationMessage(5, "a", 1), new NotificationMessage(5, "b", 2))).size());

        // The timestamp passed in is 0, but the stored one is above 0, so the write sets it.
        FirebaseDatabase.getInstance().getReference("MESSAGE/101_102/m1")
                .setValue(new ChatMessage("101", "102", "Hi", "Mona", 0, "text", "101_102", ""));
        assertTrue((Long) ChatTest.value("MESSAGE/101_102/m1").get("timeStamp") > 0);
    }

    @Test
    public void imagesThatCannotBeReadGiveNoResult() throws Exception {
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File junk = new File(app.getCacheDir(), "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not an image".getBytes());
        }
        // decodeScaled gives null rather than throwing when the bytes are not an image.
        assertNull(ImageUtils.decodeScaled(junk.getPath(), 1000, 1000));

        // Registers NoRows under the authority rows.test, so the URI below resolves to it.
        Robolectric.setupContentProvider(NoRows.class, "rows.test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no rows from the query, getDataPath falls back to the URI's own path, /7.
        assertEquals("/7", ImageUtils.getDataPath(Uri.parse("content://rows.test/7"), activity));
    }

    /** Answers every query with no rows. */
    public static class NoRows extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A cursor with the requested columns and no rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
