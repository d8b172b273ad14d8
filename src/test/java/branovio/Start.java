package branovio;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import backend.Server;
import branovio.activity.LaunchActivity;

/**
 * The start: runs the backend stand-in, boots the launcher activity under Robolectric (the host)
 * and reads commands from stdin to act as the user and the device:
 * click TEXT|#id|@icon, tap TEXT|@icon (a finger's touch on it: what lies over it takes the touch),
 * swipe TEXT DX DY (a drag from there), type [FIELD =] TEXT, scroll TEXT (until it shows),
 * pick FILE (the device's picker answers with that file), allow (the permission prompt),
 * rotate (the device turns as the screen asked), page (web views finish loading their page),
 * notification [#id] (the app's notification, or a tap on its control with that id),
 * open ACTIVITY (a registered screen that nothing opens), back, wait [MS], dump, shot FILE.png,
 * quit; tap X Y (a touch on that point, as a shot shows it), install LABEL (an app that takes
 * text shares), push TYPE TITLE = BODY (a push message arrives), token VALUE (the messaging
 * service hands the app a new push token). What the app hands to other
 * apps is printed as "to another app".
 * The stand-in's SMS gateway prints each sign-in code it "sends".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    public static void main(String[] args)
    {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        Server server = Server.start(0);
        // Firebase can't run here: its topic subscription counts as done, as in PushTokenTest.
        branovio.instance.UserInstance.subscribe(org.robolectric.RuntimeEnvironment.getApplication());
        Driver driver = new Driver(server).start(LaunchActivity.class);
        driver.run(2000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        dump(driver);
        String line;
        while (prompt() && (line = in.readLine()) != null)
        {
            line = line.trim();
            String command = line.split(" ", 2)[0];
            String rest = line.substring(command.length()).trim();
            int handed = driver.external.size();
            try
            {
                switch (command)
                {
                    case "click":
                        driver.click(rest);
                        break;
                    case "type":
                        int equals = rest.indexOf(" = ");
                        if (equals < 0)
                            driver.type(null, rest);
                        else
                            driver.type(rest.substring(0, equals).trim(), rest.substring(equals + 3));
                        break;
                    case "pick":
                        driver.pick(new java.io.File(rest));
                        break;
                    case "allow":
                        driver.allow();
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "tap":
                        if (rest.matches("\\d+ \\d+"))
                            driver.tap(Float.parseFloat(rest.split(" ")[0]), Float.parseFloat(rest.split(" ")[1]));
                        else
                            driver.tap(rest);
                        break;
                    case "install":
                        System.out.println("installed " + driver.install(rest));
                        continue;
                    case "push":
                        String[] push = rest.split(" ", 2);
                        java.util.Map<String, String> data = new java.util.HashMap<>();
                        data.put("type", push[0]);
                        data.put("title", push[1].split(" = ", 2)[0]);
                        data.put("body", push[1].split(" = ", 2)[1]);
                        driver.push(data);
                        android.app.Notification shown = driver.latestNotification();
                        if (shown != null)
                            System.out.println("notified: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                                    + " / " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                        break;
                    case "token":
                        driver.token(rest);
                        break;
                    case "swipe":
                        String[] by = rest.split(" ");
                        driver.swipe(rest.replaceFirst(" +-?\\d+ +-?\\d+$", ""),
                                Integer.parseInt(by[by.length - 2]), Integer.parseInt(by[by.length - 1]));
                        break;
                    case "rotate":
                        driver.rotate();
                        break;
                    case "page":
                        System.out.println("loaded " + driver.loadPages());
                        break;
                    case "notification":
                        if (!rest.isEmpty())
                            driver.tapNotification(rest);
                        System.out.println("notification: " + driver.notificationTexts());
                        break;
                    case "wait":
                        driver.run(rest.isEmpty() ? 1000 : Long.parseLong(rest));
                        break;
                    case "dump":
                        dump(driver);
                        continue;
                    case "shot":
                        driver.shot(rest);
                        System.out.println("saved " + rest);
                        continue;
                    case "quit":
                        driver.quit();
                        server.stop();
                        return;
                    case "scroll":
                        driver.reveal(rest);
                        break;
                    case "open":
                        try
                        {
                            driver.start(Class.forName("branovio.activity." + rest).asSubclass(android.app.Activity.class));
                        }
                        catch (ClassNotFoundException e)
                        {
                            System.out.println("! no screen " + rest);
                            continue;
                        }
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: click TEXT|#id|@icon, tap TEXT, swipe TEXT DX DY, type [FIELD =] TEXT, scroll TEXT, pick FILE, allow, rotate, page, notification [#id], open ACTIVITY, tap X Y, install LABEL, push TYPE TITLE = BODY, token VALUE, back, wait [MS], dump, shot FILE.png, quit");
                        continue;
                }
                driver.run(700);
                System.out.println("on " + driver.screen());
                for (android.content.Intent intent : driver.external.subList(handed, driver.external.size()))
                    System.out.println("  to another app: " + intent.getAction() + " " + handedOn(intent));
            }
            catch (AssertionError | RuntimeException e)
            {
                System.out.println("! " + e.getMessage());
            }
        }
        driver.quit();
        server.stop();
    }

    private static boolean prompt()
    {
        System.out.print("> ");
        System.out.flush();
        return true;
    }

    /** What an intent handed to another app carries: its link, its target and text, or a chooser's text. */
    private static String handedOn(android.content.Intent intent)
    {
        if (intent.getData() != null)
            return intent.getData().toString();
        if (intent.getComponent() != null)
            return intent.getComponent().getPackageName() + " " + intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
        if (android.content.Intent.ACTION_CHOOSER.equals(intent.getAction()))
            return ((android.content.Intent) intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getStringExtra(android.content.Intent.EXTRA_TEXT);
        return "";
    }

    private static void dump(Driver driver)
    {
        System.out.println("screen: " + driver.screen());
        for (String text : driver.texts())
            System.out.println("  " + text.replace('\n', ' '));
    }
}
