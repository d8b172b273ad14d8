package branovio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
    }

    /**
     * Signs in through the app's own calls (login or register, verify with the code the
     * stand-in sent, the profile) and stores the user as the sign-in screen does.
     */
    public Driver signIn(String phone, String name)
    {
        Context app = RuntimeEnvironment.getApplication();
        Api api = BaseActivity.oracle(app, Api.class);
        Auth auth = new Auth();
        auth.setPhone(phone);
        auth.setUsername(name);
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
        until("'" + text + "'", 15000, () -> find(text, false) != null);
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
        String id = view.getId() > 0 ? "#" + view.getId() : null;
        if ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01)
            try
            {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            }
            catch (android.content.res.Resources.NotFoundException e)
            {
                // an id set in code that falls in a package's range
            }
        if (id != null)
            labels.add(id);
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
            texts.add("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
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

    // ---- account (issue 6): a finger's tap, the image picker, the web page, the installed apps, a push

    /**
     * Taps the middle of the view as a finger would: the touch goes to whatever is on top there
     * (an overlay that takes the row's clicks, for one), not to the view itself.
     */
    public void tap(String target)
    {
        tap(view(target));
    }

    public void tap(View view)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Taps the point of the screen (or of the open dialog), as a finger would: what a shot shows. */
    public void tap(float x, float y)
    {
        tap(roots().get(0), x, y);
    }

    /**
     * A finger's swipe over the middle of the screen: up shows what lies below, down what lies
     * above.
     */
    public void swipe(boolean up)
    {
        View root = roots().get(0);
        float x = root.getWidth() / 2f, from = root.getHeight() * (up ? .7f : .3f), to = root.getHeight() * (up ? .3f : .7f);
        long start = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++)
        {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(start, start + step * 30, action, x,
                    from + (to - from) * Math.min(step, 9) / 9f, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        run(500);
    }

    private void tap(View root, float x, float y)
    {
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
        {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /**
     * The device's picker answers the app's last ACTION_GET_CONTENT with the file, as a gallery
     * app hands back the picture chosen in it.
     */
    public void pick(java.io.File file)
    {
        Intent request = null;
        for (Intent intent : external)
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                request = intent;
        if (request == null)
            throw new AssertionError("the app asked for no picture on " + screen());
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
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

    /**
     * The device's web view finishes loading the page the screen's WebView was given (the page
     * itself is not fetched), or fails it with the error.
     */
    public void loadPage(boolean ok)
    {
        android.webkit.WebView web = null;
        List<View> views = new ArrayList<>(java.util.Collections.singletonList(top().getWindow().getDecorView()));
        for (int i = 0; i < views.size() && web == null; i++)
        {
            if (views.get(i) instanceof android.webkit.WebView)
                web = (android.webkit.WebView) views.get(i);
            else if (views.get(i) instanceof ViewGroup)
                for (int child = 0; child < ((ViewGroup) views.get(i)).getChildCount(); child++)
                    views.add(((ViewGroup) views.get(i)).getChildAt(child));
        }
        if (web == null)
            throw new AssertionError("no web view on " + screen());
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        shadow.getWebViewClient().onPageStarted(web, url, null);
        if (ok)
            shadow.getWebViewClient().onPageFinished(web, url);
        else
            shadow.getWebViewClient().onReceivedError(web, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        settle();
    }

    /** A push message as the device's messaging service hands it to the app's service. */
    public void push(String title, String body, String type)
    {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("title", title);
        data.putString("body", body);
        data.putString("type", type);
        org.robolectric.android.controller.ServiceController<branovio.lib.fcm.MessagingService> service =
                Robolectric.buildService(branovio.lib.fcm.MessagingService.class).create();
        service.get().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        service.destroy();
        settle();
    }
}
