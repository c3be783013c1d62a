package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.Configurer;
import org.robolectric.plugins.HierarchicalConfigurationStrategy;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import com.netease.cc.share.ShareClients;
import com.netease.loginapi.URSClient;

import standin.backend.Backend;

/**
 * The host console: it plays the phone. It starts the backend stand-in, launches the manifest's
 * LAUNCHER activity with the manifest's Application under Robolectric, and then reads commands from
 * standard input (a terminal, a pipe or a file) while the main looper runs in step with real time.
 * Started by start.sh at the repository root; type "help" for the commands.
 */
@RunWith(HostConsole.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = com.netease.glfacedetect.ShadowJpegYuvImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostConsole {

    private static final String HELP = String.join("\n",
            "commands:",
            "  dump                 the screen as text: every visible window, top-most first",
            "  tap ID|TEXT          tap the view with that id name, else the one showing that text",
            "                       (ID#N: the Nth item shown in that list or grid, from 1; also for type and scroll)",
            "  tap X,Y              tap that point of the screen (dp from its top left corner)",
            "  type ID|TEXT [WORDS] put WORDS into that text field (what it held is replaced; none empties it)",
            "  scroll DIR [ID|TEXT] swipe a finger to scroll down, up, left or right (in that view, else the screen)",
            "  back                 press the back key",
            "  wait MS              let MS milliseconds pass (the app's clock and the real one)",
            "  screenshot [FILE]    save the screen as a PNG (default target/screenshots/screen-N.png)",
            "  allow | deny         answer the system's permission dialog",
            "  help | quit");

    /** Runs the console outside Maven, so that it has the terminal's standard input. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's runner, made to take the manifest's Application whatever robolectric.properties names. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(ConfigurationStrategy.class, ManifestApplication.class).build());
        }
    }

    /** Robolectric's configuration with the Application left to the manifest (Config's default application). */
    public static class ManifestApplication implements ConfigurationStrategy {
        private final HierarchicalConfigurationStrategy configs;

        @Inject
        public ManifestApplication(Configurer<?>[] configurers) {
            configs = new HierarchicalConfigurationStrategy(configurers);
        }

        @Override
        public Configuration getConfig(Class<?> testClass, Method method) {
            HierarchicalConfigurationStrategy.ConfigurationImpl configuration = configs.getConfig(testClass, method);
            Config config = configuration.get(Config.class);
            configuration.put(Config.class, new Config.Builder(config).setApplication(Config.DEFAULT_APPLICATION).build());
            return configuration;
        }
    }

    /**
     * Starts the backend stand-in in this process and points the app at it: after the Application's
     * onCreate, before the first screen. Its TCP port is written where the app reads it when it
     * connects, its HTTP address where the login SDK stand-in reads it.
     */
    private static Backend startBackend(Context app) throws IOException {
        Backend backend = Backend.start(0, 0);
        String host = "127.0.0.1";
        int tcpPort = backend.tcpPort();
        System.setProperty(URSClient.BASE_URL_PROPERTY, backend.httpBaseUrl());
        System.setProperty(com.netease.cc.newlive.utils.HttpUtils.BASE_URL_PROPERTY, backend.httpBaseUrl());
        // AppContext read the HTTP setting in onCreate, before the backend was up: apply it directly.
        com.netease.ccrecordlive.constants.ServerUrls.setBaseUrl(backend.httpBaseUrl());
        app.getSharedPreferences("com.netease.cc.app.setting", Context.MODE_PRIVATE).edit()
                .putString("debugTcpConnectIp", host)
                .putInt("debugTcpConnectPort", tcpPort)
                .putString("debugHttpBaseUrl", backend.httpBaseUrl())
                .commit();
        System.out.println("[backend] TCP setting: " + host + ":" + tcpPort + ", HTTP: " + backend.httpBaseUrl());
        return backend;
    }

    /**
     * The face SDK's verification service (HTTPS, its address in the SDK's base-URL setting, its
     * certificate trusted by this process) answering for the face tokens the backend hands out, and
     * the phone's front camera.
     */
    private static void startFaceService(Backend backend) throws Exception {
        standin.faceverify.FaceVerifyServer faces = new standin.faceverify.FaceVerifyServer();
        faces.accountSource = token -> {
            standin.backend.AuthApi.Identity identity = backend.authApi.faceIdentity(token);
            return identity == null ? null : new standin.faceverify.FaceVerifyServer.Account(identity.name, identity.idNumber);
        };
        faces.colourSteps = new org.json.JSONArray()
                .put(standin.faceverify.FaceVerifyServer.step(255, 0, 0, 600, 200))
                .put(standin.faceverify.FaceVerifyServer.step(0, 255, 0, 600, 200))
                .put(standin.faceverify.FaceVerifyServer.step(0, 0, 255, 600, 0));
        faces.start();
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        System.out.println("[face] verification service: " + System.getProperty("glfacedetect.base.url") + ", front camera 0");
    }

    private int cameraFrames;

    /**
     * The front camera's picture while the face SDK's capture screen previews it: a face (light and
     * dark stripes that move a little each frame) in front of the lens. Meanwhile the screen's
     * frames (its colour steps and progress ring) wait for the app's clock, as the camera's do: by
     * default each frame moves the clock on by itself, and the steps ran by in a blink between two
     * frames of the camera.
     */
    private void feedCamera() {
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
        boolean capturing = top instanceof com.netease.glfacedetect.activity.FaceDetectActivity;
        ShadowChoreographer.setPaused(capturing);
        if (!capturing) {
            return;
        }
        Object preview = ReflectionHelpers.getField(top, "cameraManager");
        if (preview != null) {
            // The capture core's camera thread and the SDK's file thread run what fell due.
            shadowOf(((android.os.HandlerThread) ReflectionHelpers.getField(preview, "thread")).getLooper()).idle();
            shadowOf(com.netease.glfacedetect.thread.BackgroundThread.getInstance().getLooper()).idle();
        }
        Object device = preview == null ? null : ReflectionHelpers.getField(preview, "camera");
        android.hardware.Camera camera = device == null ? null : ReflectionHelpers.getField(device, "camera");
        if (camera == null || ReflectionHelpers.getField(Shadow.extract(camera), "previewCallback") == null) {
            return;
        }
        int width = ReflectionHelpers.callInstanceMethod(device, "getWidth");
        int height = ReflectionHelpers.callInstanceMethod(device, "getHeight");
        shadowOf(camera).invokePreviewCallback(com.netease.glfacedetect.FaceTests.face(width, height, 5 * cameraFrames++));
    }

    /**
     * The phone's media store: one picture (a 600x400 JPEG made at start, in the "Camera" album),
     * for the screens that pick a photo.
     */
    public static class Gallery extends ContentProvider {
        private File picture;

        @Override
        public boolean onCreate() {
            picture = new File(getContext().getCacheDir(), "console-photo.jpg");
            Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
            try (OutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = 1L; break;
                    case MediaStore.Images.Media.DATA: row[i] = picture.getPath(); break;
                    case MediaStore.Images.Media.SIZE: row[i] = picture.length(); break;
                    case MediaStore.Images.Media.DATE_TAKEN: row[i] = picture.lastModified(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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
    }

    /**
     * The phone is on a Wi-Fi network with location on; the PC client of a LAN projection is on
     * the same network (its code shows at the camera, standin.device.ShadowSceneCamera).
     */
    private static void joinWifi(Context app) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(WIFI_SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        System.out.println("[host] Wi-Fi: " + WIFI_SSID);
    }

    /** An activity on the console's back stack. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final String END = new String("end of input"); // told apart from any line by identity
    private static final long TICK_MS = 50;
    /** The Wi-Fi network the phone is on. */
    private static final String WIFI_SSID = "CC-LAN";
    private static final String SCREEN_CAPTURE = "capture the screen";

    private final List<Screen> stack = new ArrayList<>();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private int startId;
    private Application app;
    private Intent permissionAsked;
    /** The system page on top instead of a permission request ("screen capture", "draw over other apps"), or null. */
    private String systemPageAsked;
    /** The SurfaceViews given their surface. */
    private final Set<View> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    private Activity permissionActivity;
    private long realMs;
    private int toastsSeen;
    private int screenshots;
    /** What drawChanged draws on. */
    private Bitmap drawn;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setUpPhone();
        System.out.println("[host] application " + app.getClass().getName() + ", sdk " + Build.VERSION.SDK_INT + ", "
                + app.getResources().getDisplayMetrics().widthPixels + "x"
                + app.getResources().getDisplayMetrics().heightPixels + " px; type help for the commands");
        startFaceService(startBackend(app));
        joinWifi(app);
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
        }
        launcher.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        guarded(() -> {
            launch(launcher, -1);
            settle();
        });

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("[host] standard input: " + e);
            }
            lines.add(END);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
        boolean echo = System.console() == null;
        realMs = realTime();

        while (!stack.isEmpty()) {
            String line = lines.poll(TICK_MS, TimeUnit.MILLISECONDS);
            guarded(this::catchUp);
            if (line == null) {
                continue;
            }
            if (line == END) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line);
            }
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            String command = line;
            guarded(() -> {
                run(command);
                settle();
            });
        }
        if (stack.isEmpty()) {
            System.out.println("[host] the app has no screen left");
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /** What the app throws is shown, as a phone would show that the app stopped; the console goes on. */
    private void guarded(Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            System.out.print("[crash] ");
            report(t);
        }
    }

    private static void report(Throwable t) {
        System.out.println(t);
        for (StackTraceElement frame : t.getStackTrace()) {
            if (frame.getClassName().startsWith("host.")) {
                break;
            }
            System.out.println("\tat " + frame);
        }
        if (t.getCause() != null && t.getCause() != t) {
            System.out.print("caused by ");
            report(t.getCause());
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        switch (words[0]) {
            case "dump":
                System.out.print(dump());
                break;
            case "tap":
                tap(arg);
                break;
            case "type":
                if (words.length < 2) {
                    System.out.println("usage: type ID|TEXT [WORDS]");
                } else {
                    type(words[1], words.length > 2 ? words[2] : "");
                }
                break;
            case "back":
                back();
                break;
            case "scroll":
                if (words.length < 2 || !words[1].matches("up|down|left|right")) {
                    System.out.println("usage: scroll up|down|left|right [ID|TEXT]");
                } else {
                    scroll(words[1], words.length > 2 ? words[2] : null);
                }
                break;
            case "wait":
                if (arg.matches("\\d+")) {
                    pass(Long.parseLong(arg));
                } else {
                    System.out.println("usage: wait MS");
                }
                break;
            case "screenshot":
                screenshot(arg.isEmpty() ? null : arg);
                break;
            case "allow":
            case "deny":
                answerPermission(words[0].equals("allow"));
                break;
            case "help":
                System.out.println(HELP);
                break;
            default:
                System.out.println("unknown command: " + words[0] + " (type help)");
        }
    }

    // ---- the app's clock and its screens

    /** The real time in ms, from java.time's clock (the app's clock is Robolectric's, moved only by the console). */
    private static long realTime() {
        return Instant.now().toEpochMilli();
    }

    /** Moves the app's clock on by the real time gone by, running what falls due, so that it keeps pace with real time. */
    private void catchUp() {
        long now = realTime();
        long gone = now - realMs;
        realMs = now;
        if (gone > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gone));
        }
        feedCamera();
        settle();
        drawChanged();
    }

    /**
     * Draws the windows that changed since they were last drawn, as a phone draws each frame: what
     * moves on as it draws (a pager's scroll to the page a tab picked) goes on.
     */
    private void drawChanged() {
        for (View root : windows()) {
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                if (drawn == null || drawn.getWidth() < root.getWidth() || drawn.getHeight() < root.getHeight()) {
                    drawn = Bitmap.createBitmap(Math.max(root.getWidth(), root.getHeight()),
                            Math.max(root.getWidth(), root.getHeight()), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(drawn));
            }
        }
    }

    /** Lets ms milliseconds of real time pass, the app's clock keeping pace. */
    private void pass(long ms) throws Exception {
        long end = realTime() + ms;
        for (long left = ms; left > 0; left = end - realTime()) {
            Thread.sleep(Math.min(left, TICK_MS));
            catchUp();
        }
    }

    /** Runs what is due on the main looper and follows the activities started and finished meanwhile. */
    private void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (follow() | followServices() | browse() | orient());
        reportToasts();
    }

    /**
     * Turns the phone as the top screen asks, as a phone turns its screen: landscape for a screen
     * whose setRequestedOrientation, else manifest entry, asks for it, portrait for any other (the
     * phone held upright). The display, the app's resources and the screen's configuration follow.
     */
    private boolean orient() {
        Screen top = top();
        if (top == null || top.activity().isFinishing()) {
            return false;
        }
        int asked = top.activity().getRequestedOrientation();
        turn(asked != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? asked : manifestOrientation(top.activity().getComponentName()));
        Configuration display = app.getResources().getConfiguration();
        if (top.activity().getResources().getConfiguration().orientation == display.orientation) {
            return false;
        }
        top.controller.configurationChange(new Configuration(display));
        return true;
    }

    private int manifestOrientation(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /** Turns the display to landscape for the landscape orientations, else to portrait. */
    private void turn(int orientation) {
        boolean land = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        if (land != (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            // every window is laid out again on the turned display, also those of the screens below
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                ((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(global.getRootView(name).getViewRootImpl())).callDispatchResized();
            }
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            System.out.println("[display] " + (land ? "landscape" : "portrait") + ", " + metrics.widthPixels + "x" + metrics.heightPixels + " px");
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private boolean follow() {
        boolean changed = false;
        Screen top = top();
        if (top != null) {
            ShadowActivity shadow = shadowOf(top.activity());
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
                shadowOf(app).getNextStartedActivity();
            }
            for (ShadowActivity.IntentForResult next : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionAsked = next.intent;
                    permissionActivity = top.activity();
                    System.out.println("[permission] the app asks for " + Arrays.toString(permissions()) + ": allow or deny");
                } else if (systemPage(next.intent) != null) {
                    permissionAsked = next.intent;
                    permissionActivity = top.activity();
                    systemPageAsked = systemPage(next.intent);
                    System.out.println("[permission] the app asks to " + systemPageAsked + ": allow or deny");
                } else {
                    launch(next.intent, next.requestCode);
                    changed = true;
                }
            }
            changed |= createSurfaces(top.activity().getWindow().getDecorView());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.activity().isFinishing() && !screen.activity().isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                screen.controller.pause();
                Screen below = top();
                if (below != null) {
                    below.controller.restart();
                    if (screen.requestCode >= 0) {
                        ShadowActivity finished = shadowOf(screen.activity());
                        shadowOf(below.activity()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    below.controller.resume().topActivityResumed(true);
                    System.out.println("[screen] back to " + below.activity().getClass().getName());
                }
            }
            if (!screen.activity().isDestroyed()) {
                screen.controller.close();
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Runs the services the app starts, one instance each, and ends those stopped. A service the
     * app has bound is that same instance (start.sh has Robolectric bind real services), and lives
     * on while bound. Robolectric lists bound intents among the started ones: an intent equal to
     * one the service was bound with counts as the binding, not as a start.
     */
    private boolean followServices() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
            ComponentName component = serviceComponent(intent);
            Class<? extends Service> type = appClass(component, intent, Service.class);
            if (type == null) {
                continue;
            }
            Object binding = binding(component);
            if (binding != null && ReflectionHelpers.<Map<?, ?>>getField(binding, "binders")
                    .containsKey(new Intent.FilterComparison(intent))) {
                continue;
            }
            Service service = services.get(component);
            if (service == null) {
                service = binding != null ? ReflectionHelpers.getField(binding, "service")
                        : Robolectric.buildService(type, intent).create().get();
                services.put(component, service);
                System.out.println("[service] " + component.getClassName());
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            changed |= stop(serviceComponent(intent));
        }
        for (Map.Entry<ComponentName, Service> running : new ArrayList<>(services.entrySet())) {
            if (shadowOf(running.getValue()).isStoppedBySelf()) {
                changed |= stop(running.getKey());
            }
        }
        return changed;
    }

    private boolean stop(ComponentName component) {
        Service service = services.remove(component);
        if (service != null && binding(component) == null) {
            service.onDestroy();
        }
        return service != null;
    }

    private ComponentName serviceComponent(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** Robolectric's record of the service's real binding, if the app has it bound. */
    private static Object binding(ComponentName component) {
        Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<?, ?> records = ReflectionHelpers.getField(ReflectionHelpers.getField(shadow, "realBoundServices"), "records");
        return records.get(component);
    }

    /** Starts the activity the intent names, as the system would, on top of the current one. */
    private void launch(Intent intent, int requestCode) {
        if (pickVideo(intent)) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> type = appClass(component, intent, Activity.class);
        if (type == null) {
            return;
        }
        Screen below = top();
        if (below != null) {
            below.controller.pause();
        }
        turn(manifestOrientation(component));
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode);
        stack.add(screen);
        System.out.println("[screen] " + type.getName());
        screen.controller.setup();
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
        }
    }

    /**
     * The phone's video picker: a pick of a video (ACTION_PICK video/*, also inside a chooser) is
     * answered at once with a short clip made here, as the phone's gallery app would.
     */
    private boolean pickVideo(Intent intent) {
        Intent pick = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (pick == null || !Intent.ACTION_PICK.equals(pick.getAction()) || pick.getType() == null
                || !pick.getType().startsWith("video/") || top() == null) {
            return false;
        }
        File clip = new File(app.getCacheDir(), "console-clip.mp4");
        try (OutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64 * 1024]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[gallery] the app picks a video: " + clip.getName());
        shadowOf(top().activity()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        return true;
    }

    /** The app's class for the component, or null (and why) when the intent leaves the app or names a class not built. */
    private <T> Class<? extends T> appClass(ComponentName component, Intent intent, Class<T> kind) {
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("[outside] the app started " + intent + ": nothing in this app takes it");
            return null;
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            System.out.println("[outside] " + component.getClassName() + " is not in the build");
            return null;
        }
    }

    private void reportToasts() {
        int shown = ShadowToast.shownToastCount();
        if (shown > toastsSeen) {
            toastsSeen = shown;
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null && ShadowToast.getLatestToast().getView() != null) {
                text = texts(ShadowToast.getLatestToast().getView());
            }
            System.out.println("[toast] " + text);
        }
    }

    private String[] permissions() {
        if (systemPageAsked != null) {
            return new String[]{systemPageAsked};
        }
        return permissionAsked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    private void answerPermission(boolean allow) {
        if (permissionAsked == null) {
            System.out.println("no permission dialog is showing");
            return;
        }
        if (systemPageAsked != null) {
            Intent request = permissionAsked;
            boolean capture = systemPageAsked.equals(SCREEN_CAPTURE);
            permissionAsked = null;
            systemPageAsked = null;
            if (capture) {
                shadowOf(permissionActivity).receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        allow ? new Intent() : null);
            } else {
                // The settings page answers nothing; the app reads the switch again.
                ShadowSettings.setCanDrawOverlays(allow);
                shadowOf(permissionActivity).receiveResult(request, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        String[] permissions = permissions();
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent request = permissionAsked;
        permissionAsked = null;
        shadowOf(permissionActivity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Gives each SurfaceView shown its surface, as the phone's compositor does (surfaceCreated, then
     * surfaceChanged at the view's size), once per view. GLSurfaceViews keep theirs unmade: GL
     * drawing on a window surface is not reproduced here.
     */
    private boolean createSurfaces(View view) {
        boolean changed = false;
        if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isShown() && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            changed = true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changed |= createSurfaces(group.getChildAt(i));
            }
        }
        return changed;
    }

    /**
     * The system page the intent opens that asks the user to allow something: the screen-capture
     * consent (MediaProjectionManager.createScreenCaptureIntent) or the app's switch to draw over
     * other apps; null for any other intent.
     */
    private String systemPage(Intent intent) {
        MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ComponentName consent = manager.createScreenCaptureIntent().getComponent();
        if (consent != null && consent.equals(intent.getComponent())) {
            return SCREEN_CAPTURE;
        }
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
            return "draw over other apps";
        }
        return null;
    }

    // ---- windows and views

    /**
     * What a phone has besides the app: external storage, and the share clients the app hands its
     * shares to. WeChat carries the certificate its SDK checks the WeChat package for (read from
     * the SDK); the other clients are checked by name only.
     */
    private void setUpPhone() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareClients.install("com.tencent.mm", ShareClients.weChatSignature());
        ShareClients.install("com.tencent.mobileqq", null);
        ShareClients.install("com.sina.weibo", null);
        ShareClients.install("im.yixin", null);
        System.out.println("[host] installed: WeChat, QQ, Weibo, Yixin");
    }

    // ---- the browser engine of the app's WebViews

    private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromJava('";
    /** Per WebView: the page opened in it, and the last message the app sent that page. */
    private final Map<android.webkit.WebView, String> pages = new java.util.WeakHashMap<>();
    private final Map<android.webkit.WebView, String> toPage = new java.util.WeakHashMap<>();
    private int pageCallbacks;

    /**
     * Plays the browser engine of the app's WebViews: a page the app loads from this machine is
     * fetched (with the WebView's user agent) and reported finished to the WebView's client. Robolectric runs no JavaScript, so the bridge calls in the
     * page's script (its WebViewJavascriptBridge.callHandler('name', {...}) lines) are handed to
     * the app's bridge object as the bridge's JS half hands them on, and what the app sends the
     * page is shown.
     */
    private boolean browse() {
        boolean opened = false;
        for (View window : windows()) {
            for (android.webkit.WebView webView : webViews(window, new ArrayList<>())) {
                String url = shadowOf(webView).getLastLoadedUrl();
                if (url == null) {
                    continue;
                }
                if (url.startsWith(TO_PAGE)) {
                    showMessageToPage(webView);
                } else if (url.startsWith("http") && !url.equals(pages.get(webView))) {
                    pages.put(webView, url);
                    open(webView, url);
                    opened = true;
                }
            }
        }
        return opened;
    }

    private void open(android.webkit.WebView webView, String url) {
        String host = android.net.Uri.parse(url).getHost();
        if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
            System.out.println("[page] " + url + ": not fetched, the host is not this machine");
            return;
        }
        String html;
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", webView.getSettings().getUserAgentString());
            if (connection.getResponseCode() >= 400) {
                System.out.println("[page] " + url + ": HTTP " + connection.getResponseCode());
                return;
            }
            try (java.io.InputStream in = connection.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            System.out.println("[page] " + url + ": " + e);
            return;
        }
        System.out.println("[page] " + url);
        if (shadowOf(webView).getWebViewClient() != null) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Object bridge = shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge");
        if (bridge == null) {
            return;
        }
        java.util.regex.Matcher call = java.util.regex.Pattern
                .compile("WebViewJavascriptBridge\\.callHandler\\('(\\w+)',\\s*(\\{.*?\\})\\s*[,)]").matcher(html);
        while (call.find()) {
            System.out.println("[page] calls " + call.group(1) + " " + call.group(2));
            ((com.netease.ccrecordlive.js.WebViewJavascriptBridge) bridge)._handleMessageFromJs(
                    call.group(2), null, null, "js_cb_" + ++pageCallbacks, call.group(1));
            shadowOf(Looper.getMainLooper()).idle();
            showMessageToPage(webView);
        }
    }

    /** Shows the message the app last sent the page in webView, once. */
    private void showMessageToPage(android.webkit.WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url == null || !url.startsWith(TO_PAGE) || url.equals(toPage.put(webView, url))) {
            return;
        }
        String message = url.substring(TO_PAGE.length(), url.length() - "');".length());
        System.out.println("[page] gets " + message.replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    private static List<android.webkit.WebView> webViews(View view, List<android.webkit.WebView> into) {
        if (view instanceof android.webkit.WebView) {
            into.add((android.webkit.WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The visible windows of the app's current screen, top-most first. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root == null || root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            Activity owner = owner(root);
            if (owner == null || top() != null && owner == top().activity()) {
                windows.add(0, root);
            }
        }
        // A dialog shown while its activity is created is added before the activity's own window:
        // order by window type too, the activity's base window lowest.
        windows.sort(java.util.Comparator.comparingInt(root -> root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                ? -((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type : 0));
        return windows;
    }

    /** The activity a window belongs to, or null for a window of the application's own. */
    private Activity owner(View root) {
        for (Screen screen : stack) {
            if (screen.activity().getWindow().peekDecorView() == root) {
                return screen.activity();
            }
        }
        for (Context context = root.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    private String windowName(View root) {
        Screen top = top();
        if (top != null && root == top.activity().getWindow().peekDecorView()) {
            return "activity " + top.activity().getClass().getName();
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        String kind;
        if (params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            kind = "popup";
        } else if (params.type == WindowManager.LayoutParams.TYPE_TOAST) {
            kind = "toast";
        } else if (params.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
            kind = "overlay";
        } else {
            kind = "dialog";
        }
        return kind;
    }

    private String dump() {
        StringBuilder out = new StringBuilder();
        Screen top = top();
        out.append("== screen: ").append(top == null ? "none" : top.activity().getClass().getName()).append('\n');
        if (permissionAsked != null) {
            out.append("-- system dialog: permission request ").append(Arrays.toString(permissions()))
                    .append(" [allow] [deny]\n");
        }
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            out.append("-- window ").append(i + 1).append('/').append(windows.size()).append(": ")
                    .append(windowName(windows.get(i))).append(", ").append(dp(frame(windows.get(i)))).append('\n');
            dump(windows.get(i), "  ", out);
        }
        return out.toString();
    }

    /** The window's place on the screen in dp, for tap X,Y. */
    private String dp(Rect frame) {
        float density = app.getResources().getDisplayMetrics().density;
        return String.format(java.util.Locale.ROOT, "%d,%d to %d,%d dp", Math.round(frame.left / density),
                Math.round(frame.top / density), Math.round(frame.right / density), Math.round(frame.bottom / density));
    }

    private void dump(View view, String indent, StringBuilder out) {
        if (!shows(view)) {
            return;
        }
        boolean plain = view instanceof ViewGroup && view.getId() == View.NO_ID && !view.isClickable()
                && view.getContentDescription() == null;
        if (!plain) {
            out.append(indent).append(describe(view)).append('\n');
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent, out);
            }
        }
    }

    /** The texts of a custom toast's view. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" ", texts);
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private String describe(View view) {
        StringBuilder line = new StringBuilder(view.getClass().getSimpleName().isEmpty()
                ? view.getClass().getName() : view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append(' ').append(quote(text.getText()));
            } else if (text.getHint() != null) {
                line.append(" hint ").append(quote(text.getHint()));
            }
        }
        if (view.getContentDescription() != null) {
            line.append(" desc ").append(quote(view.getContentDescription()));
        }
        List<String> flags = new ArrayList<>();
        if (view instanceof Checkable) {
            flags.add(((Checkable) view).isChecked() ? "checked" : "unchecked");
        }
        if (!view.isEnabled()) {
            flags.add("disabled");
        }
        if (view.isSelected()) {
            flags.add("selected");
        }
        if (view.isClickable() && !(view instanceof EditText)) {
            flags.add("clickable");
        }
        if (view.isFocused() && view instanceof EditText) {
            flags.add("focused");
        }
        if (!flags.isEmpty()) {
            line.append(' ').append(flags);
        }
        return line.toString();
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            String pkg = view.getResources().getResourcePackageName(view.getId());
            String name = view.getResources().getResourceEntryName(view.getId());
            return pkg.equals(app.getPackageName()) ? name : pkg + ":" + name;
        } catch (Exception notAResource) {
            return null;
        }
    }

    private static String quote(CharSequence text) {
        String s = text.toString().replace("\n", "\\n");
        return "\"" + (s.length() > 120 ? s.substring(0, 120) + "…" : s) + "\"";
    }

    /** The view with that id name, else with that text (whole, then part), in the top-most window that has one. */
    private View find(String key) {
        List<View> windows = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (View root : windows) {
                View found = find(root, key, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(View view, String key, int pass) {
        if (!shows(view)) {
            return null;
        }
        if (matches(view, key, pass)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean matches(View view, String key, int pass) {
        if (pass == 0) {
            return key.equals(idName(view));
        }
        List<CharSequence> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText());
            texts.add(((TextView) view).getHint());
        }
        texts.add(view.getContentDescription());
        for (CharSequence text : texts) {
            if (text != null && (pass == 1 ? text.toString().equals(key) : text.toString().contains(key))) {
                return true;
            }
        }
        return false;
    }

    /** Finds the view, or says why not; a view under another window cannot be reached, as on a phone. */
    private View reach(String key) {
        if (permissionOnTop()) {
            return null;
        }
        java.util.regex.Matcher item = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(key);
        View view = item.matches() ? nth(find(item.group(1)), Integer.parseInt(item.group(2))) : find(key);
        if (view == null) {
            System.out.println("no visible view has the id or text \"" + key + "\"");
            return null;
        }
        List<View> windows = windows();
        if (view.getRootView() != windows.get(0)) {
            System.out.println("\"" + key + "\" is under " + windowName(windows.get(0)) + " (back closes it)");
            return null;
        }
        return view;
    }

    /** Whether the system's permission dialog is on top, taking the touches (and says so). */
    private boolean permissionOnTop() {
        if (permissionAsked != null) {
            System.out.println("the system's permission dialog is on top: allow or deny");
        }
        return permissionAsked != null;
    }

    /** The Nth child (from 1) of a list, grid or other view group, as shown; null if it has none. */
    private static View nth(View group, int n) {
        return group instanceof ViewGroup && n >= 1 && n <= ((ViewGroup) group).getChildCount()
                ? ((ViewGroup) group).getChildAt(n - 1) : null;
    }

    /** A finger's tap at the middle of the view's visible part, through the window's touch dispatch. */
    private void tap(String key) {
        java.util.regex.Matcher point = java.util.regex.Pattern.compile("(\\d+),(\\d+)").matcher(key);
        if (point.matches()) {
            tapAt(Integer.parseInt(point.group(1)), Integer.parseInt(point.group(2)));
            return;
        }
        View view = reach(key);
        if (view == null) {
            return;
        }
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        touch(view.getRootView(), visible.exactCenterX(), visible.exactCenterY());
        System.out.println("tapped " + describe(view));
    }

    /**
     * A finger's tap at a point of the screen (dp from its top left corner). The top-most window
     * takes it, in its own coordinates, also where the point lies outside it (a dialog's outside).
     */
    private void tapAt(int xDp, int yDp) {
        if (permissionOnTop()) {
            return;
        }
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View root = windows.get(0);
        Rect frame = frame(root);
        float density = app.getResources().getDisplayMetrics().density;
        touch(root, xDp * density - frame.left, yDp * density - frame.top);
        System.out.println("tapped the screen at " + xDp + "," + yDp + " dp (" + windowName(root) + ")");
    }

    private static void touch(View root, float x, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(event);
            event.recycle();
            // a finger rests a little; lists deliver their item click once the pressed state has shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 60 : 100));
        }
    }

    /** Where the window stands on the screen, placed by its gravity and offsets. */
    private Rect frame(View root) {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect at = new Rect();
        Gravity.apply(params.gravity, root.getWidth(), root.getHeight(),
                new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), params.x, params.y, at);
        return at;
    }

    /** A finger's swipe across the middle of the view (or the top window), so that its content moves the way asked. */
    private void scroll(String direction, String key) throws Exception {
        View view = key == null ? (windows().isEmpty() ? null : windows().get(0)) : reach(key);
        if (view == null) {
            return;
        }
        Rect area = new Rect();
        view.getGlobalVisibleRect(area);
        float dx = direction.equals("right") ? -0.3f : direction.equals("left") ? 0.3f : 0;
        float dy = direction.equals("down") ? -0.3f : direction.equals("up") ? 0.3f : 0;
        float x0 = area.exactCenterX() - dx * area.width();
        float y0 = area.exactCenterY() - dy * area.height();
        long down = SystemClock.uptimeMillis();
        int steps = 10;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float f = Math.min(i, steps) / (float) steps;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x0 + 2 * dx * area.width() * f, y0 + 2 * dy * area.height() * f, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        System.out.println("swiped " + (key == null ? "the screen" : describe(view)));
    }

    private void type(String key, String words) {
        View view = reach(key);
        if (!(view instanceof EditText)) {
            if (view != null) {
                System.out.println(describe(view) + " is no text field");
            }
            return;
        }
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(words);
        field.setSelection(field.getText().length());
        System.out.println("typed into " + describe(field));
    }

    /** The back key goes to the top-most window: a dialog closes, else the activity goes back. */
    private void back() {
        if (permissionAsked != null) {
            answerPermission(false);
            return;
        }
        List<View> windows = windows();
        if (windows.isEmpty()) {
            top().activity().onBackPressed();
            return;
        }
        View root = windows.get(0);
        long time = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The windows drawn one over the other, bottom first, each dimming what lies under it as it asks. */
    private void screenshot(String path) throws Exception {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect at = frame(root);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        if (permissionAsked != null) {
            drawPermissionDialog(canvas, metrics);
        }
        File file = new File(path != null ? path : "target/screenshots/screen-" + (++screenshots) + ".png");
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screenshot] " + file.getAbsolutePath());
    }

    private void drawPermissionDialog(Canvas canvas, DisplayMetrics metrics) {
        float dp = metrics.density;
        canvas.drawColor(Color.argb(128, 0, 0, 0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float top = metrics.heightPixels / 2f - 80 * dp;
        canvas.drawRect(24 * dp, top, metrics.widthPixels - 24 * dp, top + 160 * dp, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * dp);
        float y = top + 32 * dp;
        canvas.drawText("允许“" + app.getApplicationInfo().loadLabel(app.getPackageManager()) + "”使用：", 40 * dp, y, paint);
        for (String permission : permissions()) {
            y += 20 * dp;
            canvas.drawText(permission.substring(permission.lastIndexOf('.') + 1), 40 * dp, y, paint);
        }
        canvas.drawText("拒绝 (deny)        允许 (allow)", 40 * dp, top + 144 * dp, paint);
    }
}
