/*
 * Unit tests of the rules in SubscriptionPack, with no server involved. Each record is parsed from
 * JSON with the app's Gson, and init() then works out what is left: the package's allowances less
 * the record's use, and the days until expire_at. isValid() decides whether anything may still be
 * sent. The second test merges a consult/create answer into a held record through init(answer).
 */
package branovio.doctors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branovio.Application;
import branovio.model.SubscriptionPack;
import branovio.model.SubscriptionPackItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What a bought package still allows, as the chat reads package/getStats and consult/create:
 * the allowances less the use, the days to its expiry, and whether anything may still be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PackRulesTest
{
    /**
     * Milliseconds in one day, used to place expire_at relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Every record below embeds this package: 500 characters, 2 images, no voice, no video.
     */
    private static final String PACKAGE = "\"sub_package\": {\"package_name\": \"p\", \"package_character\": 500,"
            + " \"package_image\": 2, \"package_voice\": 0, \"package_video\": 0}";

    private static SubscriptionPack record(String json)
    {
        // The record is wrapped in a data array because SubscriptionPack parses a list answer.
        // init() must run before the getters return what is left.
        SubscriptionPack pack = Application.GSON.fromJson("{\"data\": [" + json + "]}", SubscriptionPack.class).getData()[0];
        pack.init();
        return pack;
    }

    @Test
    public void aRecordIsWhatIsLeftUntilItExpiresOrIsUsedUp()
    {
        SubscriptionPack open = record("{\"record_id\": \"r\", " + PACKAGE + ", \"record_character\": 120, \"record_image\": 2}");
        // 500 allowed less 120 used gives 380; for images, 2 less 2 gives 0; with no expire_at,
        // getPackage_remain() is null.
        assertEquals(380, open.getPackage_character());
        assertEquals(0, open.getPackage_image());
        assertNull(open.getPackage_remain());
        assertTrue(open.isValid());

        long now = System.currentTimeMillis();
        // An expiry two and a half days ahead counts as 3 days, so a part day counts as a whole
        // one.
        SubscriptionPack days = record("{\"record_id\": \"r\", " + PACKAGE + ", \"expire_at\": " + (now + 2 * DAY + DAY / 2) + "}");
        assertEquals(3, days.getPackage_remain().intValue());
        assertTrue(days.isValid());

        assertFalse(record("{\"record_id\": \"r\", " + PACKAGE + ", \"expire_at\": " + (now - 1000) + "}").isValid());
        // Characters 500 of 500 and images 2 of 2 are used up, and voice and video allow nothing,
        // so the record is not valid.
        assertFalse(record("{\"record_id\": \"r\", " + PACKAGE + ", \"record_character\": 500, \"record_image\": 2}").isValid());
        // A record without its package allows nothing.
        assertFalse(record("{\"record_id\": \"r\", \"package_character\": 500}").isValid());
    }

    @Test
    public void theAnswerToAMessageUpdatesTheSameRecordInPlace()
    {
        SubscriptionPack held = record("{\"record_id\": \"r\", " + PACKAGE + ", \"record_character\": 100}");
        SubscriptionPack answer = Application.GSON.fromJson("{\"data\": {\"record_id\": \"r\", " + PACKAGE
                + ", \"record_character\": 499, \"record_image\": 1}}", SubscriptionPackItem.class).getData();
        // The answer's use replaces the held one rather than adding to it: 500 less 499 gives 1
        // character, and 2 less 1 gives 1 image.
        held.init(answer);
        assertEquals(1, held.getPackage_character());
        assertEquals(1, held.getPackage_image());
        assertTrue(held.isValid());
    }
}
