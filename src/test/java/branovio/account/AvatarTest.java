/*
 * Signs in, opens the profile, taps the camera icon and answers the device picker with a generated
 * PNG, then checks the upload three ways: the avatar address in the locally stored user, the
 * avatar in the profile the backend returns, and the bytes served at that address. Because the
 * upload completes only while the driver runs, the test polls the stored user for up to 10 seconds
 * before asserting.
 */
package branovio.account;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import branovio.AppTest;
import branovio.Api;
import branovio.Application;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.model.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new avatar picked on the device, uploaded and saved in the profile. */
public class AvatarTest extends AppTest
{
    @Before
    public void setUp()
    {
        signedIn("09121234567", "سارا محمدی");
        driver.click("@footer_profile");
    }

    /** A real PNG file, as a gallery holds. */
    private static File picture() throws Exception
    {
        // deleteOnExit removes the temporary file when the JVM ends, so repeated runs leave no
        // files behind.
        File file = File.createTempFile("avatar", ".png");
        file.deleteOnExit();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0x1e8cc8);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void aPickedPictureBecomesTheAvatar() throws Exception
    {
        File file = picture();
        driver.click("@ic_camera");
        driver.pick(file);

        // This Api is used below through driver.call to read the profile from the backend, not
        // from the app's local copy.
        Api api = BaseActivity.oracle(driver.top(), Api.class);
        driver.until("the new avatar", 10000, () -> !UserInstance.getUser(RuntimeEnvironment.getApplication()).getUser_avatar().isEmpty());
        String avatar = UserInstance.getUser(RuntimeEnvironment.getApplication()).getUser_avatar();
        assertTrue(avatar, avatar.startsWith(server.base() + "files/"));
        assertEquals(avatar, Application.GSON.fromJson(driver.call(api::getProfile), User.class).getData().getUser_avatar());
        try (InputStream in = new URL(avatar).openStream())
        {
            // Equal raw bytes show that the file served back is the very one picked, not a
            // re-encoded copy.
            assertArrayEquals(Files.readAllBytes(file.toPath()), readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks into the buffer until read gives back no more bytes.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
