/*
 * Every test class extends this one. Before each test it starts StubServer, builds AppPreferences
 * and DatabaseHelper on the current application, clears or replaces the app's static state and
 * FileProvider's cache, and sets up the Android id and the Play services packages. After each test
 * it waits for the HTTP client's thread pool to go idle and drains the main looper. Tests use
 * waitFor and openStarted to follow the app's asynchronous server calls and screen changes.
 */
package com.garvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.garvirio.api.WebserviceManager;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.gcm.ChatManager;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.model.CategoryList;
import com.garvirio.model.CountryList;
import com.garvirio.notification.NotificationDialog;
import com.garvirio.server.StubServer;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.ui.activity.SplashActivity;
import com.garvirio.util2.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in server runs, and the app's singletons start afresh for
 * each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The Robolectric application of the current test, assigned in startApp; subclasses pass it
     * wherever a Context is needed.
     */
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Robolectric makes a new application for each test, so this value changes from test to
        // test.
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Made at once for this test's app, so that no thread left from an earlier test makes
        // them with its context.
        Constructor<AppPreferences> prefs = AppPreferences.class.getDeclaredConstructor(Context.class);
        // setAccessible lets the declared constructor be called even if it is not public.
        prefs.setAccessible(true);
        set(AppPreferences.class, "instance", prefs.newInstance(app));
        set(DatabaseHelper.class, "instance", new DatabaseHelper(app));
        // These static fields are set to null, and the set calls below put back false flags and
        // new CategoryList and CountryList objects, so that nothing an earlier test left in these
        // classes carries over.
        reset(ChatManager.class, "instance");
        reset(NotificationMessageManager.class, "instance");
        reset(NotificationMessageManager.class, "listener");
        reset(AppUtils.class, "loginModel");
        reset(AppUtils.class, "progressDialog");
        reset(NotificationDialog.class, "dialog");
        set(BaseActivity.class, "appStopped", false);
        set(SplashActivity.class, "isActive", false);
        set(CategoryList.class, "ourInstance", fresh(CategoryList.class));
        set(CountryList.class, "ourInstance", fresh(CountryList.class));
        // FileProvider keeps the folders it read, which are this test's own.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so it is read with a null target; clearing it makes FileProvider
        // resolve its paths again for this test's application.
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // Runs before any test code, so screens find the Android id and the installed packages on
        // first use.
        provideDevice();
        // The device creates the providers that the manifest declares.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garvirio.com.squareup.picasso");
    }

    /** The server's answers to this test's requests arrive in this test, not in the next one. */
    @After
    public void finishRequests() throws Exception {
        // client is a private field of the WebserviceManager singleton; its AsyncHttpClient pool
        // shows whether requests are still running.
        Field client = WebserviceManager.class.getDeclaredField("client");
        client.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(WebserviceManager.getInstance())).getThreadPool();
        // waitFor keeps idling the main looper while it waits, so callbacks posted by worker
        // threads can run and let the workers finish; after ten seconds the test fails.
        waitFor(() -> pool.getActiveCount() == 0);
        // A last idle delivers what the final worker posted just before its active count reached
        // zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The value provideDevice stores as ANDROID_ID; it is protected so that tests can compare
     * against it.
     */
    protected static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /**
     * What a device has: its Android id, and Google Play services and the Play Store signed with
     * Google's first key that the library knows.
     */
    private void provideDevice() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // By reflection, zzf is invoked on the first element of zzm's static array zza, and the
        // byte array it returns becomes the signature of each package below.
        Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        known.setAccessible(true);
        bytes.setAccessible(true);
        // Both packages get the same shape: enabled, the version code below and that one
        // signature, installed through the shadow package manager.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 12451000;
            info.signatures = new Signature[]{new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // No advertising-id service to bind, as on a device without one.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Writing null needs the named static field to exist; a renamed field makes getDeclaredField
     * throw, and the set-up fails.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        set(type, field, null);
    }

    /**
     * Builds a new object through the no-argument constructor, whatever its access, to replace a
     * class's stored instance.
     */
    private static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> made = type.getDeclaredConstructor();
        made.setAccessible(true);
        return made.newInstance();
    }

    /**
     * Writes with a null target, which works only for static fields; the access modifier is lifted
     * first.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Opens the screen that intent names, after checking that it is the one expected. */
    protected static <T extends Activity> T openStarted(Class<T> type, Intent intent) {
        // Comparing class names fails with both names shown when another screen was started,
        // rather than failing later on a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall time, not looper time: idle runs only tasks already
        // due, so delayed posts do not run here.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The 20 ms sleep gives background threads, such as HTTP workers, time to post
                // their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept instead of being dropped, and the loop goes on until
                // the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // After the deadline the condition is checked once more, so a result that arrived during
        // the last sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
