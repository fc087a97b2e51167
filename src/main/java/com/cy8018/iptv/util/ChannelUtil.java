/*
 * Turns downloaded text into channel and schedule rows, and builds display text for a channel.
 * getStringContentFromUrl and the schedule loader both open streams through downloadUrl. They wrap
 * the stream in a GZIP reader when the URL ends in ".gz", and they catch failures while reading,
 * giving null or an empty list. Channel text is sent by its first line to a JSON reader or an M3U
 * reader, and both produce ChannelData. The schedule loader needs the channel list first, because
 * it keeps only programmes whose channel id equals some channel's tvgId. The class holds no state
 * besides its log tag.
 */
package com.cy8018.iptv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.cy8018.iptv.IptvApp;
import com.cy8018.iptv.R;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.database.ScheduleData;
import com.cy8018.iptv.model.Channel;
import com.cy8018.iptv.model.ChannelItem;
import com.cy8018.iptv.model.Stream;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the channel list (JSON or M3U) and the programme schedule (XMLTV) from URLs, and builds localized
 * description text for a channel.
 */
public class ChannelUtil {

    private static final String TAG = "ChannelUtil";

    /**
     * Holds nothing; an instance exists only to reach the non-static loaders.
     */
    public ChannelUtil() {
    }


    /**
     * Returns an empty list when the download fails. Each channel is kept, even one with no usable
     * stream. It is marked favorite, with displayIndex following the server's array order from 0.
     * Content that starts with #EXTM3U is read as an M3U playlist instead of JSON.
     */
    public List<ChannelData> loadChannelListFromUrl(String url) {
        List<ChannelData> channelList =  new ArrayList<>();
        String jsonData = getStringContentFromUrl(url);
        // Trimming and upper-casing let a playlist with leading blank lines or a lowercase header
        // still be recognised. A null body from a failed download skips both branches and returns
        // the empty list.
        if (jsonData != null && jsonData.trim().toUpperCase().startsWith("#EXTM3U")) {
            return getChannelsFromM3UString(jsonData);
        }

        if (jsonData != null) {

            Gson gson = new Gson();
            // The body must be a top-level JSON array; each element's keys fill the matching
            // Channel fields.
            Channel[] jsonList = gson.fromJson(jsonData, Channel[].class);
            // An empty body gives null
            if (jsonList == null) {
                return channelList;
            }
            Log.d(TAG, jsonList.length + " channels loaded from server.");
            int i = 0;
            for (Channel channel : jsonList) {
                ChannelData chd = new ChannelData();

                // The six lists are parallel: entry k of each one describes the stream at url k,
                // so they are filled together and always have the same length.
                List<String> urlList = new ArrayList<>();
                List<String> bitrateList = new ArrayList<>();
                List<String> widthList = new ArrayList<>();
                List<String> heightList = new ArrayList<>();
                List<String> statusList = new ArrayList<>();
                List<String> remarkList = new ArrayList<>();

                chd.name = channel.name;
                chd.logo = channel.logo;
                chd.country = channel.country;
                chd.category = channel.category;
                chd.language = channel.language;
                chd.tvgId = channel.tvgId;
                chd.tvgUrl = channel.tvgUrl;

                if (channel.streams != null && channel.streams.size() > 0) {
                    for (Stream stream : channel.streams) {
                        // A stream is dropped, with all its details, when its URL is null, empty
                        // or already listed, which keeps the parallel lists aligned. Streams with
                        // URLs A, "", A, B give url [A, B] and two bitrates.
                        if (stream.url != null && stream.url.length() > 0  && !urlList.contains(stream.url)){
                            urlList.add(stream.url);
                            // Numbers are stored in their text form, so a consumer has to parse
                            // them back.
                            bitrateList.add(String.valueOf(stream.bitrate));
                            widthList.add(String.valueOf(stream.width));
                            heightList.add(String.valueOf(stream.height));
                            statusList.add(stream.status);
                            remarkList.add(stream.remark);
                        }
                    }
                }

                // Since all six lists share one length, either all six are assigned or none is. A
                // channel with no usable stream is still added, with its lists left untouched.
                if (urlList.size() > 0) {
                    chd.url = new ArrayList<>();
                    chd.url.addAll(urlList);
                }

                if (bitrateList.size() > 0) {
                    chd.bitrate = new ArrayList<>();
                    chd.bitrate.addAll(bitrateList);
                }

                if (widthList.size() > 0) {
                    chd.width = new ArrayList<>();
                    chd.width.addAll(widthList);
                }

                if (heightList.size() > 0) {
                    chd.height = new ArrayList<>();
                    chd.height.addAll(heightList);
                }

                if (statusList.size() > 0) {
                    chd.status = new ArrayList<>();
                    chd.status.addAll(statusList);
                }

                if (remarkList.size() > 0) {
                    chd.remark = new ArrayList<>();
                    chd.remark.addAll(remarkList);
                }

                chd.lastSource = 0;
                chd.isFavorite = true;
                // The index counts every channel, including ones added without a stream, so it
                // always equals the channel's position in channelList.
                chd.displayIndex = i++;

                channelList.add(chd);
            }
        }

        return channelList;
    }

    private String getStringContentFromUrl(String urlString) {
        InputStream is = null;
        String jsonData = null;
        try {
            try {
                is = downloadUrl(urlString);
                // Decompression is chosen by the URL suffix alone. A ".gz" URL whose body is not
                // gzip fails in the GZIPInputStream constructor, and the method then returns null.
                if (urlString.endsWith(".gz"))
                {
                    is = new GZIPInputStream(is);
                }
                jsonData = inputStream2Str(is);
            } finally {
                // Closing the outermost stream also closes the download stream it wraps, and this
                // runs whether or not reading succeeded.
                if (is != null) {
                    is.close();
                }
            }
            Log.d(TAG, "jsonData: " + jsonData);
        } catch (Exception e) {
            // A failure before reading completes leaves jsonData null. A failure while closing
            // keeps the text already read.
            e.printStackTrace();
            Log.e(TAG, "Exception when loading channels: " + e.getMessage());
        }

        return jsonData;
    }

    /**
     * readLine drops line terminators, so each line is joined with a newline, which M3U playlists
     * need. The reader uses the platform default charset, which is UTF-8 on Android.
     */
    private String inputStream2Str(InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuffer out = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }

            return out.toString();
        }
    }


    /**
     * Reads an #EXTM3U playlist as loadChannelListFromUrl reads JSON: entries with the same name
     * become one channel, whose url list skips empty and repeated URLs. The category comes from
     * group-title, tvgUrl from the entry's tvg-url or else the header's x-tvg-url.
     */
    public static List<ChannelData> getChannelsFromM3UString(String m3uString) {
        List<ChannelData> channelList = new ArrayList<>();
        Map<String, ChannelData> channelsByName = new HashMap<>();
        String headerTvgUrl = null;
        ChannelData chd = null;
        // Splitting on an optional carriage return handles both Windows and Unix line endings, and
        // trimming removes stray spaces around directives.
        for (String rawLine : m3uString.split("\\r?\\n")) {
            String line = rawLine.trim();
            // The header's x-tvg-url is remembered as the guide URL for entries that lack their
            // own; only entries after the header see it.
            if (line.toUpperCase().startsWith("#EXTM3U")) {
                headerTvgUrl = getM3UAttribute(line, "x-tvg-url");
            } else if (line.toUpperCase().startsWith("#EXTINF")) {
                // The name follows the first comma after the last quoted attribute
                int nameStart = line.indexOf(',', Math.max(line.lastIndexOf('"'), 0));
                // An entry with no comma gets the empty name, and all such entries merge into one
                // channel. Example: in '#EXTINF:-1 tvg-id="a1" group-title="News",City TV' the
                // last quote comes just before ",City TV", so the name is "City TV".
                String name = nameStart >= 0 ? line.substring(nameStart + 1).trim() : "";
                // A repeated name reuses the channel made for the first entry. Only its URL is
                // added, and its own attributes, such as a different tvg-id or logo, are ignored.
                chd = channelsByName.get(name);
                if (chd == null) {
                    chd = new ChannelData();
                    chd.name = name;
                    chd.tvgId = getM3UAttribute(line, "tvg-id");
                    chd.logo = getM3UAttribute(line, "tvg-logo");
                    chd.country = getM3UAttribute(line, "tvg-country");
                    chd.language = getM3UAttribute(line, "tvg-language");
                    chd.category = getM3UAttribute(line, "group-title");
                    String tvgUrl = getM3UAttribute(line, "tvg-url");
                    chd.tvgUrl = tvgUrl != null ? tvgUrl : headerTvgUrl;
                    chd.lastSource = 0;
                    chd.isFavorite = true;
                    // displayIndex is the count of distinct names seen so far, so it follows each
                    // name's first appearance in the playlist.
                    chd.displayIndex = channelList.size();
                    channelsByName.put(name, chd);
                    channelList.add(chd);
                }
            } else if (chd != null && !line.isEmpty() && !line.startsWith("#")) {
                if (chd.url == null) {
                    chd.url = new ArrayList<>();
                }
                if (!chd.url.contains(line)) {
                    chd.url.add(line);
                }
                // Clearing chd ties one URL to each #EXTINF; any further bare lines before the
                // next #EXTINF are ignored.
                chd = null;
            }
        }
        Log.d(TAG, channelList.size() + " channels read from M3U.");
        return channelList;
    }

    private static String getM3UAttribute(String line, String key) {
        // Requiring start-of-line or whitespace before the key stops "tvg-url" from matching
        // inside "x-tvg-url". The value runs to the next double quote, and the first match wins.
        Matcher matcher = Pattern.compile("(?:^|\\s)" + Pattern.quote(key) + "=\"([^\"]*)\"").matcher(line);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The URL the current channel list was imported from, or the default channel list URL when
     * nothing was imported; empty after an import from a file.
     */
    public static String getChannelListUrl() {
        Context context = IptvApp.getContext();
        return context.getSharedPreferences(context.getString(R.string.shared_preference_name), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.channels_url_key), context.getString(R.string.channel_list_url));
    }

    /**
     * The caller owns the returned stream and must close it. The connect timeout is 10 s and the
     * read timeout is 30 s; an HTTP error status makes getInputStream throw IOException.
     */
    public InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30000 /* milliseconds */);
        conn.setConnectTimeout(10000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    /**
     * Returns rows for programmes that belong to a channel in channelList and start before the end
     * of tomorrow. Download and XML failures are printed and give an empty list; only a failure
     * while closing the stream reaches the caller.
     */
    List<ScheduleData> loadScheduleListFromUrl(String url, List<ChannelData> channelList) throws IOException {

        List<ScheduleData> scheduleList =  new ArrayList<>();

        ScheduleInfoParser sip = new ScheduleInfoParser();
        List<ScheduleInfoParser.Program> programList = null;

        InputStream is = null;

        try {
            is = downloadUrl(url);
            if (url.endsWith(".gz")) {
                is = new GZIPInputStream(is);
            }
            // programList stays null if parse throws, and the check below turns that into an empty
            // result.
            programList = sip.parse(is);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
        }

        // Nothing could be downloaded or parsed
        if (programList == null) {
            return scheduleList;
        }

        // Matching is by tvgId only. contains is a linear scan, so the loop below costs programmes
        // times channels.
        List<String> idList = new ArrayList<>();
        for (ChannelData channel : channelList) {
            idList.add(channel.tvgId);
        }

        for (ScheduleInfoParser.Program program : programList) {
            if (idList.contains(program.channelId)) {
                // There is no lower bound, so programmes that have already ended are kept. A
                // programme whose start text fails to parse gives null and is dropped. The start
                // text is parsed twice, once here and once for the row.
                if (isTimeWithin2Days(getDate(program.startTime))) {
                    ScheduleData schedule = new ScheduleData();
                    schedule.channelId = program.channelId;
                    schedule.programName = program.title;
                    schedule.startTime = getDate(program.startTime);
                    // endTime may be null when its text does not parse, even though the start was
                    // accepted.
                    schedule.endTime = getDate(program.endTime);
                    // Each row records the guide URL it came from.
                    schedule.ScheduleSource = url;

                    scheduleList.add(schedule);
                }
            }
        }

        return scheduleList;
    }

    /**
     * The "Z" field reads the numeric offset, so the result is an absolute instant whatever the
     * device time zone. Returns null when the text is missing or does not match the pattern.
     */
    private Date getDate(String dateString) {
        // xmltv format time : 20211130080000 +0000
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z");

        try {
            return dateString != null ? formatter.parse(dateString) : null;
        } catch (ParseException e) {
        }

        return null;
    }

    /**
     * The cutoff is local midnight at the start of the day after tomorrow. Called at 15:30 on day
     * D, it accepts anything before D+2 00:00: the rest of today and all of tomorrow. A null time,
     * which the guide's text could not give, is not accepted.
     */
    public boolean isTimeWithin2Days(Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date twoDaysLater = calendar.getTime();
        return dateTime != null && dateTime.getTime() < twoDaysLater.getTime();
    }   //判断某个更新时间是否是2天内数据


    /**
     * Joins up to three parts with ", " in a fixed order: country, language, category. Returns ""
     * for a null channel or when all three are blank. On an English device, country "us", language
     * "en" and category "News" give "United States, English" followed by the news string resource.
     */
    public static String getChannelDescription(Context context, ChannelItem channel) {
        String channelDescription = "";
        if (channel != null) {
            if (channel.getCountry() != null && channel.getCountry().trim().length() > 0) {
                // A region-only locale built from the trimmed code. The country name comes out in
                // the default locale, while the language name below uses the resource
                // configuration's locale.
                Locale obj = new Locale("", channel.getCountry().trim());
                String country = obj.getDisplayCountry();
                if (country.length() > 0) {
                    channelDescription = channelDescription + country;
                }
            }

            if (channel.getLanguage() != null && channel.getLanguage().trim().length() > 0) {

                Configuration config = context.getResources().getConfiguration();

                Locale locale = new Locale(channel.getLanguage().trim());
                String language = locale.getDisplayLanguage(config.locale);

                if (language.length() > 0) {
                    // Some locales write language names in lower case, French "anglais" for
                    // example, so the first letter is upper-cased for display.
                    String head = language.substring(0, 1).toUpperCase();
                    language = head + language.substring(1);
                    if (channelDescription.length() > 0) {
                        channelDescription = channelDescription + ", ";
                    }
                    channelDescription = channelDescription + language;
                }
            }

            if (channel.getCategory() != null && channel.getCategory().trim().length() > 0) {
                if (channelDescription.length() > 0) {
                    channelDescription = channelDescription + ", ";
                }
                channelDescription = channelDescription + getCategory(context, channel.getCategory());
            }
        }

        return channelDescription;
    }


    /**
     * Matches the category against a fixed set of names, ignoring case, and returns the matching
     * localized string. Anything else comes back lower-cased but otherwise unchanged, so "Gaming"
     * gives "gaming".
     */
    public static String getCategory(Context context, String category) {

            String lowerCategory = category.toLowerCase();

            switch (lowerCategory) {
                case "news": {
                    return context.getResources().getString(R.string.news);
                }
                case "sports": {
                    return context.getResources().getString(R.string.sports);
                }
                case "entertainment": {
                    return context.getResources().getString(R.string.entertainment);
                }
                case "movies": {
                    return context.getResources().getString(R.string.movies);
                }
                case "shop": {
                    return context.getResources().getString(R.string.shop);
                }
                case "comedy": {
                    return context.getResources().getString(R.string.comedy);
                }
                case "auto": {
                    return context.getResources().getString(R.string.auto);
                }
                case "series": {
                    return context.getResources().getString(R.string.series);
                }
                case "travel": {
                    return context.getResources().getString(R.string.travel);
                }
                case "kids": {
                    return context.getResources().getString(R.string.kids);
                }
                case "religious": {
                    return context.getResources().getString(R.string.religious);
                }
                case "classic": {
                    return context.getResources().getString(R.string.classic);
                }
                case "cooking": {
                    return context.getResources().getString(R.string.cooking);
                }
                case "xxx": {
                    return context.getResources().getString(R.string.xxx);
                }
                case "culture": {
                    return context.getResources().getString(R.string.culture);
                }
                case "other": {
                    return context.getResources().getString(R.string.other);
                }
                case "documentary": {
                    return context.getResources().getString(R.string.documentary);
                }
                case "education": {
                    return context.getResources().getString(R.string.education);
                }
                case "family": {
                    return context.getResources().getString(R.string.family);
                }
                case "weather": {
                    return context.getResources().getString(R.string.weather);
                }
                case "science": {
                    return context.getResources().getString(R.string.science);
                }
                case "lifestyle": {
                    return context.getResources().getString(R.string.lifestyle);
                }
                case "general": {
                    return context.getResources().getString(R.string.general);
                }
                case "business": {
                    return context.getResources().getString(R.string.business);
                }
                case "legislative": {
                    return context.getResources().getString(R.string.legislative);
                }
                case "outdoor": {
                    return context.getResources().getString(R.string.outdoor);
                }
                case "local": {
                    return context.getResources().getString(R.string.local);
                }
                case "music": {
                    return context.getResources().getString(R.string.music);
                }
                case "relax": {
                    return context.getResources().getString(R.string.relax);
                }
            }
        return lowerCategory;
    }

}
