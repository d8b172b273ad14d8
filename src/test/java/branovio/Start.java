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
 * click TEXT|#id, type [FIELD =] TEXT, back, wait [MS], dump, shot FILE.png, quit; and (issue 6)
 * tap TEXT|X Y (a finger's tap there), swipe up|down, pick FILE (the picture picker's answer),
 * install LABEL (an app taking text shares), push TYPE TITLE = BODY (a push message arrives).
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
                    case "back":
                        driver.back();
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
                    case "tap":
                        String[] point = rest.split(" ");
                        if (point.length == 2 && point[0].matches("\\d+") && point[1].matches("\\d+"))
                            driver.tap(Float.parseFloat(point[0]), Float.parseFloat(point[1]));
                        else
                            driver.tap(rest);
                        break;
                    case "swipe":
                        driver.swipe(!rest.equals("down"));
                        break;
                    case "pick":
                        driver.pick(new java.io.File(rest));
                        break;
                    case "install":
                        System.out.println("installed " + driver.install(rest));
                        continue;
                    case "push":
                        String[] push = rest.split(" ", 2);
                        String[] message = push[1].split(" = ", 2);
                        driver.push(message[0], message[1], push[0]);
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: click TEXT|#id, tap TEXT|X Y, swipe up|down, type [FIELD =] TEXT, back, wait [MS], dump, shot FILE.png, pick FILE, install LABEL, push TYPE TITLE = BODY, quit");
                        continue;
                }
                driver.run(700);
                System.out.println("on " + driver.screen());
                for (android.content.Intent intent : driver.external.subList(handed, driver.external.size()))
                    System.out.println("  to another app: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData()
                            : intent.getComponent() != null ? intent.getComponent().getPackageName() + " " + intent.getStringExtra(android.content.Intent.EXTRA_TEXT) : ""));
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

    private static void dump(Driver driver)
    {
        System.out.println("screen: " + driver.screen());
        for (String text : driver.texts())
            System.out.println("  " + text.replace('\n', ' '));
    }
}
