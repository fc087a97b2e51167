/*
 * Reads an XMLTV document once with a pull parser and returns one Program for each programme
 * element, in document order. Each Program holds its channel, its start and stop attributes, and
 * its first title, all as plain strings. The start and stop times are left unparsed for the
 * caller.
 */
package com.cy8018.iptv.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the programme elements of an XMLTV guide. Times are kept as the raw XMLTV text, such as
 * "20211130080000 +0000".
 */
public class ScheduleInfoParser {

    /**
     * Any field stays null when its attribute or title element is missing.
     */
    public static class Program {
        public String channelId;
        public String title;
        public String startTime;
        public String endTime;
    }

    public List<Program> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, attributes are looked up with a null namespace and tags
        // are matched by their plain names.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser work out the encoding from the XML declaration or the
        // stream itself.
        parser.setInput(in, null);

        List<Program> programs = new ArrayList<>();
        Program program = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("programme".equals(parser.getName())) {
                    program = new Program();
                    program.channelId = parser.getAttributeValue(null, "channel");
                    program.startTime = parser.getAttributeValue(null, "start");
                    program.endTime = parser.getAttributeValue(null, "stop");
                } else if (program != null && "title".equals(parser.getName()) && program.title == null) {
                    // nextText reads the text and leaves the parser on the title's end tag, which
                    // the next() at the bottom of the loop then steps past.
                    program.title = parser.nextText();
                }
            } else if (eventType == XmlPullParser.END_TAG && "programme".equals(parser.getName())) {
                // A programme is added only at its end tag, after its title has been read.
                programs.add(program);
                program = null;
            }
            eventType = parser.next();
        }
        return programs;
    }
}
