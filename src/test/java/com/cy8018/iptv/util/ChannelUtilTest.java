/*
 * Robolectric tests pin down three ChannelUtil jobs: turning M3U text into ChannelData with
 * same-named entries merged, loading a JSON channel list from a local HTTP server, and building a
 * description from a ChannelItem's country, language and category. The expected values here are
 * the contract that a change to ChannelUtil must keep.
 */
package com.cy8018.iptv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.model.ChannelItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    @Test
    public void playlistEntriesOfOneNameBecomeOneChannel() {
        // The header's x-tvg-url applies to entries that lack their own tvg-url. The three "One,
        // HD" entries must merge, and the repeated stream 1a must be kept only once. The blank
        // line and the #EXTVLCOPT line must be passed over, so 1b still belongs to that entry.
        List<ChannelData> channels = ChannelUtil.getChannelsFromM3UString("#EXTM3U x-tvg-url=\"http://guide/all.xml\"\r\n"
                + "#EXTINF:-1 tvg-id=\"one.id\" tvg-logo=\"http://logo/1.png\" tvg-country=\"US\" tvg-language=\"en\" group-title=\"News\",One, HD\r\n"
                + "http://stream/1a\r\n"
                + "#EXTINF:-1 tvg-id=\"one.id\",One, HD\n"
                + "http://stream/1a\n"
                + "#EXTINF:-1 tvg-id=\"one.id\",One, HD\n"
                + "\n"
                + "#EXTVLCOPT:http-user-agent=x\n"
                + "http://stream/1b\n"
                + "#EXTINF:-1 tvg-id=\"two.id\" tvg-url=\"http://guide/two.xml\",Two\n"
                + "#EXTINF:-1,Three\n"
                + "http://stream/3\n");

        assertEquals(3, channels.size());
        ChannelData one = channels.get(0);
        assertEquals("One, HD", one.name);
        assertEquals("one.id", one.tvgId);
        assertEquals("http://logo/1.png", one.logo);
        assertEquals("US", one.country);
        assertEquals("en", one.language);
        assertEquals("News", one.category);
        assertEquals("http://guide/all.xml", one.tvgUrl);
        assertEquals(List.of("http://stream/1a", "http://stream/1b"), one.url);
        assertTrue(one.isFavorite);
        ChannelData two = channels.get(1);
        assertEquals("http://guide/two.xml", two.tvgUrl);
        // Two's #EXTINF line is followed directly by another #EXTINF line, so it gets no stream
        // list at all (null, not empty), yet its own tvg-url wins over the header's.
        assertNull(two.url);
        // displayIndex follows position in the merged result: Three is the third channel, index 2,
        // though it is the fifth #EXTINF line.
        assertEquals(2, channels.get(2).displayIndex);
        assertEquals(List.of("http://stream/3"), channels.get(2).url);
        // Text that is not a playlist yields an empty list, not null or an exception.
        assertTrue(ChannelUtil.getChannelsFromM3UString("not a playlist").isEmpty());
    }

    @Test
    public void jsonListSkipsEmptyAndRepeatedStreamsAndAFailedOrEmptyDownloadGivesNothing() throws Exception {
        // One lists four streams. The empty url and the second copy of stream/1 must be dropped
        // together with their bitrate and remark, leaving three aligned lists of two.
        String json = "[{\"name\":\"One\",\"tvg-id\":\"one.id\",\"streams\":["
                + "{\"url\":\"http://stream/1\",\"bitrate\":100,\"remark\":\"first\"},"
                + "{\"url\":\"\",\"bitrate\":200},"
                + "{\"url\":\"http://stream/1\",\"bitrate\":300,\"remark\":\"again\"},"
                + "{\"url\":\"http://stream/2\",\"bitrate\":400,\"remark\":\"second\"}]},"
                + "{\"name\":\"Two\",\"streams\":[]}]";
        // Only these two paths are served, so missing.json goes unanswered, and the real port is
        // read back from the server's address.
        HttpServer server = TestSupport.serve(0, Map.of("/list.json", TestSupport.utf8(json),
                "/empty.json", new byte[0]), new AtomicInteger());
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<ChannelData> channels = new ChannelUtil().loadChannelListFromUrl(base + "/list.json");
            assertEquals(2, channels.size());
            ChannelData one = channels.get(0);
            assertEquals(List.of("http://stream/1", "http://stream/2"), one.url);
            assertEquals(List.of("100", "400"), one.bitrate);
            assertEquals(List.of("first", "second"), one.remark);
            assertNull(channels.get(1).url);
            assertEquals(1, channels.get(1).displayIndex);

            // An unserved path and a zero-byte body both give an empty list rather than an error.
            assertTrue(new ChannelUtil().loadChannelListFromUrl(base + "/missing.json").isEmpty());
            assertTrue(new ChannelUtil().loadChannelListFromUrl(base + "/empty.json").isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void descriptionJoinsThePartsThatArePresent() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelItem item = new ChannelItem();
        item.setCountry("FR");
        item.setLanguage("fr");
        item.setCategory("MOVIES");
        // Codes are expanded to display names, so FR and fr become France and French, and the
        // parts are joined with a comma and a space.
        assertEquals("France, French, Movies", ChannelUtil.getChannelDescription(context, item));
        item.setCountry(" ");
        item.setLanguage(null);
        item.setCategory("Opera");
        // A blank country and a null language are left out with no stray separators, and the lone
        // category comes back in lower case.
        assertEquals("opera", ChannelUtil.getChannelDescription(context, item));
    }
}
