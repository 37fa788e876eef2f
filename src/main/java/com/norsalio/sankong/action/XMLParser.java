/*
 * Turns XML reply strings into a model object, a list of maps or a plain string. Each static
 * method wraps the string's bytes in a stream, runs an Android pull parser over it as UTF-8, and
 * looks only at START_TAG events, matching tags by name. A parent tag (Root, user, riceVeriety,
 * Field) creates the object that later child tags fill in. A repeated parent tag replaces the
 * earlier object, except in parserFieldList, which keeps one map per Field. No state is shared
 * between calls, and errors raised inside the parse loop are caught and printed, leaving whatever
 * was built so far as the return value.
 */
package com.norsalio.sankong.action;

import android.util.Xml;

import com.norsalio.sankong.model.AppUpdateObject;
import com.norsalio.sankong.model.RiceVerietyObject;
import com.norsalio.sankong.model.UserObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/*************** 解析xml数据 *******************/
public class XMLParser {
    // 解析XML里面的服务器返回的版本号
    public static AppUpdateObject serverVersionCode(String xml) {
        // A null xml throws here, before the try block, so the exception reaches the caller
        // instead of being printed.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        // Stays null unless a Root tag is seen, so a reply without Root returns null.
        AppUpdateObject appUpdate = null;
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            // START_TAG falls through into default, which only
            // breaks.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("Root")) {
                            appUpdate = new AppUpdateObject();
                            // The result is the Root tag's first attribute, whatever its name. A
                            // Root with no attributes makes getAttributeValue(0) throw after
                            // appUpdate is created, so the caller gets an object with nothing set.
                            appUpdate.setResult(parser.getAttributeValue(0));
                        } else if (parser.getName().equals("VersionCode")) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the loop's next() moves past it. If VersionCode comes
                            // before Root, appUpdate is still null, the call throws, and null is
                            // returned.
                            appUpdate.setVersionCode(parser.nextText());
                        } else if (parser.getName().equals("Url")) {
                            appUpdate.setAppPath(parser.nextText());
                        }
                    default:
                        break;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appUpdate;
    }

    //解析登录回传的信息
    public static UserObject login(String xml) {
        // Remains null unless a user tag is seen. A child tag such as uname that appears before
        // user throws on the null object, which ends parsing.
        UserObject user = null;
        InputStream stream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(stream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("user")) {
                            user = new UserObject();
                            // The id is the user tag's first attribute parsed as an int. A
                            // non-numeric id throws after the object is created, so a UserObject
                            // with no fields set is returned.
                            user.setId(Integer.parseInt(parser.getAttributeValue(0)));
                        } else if (parser.getName().equals("uname")) {
                            user.setName(parser.nextText());
                        } else if (parser.getName().equals("upwd")) {
                            user.setPwd(parser.nextText());
                        } else if (parser.getName().equals("uaddress")) {
                            user.setAddress(parser.nextText());
                        } else if (parser.getName().equals("uemail")) {
                            user.setEmail(parser.nextText());
                        } else if (parser.getName().equals("uphone")) {
                            user.setPhone(parser.nextText());
                        }
                        break;
                }
                // Advancing at the bottom of the loop keeps the same event order as the for loops
                // in the other methods.
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    // 解析XML里面服务器返回的数据
    public static RiceVerietyObject parseRiceVeriety(String xml) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser;
        RiceVerietyObject riceVeriety = null;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("riceVeriety")) {
                            riceVeriety = new RiceVerietyObject();
                            // RICE_ID comes from the first attribute and the three children below
                            // are also parsed as ints. For example, <period>120</period> sets
                            // PERIOD to 120, while empty or non-numeric text throws and stops the
                            // parse.
                            riceVeriety.setRICE_ID(Integer.parseInt(parser.getAttributeValue(0)));
                        } else if (parser.getName().equals("hybridization")) {
                            riceVeriety.setHYBRIDIZATION(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("period")) {
                            riceVeriety.setPERIOD(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("plant_stage_id")) {
                            riceVeriety.setPLANT_STAGE_ID(Integer.parseInt(parser.nextText()));
                        }
                    default:
                        break;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return riceVeriety;
    }

    //解析回传田间信息
    public static ArrayList<HashMap<String, Object>> parserFieldList(String xml) {
        ArrayList<HashMap<String, Object>> list = null;
        HashMap<String, Object> map = null;
        InputStream stream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(stream, "UTF-8");
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // After setInput the parser reports START_DOCUMENT first, so the list is
                        // created before any Field tag. A document with no Field tags returns an
                        // empty list rather than null.
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("Field")) {
                            map = new HashMap<>();
                            // field_id is kept as a String. The map goes into the list at once, so
                            // the child tags that follow fill it in place.
                            map.put("field_id", parser.getAttributeValue(0));
                            list.add(map);
                        } else if (parser.getName().equals("name")) {
                            String fieldName = parser.nextText();
                            map.put("field_name", fieldName);
                        } else if (parser.getName().equals("plant_manner_id")) {
                            map.put("plant_manner_id", parser.nextText());
                        }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //解析返回的信息
    public static String parserBackInfo(String xml) {
        // A null reply returns null without parsing.
        if (xml != null) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    xml.getBytes());
            String result = null;
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equals("Root")) {
                                // A later Root tag overwrites the value, so the last Root's first
                                // attribute wins.
                                result = parser.getAttributeValue(0);
                            }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Returns the text of a response element, but only when the first attribute of the Root tag
     * read before it equals "true". For example, <Root s="true"><response>ok</response></Root>
     * gives "ok", and with "false" it gives null.
     */
    public static String parserServerToLocal(String xml) {
        ByteArrayInputStream inputStream;
        XmlPullParser parser;
        String result = null;
        if (xml != null) {
            inputStream = new ByteArrayInputStream(
                    xml.getBytes());
            // state starts non-null, so the equals check below cannot throw. A response tag that
            // appears before any Root is skipped.
            String state = "";
            try {
                parser = Xml.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equals("Root")) {
                                state = parser.getAttributeValue(0);
                            } else if ((state.equals("true")) && (name.equals("response")))
                                result = parser.nextText();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }
}
