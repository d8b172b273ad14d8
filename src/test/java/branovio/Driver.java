package branovio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Server;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.Rest;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Auth;
import branovio.model.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the app under Robolectric, shared by the tests and the start runner: it keeps the
 * activity stack (starting the activities the app asks for, handing results back, destroying
 * finished ones), lets the main looper run while the app's requests go to the backend stand-in,
 * and acts as the user (click, type, back) and as the device's browser (a link to the stand-in is
 * followed and its result link handed back to the app).
 */
public class Driver
{
    public final Server server;
    /** Intents the app handed to other apps (browser, dialler, share, picker), oldest first. */
    public final List<Intent> external = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();

    private static class Entry
    {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    public Driver(Server server)
    {
        this.server = server;
        System.setProperty(Rest.BASE, server.base());
        // As the system does at a process start, the manifest's content providers are created.
        try
        {
            Context app = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.buildContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in through the app's own calls (login, or register when a name is given, verify
     * with the code the stand-in sent, the profile) and stores the user as the sign-in screen
     * does.
     */
    public Driver signIn(String phone, String name)
    {
        Context app = RuntimeEnvironment.getApplication();
        Api api = BaseActivity.oracle(app, Api.class);
        Auth auth = new Auth();
        auth.setPhone(phone);
        auth.setUsername(name);
        if (name == null)
            call(callBack -> api.login(callBack, auth));
        else
            call(callBack -> api.register(callBack, auth));
        auth.setCaptcha(server.codeFor(phone));
        call(callBack -> api.verify(callBack, auth));
        User user = Application.GSON.fromJson(call(api::getProfile), User.class);
        UserInstance.setUser(user.getData(), app);
        UserInstance.setIntroduced(app);
        return this;
    }

    /** Runs one request of the app's Api and returns its body; fails on any other answer. */
    public String call(Consumer<ResultInterface> request)
    {
        String[] answer = new String[2];
        request.accept(new ResultClass()
        {
            @Override
            public void onResult(String response)
            {
                answer[0] = response;
            }

            @Override
            public void onError(String error)
            {
                answer[1] = "error: " + error;
            }

            @Override
            public void onConnection()
            {
                answer[1] = "no connection";
            }
        });
        until("an answer", 10000, () -> answer[0] != null || answer[1] != null);
        if (answer[1] != null)
            throw new AssertionError(answer[1]);
        return answer[0];
    }

    public Driver start(Class<? extends Activity> activity)
    {
        open(new Intent(RuntimeEnvironment.getApplication(), activity), -1);
        settle();
        return this;
    }

    public Activity top()
    {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public String screen()
    {
        Activity top = top();
        return top == null ? "(none)" : top.getClass().getSimpleName();
    }

    /** Lets the app run for about this long (real and looper time), following what it starts. */
    public void run(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do
            step();
        while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void until(String what, long timeout, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " on " + screen()
                        + ": " + texts());
            step();
        }
    }

    public void untilScreen(Class<? extends Activity> activity)
    {
        until(activity.getSimpleName(), 15000, () -> activity.isInstance(top()));
    }

    public void untilText(String text)
    {
        until("'" + text + "'", 15000, () -> texts().stream().anyMatch(shown -> shown.contains(text)));
    }

    /** Lets this much time pass on the app's clock at once (timers, countdowns), then settles. */
    public void later(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    public void settle()
    {
        run(300);
    }

    private void step()
    {
        try
        {
            Thread.sleep(5);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        follow();
        for (View root : roots())
            scroll(root);
    }

    /** What a drawn frame would do for scrolling views: pagers and scroll views move on. */
    private static void scroll(View view)
    {
        view.computeScroll();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                scroll(((ViewGroup) view).getChildAt(i));
    }

    /** Starts what the app asked for and closes what finished, until nothing more changes. */
    private void follow()
    {
        boolean changed = true;
        while (changed)
        {
            changed = false;
            Activity any = top();
            if (any == null)
                return;
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(any).getNextStartedActivityForResult()) != null)
            {
                changed = true;
                open(started.intent, started.requestCode);
            }
            for (int i = stack.size() - 1; i >= 0; i--)
            {
                Entry entry = stack.get(i);
                if (!entry.controller.get().isFinishing())
                    continue;
                changed = true;
                close(i);
            }
        }
    }

    private void open(Intent intent, int requestCode)
    {
        ComponentName component = intent.getComponent();
        boolean link = component == null;
        if (link)
        {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName()))
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
        {
            external.add(intent);
            browse(intent);
            return;
        }
        Class<? extends Activity> type;
        try
        {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
        for (Entry entry : stack)
            if (link && type.isInstance(entry.controller.get()))
            {
                // A link to a single-task screen that is open reaches its onNewIntent.
                entry.controller.newIntent(intent);
                return;
            }
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).controller.pause();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(type, intent);
        stack.add(entry);
        entry.controller.setup();
    }

    private void close(int index)
    {
        Entry entry = stack.remove(index);
        Activity activity = entry.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        boolean wasTop = index == stack.size();
        entry.controller.pause().stop().destroy();
        if (index > 0 && entry.requestCode >= 0)
            shadowOf(stack.get(index - 1).controller.get())
                    .receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        if (wasTop && !stack.isEmpty())
            stack.get(stack.size() - 1).controller.resume();
    }

    /**
     * The device's browser: a link to the backend stand-in is fetched as a browser would, and a
     * redirect to a link of another scheme (the app's result link) is handed back to the app.
     */
    private void browse(Intent intent)
    {
        Uri uri = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null
                || !uri.toString().startsWith(server.base()))
            return;
        if (inBrowser != null)
            inBrowser.run();
        try
        {
            String link = uri.toString();
            while (link.startsWith("http"))
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                connection.getInputStream().close();
                if (location == null)
                    return;
                link = location;
            }
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), -1);
        }
        catch (java.io.IOException e)
        {
            throw new AssertionError(e);
        }
    }

    // ---- the user

    public void back()
    {
        Dialog dialog = dialog();
        if (dialog != null)
            dialog.onBackPressed();
        else
        {
            Activity activity = top();
            activity.onBackPressed();
            // Robolectric's Activity.onBackPressed finishes the screen past its own finish(),
            // which the device's back reaches (BaseActivity's marks isClosed).
            if (activity.isFinishing() && activity instanceof BaseActivity && !((BaseActivity) activity).isClosed)
                activity.finish();
        }
        settle();
    }

    public void click(String target)
    {
        View view = view(target);
        View clickable = view;
        while (clickable != null && !clickable.hasOnClickListeners())
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        (clickable != null ? clickable : view).performClick();
        settle();
    }

    /** Types into the field whose hint, text or id is the target, or the first field for null. */
    public void type(String target, String text)
    {
        View view = target == null ? first(EditText.class) : view(target);
        if (!(view instanceof EditText))
            throw new AssertionError("no field " + target + " on " + screen() + ": " + texts());
        ((EditText) view).setText(text);
        settle();
    }

    public View view(String target)
    {
        View view = find(target, true);
        if (view == null)
            view = find(target, false);
        if (view == null)
            throw new AssertionError("no view '" + target + "' on " + screen() + ": " + texts());
        return view;
    }

    /** The visible view whose text, hint or id name is the target (exactly, or containing it). */
    public View find(String target, boolean exact)
    {
        for (View root : roots())
        {
            View found = find(root, target, exact);
            if (found != null)
                return found;
        }
        return null;
    }

    private View find(View view, String target, boolean exact)
    {
        if (!visible(view))
            return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--)
            {
                View found = find(((ViewGroup) view).getChildAt(i), target, exact);
                if (found != null)
                    return found;
            }
        for (String label : labels(view))
            if (exact ? label.equals(target) : label.contains(target))
                return view;
        return null;
    }

    private List<String> labels(View view)
    {
        List<String> labels = new ArrayList<>();
        if (view instanceof TextView)
        {
            labels.add(((TextView) view).getText().toString().trim());
            if (((TextView) view).getHint() != null)
                labels.add(((TextView) view).getHint().toString().trim());
        }
        String icon = icon(view);
        if (icon != null)
            labels.add(icon);
        if ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01)
            try
            {
                labels.add("#" + view.getResources().getResourceEntryName(view.getId()));
            }
            catch (android.content.res.Resources.NotFoundException e)
            {
                labels.add("#" + view.getId());
            }
        else if (view.getId() > 0)
            labels.add("#" + view.getId());
        return labels;
    }

    /** An image's drawable resource name, as "@name": how a person tells an icon. */
    private static String icon(View view)
    {
        if (!(view instanceof ImageView) || ((ImageView) view).getDrawable() == null)
            return null;
        int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return id > 0 ? "@" + view.getResources().getResourceEntryName(id) : null;
    }

    private <T extends View> T first(Class<T> type)
    {
        for (View root : roots())
        {
            T found = first(root, type);
            if (found != null)
                return found;
        }
        return null;
    }

    private <T extends View> T first(View view, Class<T> type)
    {
        if (!visible(view))
            return null;
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static boolean visible(View view)
    {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private Dialog dialog()
    {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                return dialogs.get(i);
        return null;
    }

    /** The window roots to look in: the open dialog first, then the top screen. */
    private List<View> roots()
    {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null)
            roots.add(dialog.getWindow().getDecorView());
        if (top() != null)
            roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The visible texts of the screen (and its open dialog), in order. */
    public List<String> texts()
    {
        List<String> texts = new ArrayList<>();
        for (View root : roots())
            texts(root, texts);
        return texts;
    }

    private void texts(View view, List<String> texts)
    {
        if (!visible(view))
            return;
        if (view instanceof EditText)
            texts.add("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]"
                    + (((EditText) view).getError() != null ? " ! " + ((EditText) view).getError() : ""));
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        else if (icon(view) != null)
            texts.add("(" + icon(view) + ")");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
    }

    public void shot(String file) throws java.io.IOException
    {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = dialog();
        if (dialog != null)
            dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void quit()
    {
        for (int i = stack.size() - 1; i >= 0; i--)
            stack.remove(i).controller.pause().stop().destroy();
    }

    // ---- the user and the device: a finger's tap or swipe, scrolling to a view, the browser
    // revisited, page loads, the picker, permission prompts, a push and the notification

    /**
     * What happens while the browser shows a page of the stand-in, before it is fetched (e.g. a
     * test's own server.setPaid for the payment the page is about); nothing when null.
     */
    public Runnable inBrowser;

    /**
     * Taps the middle of the view with the target's text, hint, id or icon (or, for "@name", its
     * background) as a finger does: the touch goes to whatever takes it there (a tab, a slide
     * under its overlay).
     */
    public void tap(String target)
    {
        View view = find(target, true) == null ? shown(target, true) : null;
        touch(view != null ? view : view(target), 0, 0);
    }

    /** A finger drag from the middle of the view by dx, dy pixels (a swipe that scrolls). */
    public void swipe(String target, int dx, int dy)
    {
        touch(view(target), dx, dy);
    }

    private void touch(View view, int dx, int dy)
    {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        float x = rect.exactCenterX(), y = rect.exactCenterY();
        View root = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++)
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 30,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 400, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Scrolls the screen as a finger would until the view with the target's text or hint shows. */
    public void reveal(String target)
    {
        View view = shown(target, false);
        if (view == null)
            throw new AssertionError("no view '" + target + "' on " + screen() + ": " + texts());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
    }

    /**
     * The first view on screen, in view of the user or scrolled out of it, whose background (for
     * drawn, "@name") or text or hint (otherwise) is the target; null if none.
     */
    private View shown(String target, boolean drawn)
    {
        for (View root : roots())
        {
            List<View> all = new ArrayList<>();
            all.add(root);
            for (int i = 0; i < all.size(); i++)
            {
                View view = all.get(i);
                if (!view.isShown() || drawn && !visible(view))
                    continue;
                if (drawn ? view.getBackground() != null
                        && target.equals("@" + name(shadowOf(view.getBackground()).getCreatedFromResId(), view))
                        : !(view instanceof ViewGroup) && labels(view).contains(target))
                    return view;
                if (view instanceof ViewGroup)
                    for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++)
                        all.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return null;
    }

    private static String name(int id, View view)
    {
        return id > 0 ? view.getResources().getResourceEntryName(id) : null;
    }

    /**
     * The user goes back to the browser on the last link the app handed it (the payment page),
     * which sends its result link again.
     */
    public void revisit()
    {
        for (int i = external.size() - 1; i >= 0; i--)
            if (Intent.ACTION_VIEW.equals(external.get(i).getAction()) && external.get(i).getData() != null
                    && external.get(i).getData().toString().startsWith(server.base()))
            {
                browse(external.get(i));
                settle();
                return;
            }
        throw new AssertionError("no page in the browser");
    }

    private final List<Intent> picked = new ArrayList<>();

    /**
     * The device's picker hands this file back to the screen that asked for one (the latest
     * ACTION_GET_CONTENT it handed on and that was not answered yet).
     */
    public void pick(java.io.File file)
    {
        Intent request = null;
        for (int i = external.size() - 1; i >= 0 && request == null; i--)
            if (Intent.ACTION_GET_CONTENT.equals(external.get(i).getAction()) && !picked.contains(external.get(i)))
                request = external.get(i);
        if (request == null)
            throw new AssertionError("nothing asked for a file on " + screen());
        picked.add(request);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    private ShadowActivity.PermissionsRequest allowed;

    /** The user allows what the top screen asked permission for, once. */
    public void allow()
    {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == allowed)
            throw new AssertionError("no permission asked on " + screen());
        allowed = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        settle();
    }

    /** A push message reaches the app's messaging service, with these data (type, title, body). */
    public void push(java.util.Map<String, String> data)
    {
        latestNotification();
        branovio.lib.fcm.MessagingService service = Robolectric.setupService(branovio.lib.fcm.MessagingService.class);
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.googleapis.com")
                .setData(data).build());
        settle();
        settle();
    }

    /** The messaging service hands the app a new push token, as Firebase does on a device. */
    public void token(String value)
    {
        Robolectric.setupService(branovio.lib.fcm.MessagingService.class).onNewToken(value);
        settle();
    }

    /**
     * Finishes the load of the page each web view on the screen was asked for, as the WebView
     * would (under Robolectric loadUrl loads nothing): its client hears the page start and
     * finish. Returns the last such address, or null.
     */
    public String loadPages()
    {
        String url = null;
        for (android.webkit.WebView web : views(android.webkit.WebView.class))
        {
            String page = shadowOf(web).getLastLoadedUrl();
            if (page == null)
                continue;
            url = page;
            shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
            shadowOf(web).getWebViewClient().onPageFinished(web, page);
        }
        settle();
        return url;
    }

    /** The views of this type on the screen (and its open dialog), shown or not. */
    public <T extends View> List<T> views(Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (View root : roots())
            all(root, type, found);
        return found;
    }

    private static <T extends View> void all(View view, Class<T> type, List<T> found)
    {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * The device turns to the orientation the top screen asked for (setRequestedOrientation),
     * as a phone does: the screen handles the change or is made again, as its manifest entry says.
     */
    public void rotate()
    {
        int asked = top().getRequestedOrientation();
        boolean land = asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        stack.get(stack.size() - 1).controller.configurationChange();
        settle();
    }

    /** The texts and icons of the app's latest notification as the device draws it; empty when none. */
    public List<String> notificationTexts()
    {
        List<String> texts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        View shown = notification();
        android.app.Notification latest = latestNotification();
        if (shown != null)
            all(shown, View.class, views);
        else if (latest != null)
            for (String key : new String[]{android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT})
                texts.add(String.valueOf(latest.extras.getCharSequence(key)));
        for (View view : views)
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                texts.add(((TextView) view).getText().toString());
            else if (icon(view) != null)
                texts.add("(" + icon(view) + ")");
        return texts;
    }

    /** The user taps the control of the app's latest notification that has this id ("#name"). */
    public void tapNotification(String id)
    {
        View shown = notification();
        if (shown == null)
            throw new AssertionError("no notification");
        View control = shown.findViewById(shown.getResources().getIdentifier(id.replace("#", ""), "id",
                RuntimeEnvironment.getApplication().getPackageName()));
        if (control == null)
            throw new AssertionError("no " + id + " in the notification: " + notificationTexts());
        control.performClick();
        settle();
    }

    private View notification()
    {
        Context app = RuntimeEnvironment.getApplication();
        android.app.Notification latest = latestNotification();
        return latest == null || latest.contentView == null ? null : latest.contentView.apply(app, new android.widget.FrameLayout(app));
    }

    private final List<android.app.Notification> posted = new ArrayList<>();

    /**
     * The app's notification posted last, or null: the device's list keeps no order, so each
     * look notes the ones it had not seen yet, and forgets the ones that are gone.
     */
    public android.app.Notification latestNotification()
    {
        List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        posted.retainAll(shown);
        for (android.app.Notification notification : shown)
            if (!posted.contains(notification))
                posted.add(notification);
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    // ---- account: a tap on a view or a point, the apps installed, a page that fails

    /** A finger's tap in the middle of this view: what lies over it takes the touch. */
    public void tap(View view)
    {
        touch(view, 0, 0);
    }

    /** A finger's tap on this point of the screen (of the open dialog, if any), as a shot shows it. */
    public void tap(float x, float y)
    {
        View root = roots().get(0);
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Installs on the device an app that takes text shares (ACTION_SEND of text/plain), under
     * the label the user sees; returns its package.
     */
    public String install(String label)
    {
        String name = "device.app" + (label.hashCode() & 0x7fffffff);
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(name, name + ".ShareActivity");
        android.content.pm.ActivityInfo activity = packages.addActivityIfNotPresent(component);
        activity.exported = true;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try
        {
            filter.addDataType("text/plain");
        }
        catch (android.content.IntentFilter.MalformedMimeTypeException e)
        {
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(component, filter);
        return name;
    }

    /** The page each web view on the screen was asked for fails to load (no network there). */
    public void failPages()
    {
        for (android.webkit.WebView web : views(android.webkit.WebView.class))
        {
            String page = shadowOf(web).getLastLoadedUrl();
            if (page == null)
                continue;
            shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
            shadowOf(web).getWebViewClient().onReceivedError(web, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "no host", page);
        }
        settle();
    }
}
