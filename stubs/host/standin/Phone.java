package standin;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.gameconfig.PrefsHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's system side, on Robolectric: the app's Application is created from the
 * manifest by Robolectric; this class starts the manifest's launcher activity as a launcher does,
 * creates each service the app starts, brings each activity it starts to the front (and hands a
 * result back to the activity that asked for it), and keeps what each screen shows as a dump of
 * its view tree under target/screens/. It taps nothing: the tests tap, as a user would.
 */
public final class Phone {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static int screens = 0;
    /** Installed apps whose main activity runs in landscape, as games do. */
    private static final Set<String> landscapeApps = new HashSet<>();
    /** The settings screens (their actions) that the app opened and the user has not left yet. */
    private static final Set<String> settings = new LinkedHashSet<>();
    /** Another app's package while it is in front of the app's activities, else null. */
    private static String otherApp;
    private static boolean usageAccess;
    /** The intents that the app handed to other apps (browser, package installer, ...), oldest first. */
    private static final List<Intent> handedOut = new ArrayList<>();
    /**
     * Starts taken from the list of all starts while their caller's record was not listed yet (a
     * start from another thread, between its two records): that record, when it comes, is the same
     * start.
     */
    private static final List<Intent> startedEarly = new ArrayList<>();

    private Phone() {
    }

    /**
     * Installs launcher apps as a phone has them: each package gets a MAIN/LAUNCHER activity.
     */
    public static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.name = name;
            info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
            shadowOf(app().getPackageManager()).installPackage(info);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name);
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = name;
            resolve.activityInfo.name = name + ".MainActivity";
            resolve.activityInfo.applicationInfo = info.applicationInfo;
            resolve.activityInfo.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel;
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, resolve);
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        }
    }

    /**
     * The app as the phone's package manager installed it: its code (the build's classes) and its
     * native libraries, also in the phone's package list that the package service of the phone's
     * other processes reads (stubs/phone/java, PHONE_DATA/packages: "package sourceDir libDir").
     */
    private static void installed() throws IOException {
        android.content.pm.ApplicationInfo info = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        Path phone = Paths.get(System.getProperty("standin.work", "target"), "phone").toAbsolutePath();
        info.sourceDir = phone.resolveSibling("classes").toString();
        info.nativeLibraryDir = System.getProperty("java.library.path");
        Files.createDirectories(phone);
        Files.write(phone.resolve("packages"), (info.packageName + " " + info.sourceDir + " "
                + info.nativeLibraryDir + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Installs launcher apps whose main activity runs in landscape, as games do. */
    public static void installGames(String... packages) {
        install(packages);
        landscapeApps.addAll(java.util.Arrays.asList(packages));
    }

    /**
     * Starts the stand-in servers, then the app's launcher activity from the manifest.
     */
    public static Activity launch() throws Exception {
        StandIns.start();
        installed();
        // a service of the app that is bound is created and hands its binder over, as on a phone
        System.setProperty("robolectric.bindRealServices", "true");
        // a freshly installed app has no usage access until the user allows it in the settings
        if (!usageAccess) {
            shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        }
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        bringUp(intent, null);
        return front();
    }

    /**
     * Lets the phone work until the condition holds or the time is up: runs the main looper,
     * creates started services, brings started activities to the front and hands results back.
     * The time is the phone's, 20 ms a step, and each step lasts at least as long on the host, so
     * that a busy host gives the app's threads more time, not less.
     */
    public static Activity runUntil(BooleanSupplier condition, long millis) {
        for (long waited = 0; !condition.getAsBoolean() && waited < millis; waited += 20) {
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return front();
            }
        }
        return front();
    }

    /** Runs until an activity of the given class is in front. */
    public static <T extends Activity> T runUntilFront(Class<T> type, long millis) {
        Activity activity = runUntil(() -> type.isInstance(front()), millis);
        return type.isInstance(activity) ? type.cast(activity) : null;
    }

    public static Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The package of the other app that is in front of the app's activities, else null. */
    public static String otherApp() {
        return otherApp;
    }

    /**
     * The user allows, on each settings screen that the app opened, what the screen offers (draw
     * over other apps, usage access, no battery optimisation), and goes back; returns the screens.
     */
    public static Set<String> allowInSettings() {
        Set<String> allowed = new LinkedHashSet<>(settings);
        allow(allowed.toArray(new String[0]));
        settings.clear();
        return allowed;
    }

    /** The user has allowed on these settings screens (their actions) what each offers. */
    public static void allow(String... actions) {
        for (String action : actions) {
            if (action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                ShadowSettings.setCanDrawOverlays(true);
            } else if (action.equals(Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                usageAccess = true;
                shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
            } else if (action.equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
            }
        }
    }

    /**
     * Turns the screen (Configuration.ORIENTATION_*): the display and the resources follow, and
     * each created service is told of the new configuration.
     */
    public static void rotate(int orientation) {
        if (app().getResources().getConfiguration().orientation == orientation) {
            return;
        }
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        for (Service service : new ArrayList<>(services.values())) {
            service.onConfigurationChanged(new Configuration(app().getResources().getConfiguration()));
        }
    }

    /** The windows that the app added to the screen itself (its overlays), oldest first. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app().getSystemService(WindowManager.class))).getViews();
    }

    /** The intents that the app handed to other apps, which the phone would open, oldest first. */
    public static List<Intent> handedOut() {
        return handedOut;
    }

    /** How many broadcasts of the action the app has sent. */
    public static long broadcasts(String action) {
        return new ArrayList<>(shadowOf(app()).getBroadcastIntents()).stream().filter(i -> action.equals(i.getAction())).count();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type);
    }

    /** One round of the system's work. */
    public static void step() {
        // the phone's clock goes on: what the app posted for later runs when its time comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ShadowApplication application = shadowOf(app());
        Intent service;
        while ((service = application.getNextStartedService()) != null) {
            startService(service);
        }
        // a start for a result is listed twice: with its caller and among all the starts
        List<Intent> forResults = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            ShadowActivity.IntentForResult forResult = shadowOf(controller.get()).getNextStartedActivityForResult();
            while (forResult != null) {
                if (!startedEarly.removeIf(forResult.intent::filterEquals)) {
                    forResults.add(forResult.intent);
                    bringUp(forResult.intent, forResult.requestCode >= 0 ? controller.get() : null,
                            forResult.requestCode);
                }
                forResult = shadowOf(controller.get()).getNextStartedActivityForResult();
            }
        }
        Intent activity;
        while ((activity = application.getNextStartedActivity()) != null) {
            if (!forResults.removeIf(activity::filterEquals)) {
                startedEarly.add(activity);
                bringUp(activity, null);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity top = stack.get(i).get();
            if (top.isFinishing() || top.isDestroyed()) {
                finish(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void bringUp(Intent intent, Activity caller) {
        bringUp(intent, caller, -1);
    }

    private static void bringUp(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null && intent.getAction() != null && intent.getAction().startsWith("android.settings.")) {
            settings.add(intent.getAction());
            if (caller != null) {
                // the settings screen comes up over the activity that waits for its result
                stack.get(stack.size() - 1).pause().stop();
            }
        }
        if (component != null && otherApp != null && component.getPackageName().equals(app().getPackageName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            // the app's task comes back to the front as it was, then the activity starts on it
            otherApp = null;
            rotate(Configuration.ORIENTATION_PORTRAIT);
            stack.get(stack.size() - 1).resume();
            if (front().getClass().getName().equals(component.getClassName())) {
                keep(front());
                return;
            }
        }
        if (component != null && shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(component.getPackageName()) != null
                && !component.getPackageName().equals(app().getPackageName())) {
            toFront(component.getPackageName());
            return;
        }
        if (component == null || !component.getPackageName().equals(app().getPackageName())
                && app().getPackageManager().resolveActivity(intent, 0) == null) {
            handedOut.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            if (caller != null) {
                requestCodes.put(controller.get(), requestCode);
                requestCodes.put(caller, requestCode);
            }
            controller.setup();
            keep(controller.get());
        } catch (ClassNotFoundException e) {
            // another app's activity: the phone would open it; the app's run goes on
        }
    }

    /**
     * Another installed app comes to the front: the app's activity pauses, the usage stats record
     * the other app's resume, and the screen turns to the other app's orientation.
     */
    private static void toFront(String packageName) {
        if (otherApp == null && !stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        otherApp = packageName;
        shadowOf(app().getSystemService(android.app.usage.UsageStatsManager.class)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setClass(packageName + ".MainActivity").setTimeStamp(System.currentTimeMillis())
                        .setEventType(android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED).build());
        rotate(landscapeApps.contains(packageName) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
    }

    private static void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity done = controller.get();
        Integer requestCode = requestCodes.remove(done);
        if (!done.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            if (requestCode != null) {
                ShadowActivity finished = shadowOf(done);
                shadowOf(below.get()).receiveResult(new Intent().setComponent(done.getComponentName()),
                        finished.getResultCode(), finished.getResultIntent());
            }
            below.resume();
            keep(below.get());
        }
    }

    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (services.containsKey(type)) {
                Robolectric.buildService(type, intent).startCommand(0, 1);
                return;
            }
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            services.put(type, service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the view tree of the activity's window (class, id, text, visibility) to
     * target/screens/NN-Activity.txt.
     */
    public static void keep(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        dump(activity.getWindow().getDecorView(), 0, out);
        Path file = Paths.get(System.getProperty("standin.work", "target"), "screens",
                String.format("%02d-%s.txt", ++screens, activity.getClass().getSimpleName()));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            out.append(" (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's settings of a returning user: the privacy policy agreed to, the location prompt seen. */
    public static PrefsHelper returningUser() {
        PrefsHelper ini = PrefsHelper.getInstance("ini", app());
        ini.putBoolean2("PrivacyPolicy", true);
        ini.putBoolean2("location_prompt", true);
        return ini;
    }

    /** Taps the first view of the activity that shows the text, as a user does. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
