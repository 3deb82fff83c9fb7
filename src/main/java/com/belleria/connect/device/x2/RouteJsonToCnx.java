/*
 * Converts a route reply parsed with org.json into a string of nested XML-style tags. The
 * recursive toString walks each JSONObject key by key. It drops some keys, renames others and
 * passes the rest through, then feeds arrays and leaf values back into itself. escape, helped by
 * codePointIterator and mustEscape, makes leaf text fit to sit between tags. The only state is the
 * id passed to the constructor, which is written into every object emitted under the Route tag.
 */
package com.belleria.connect.device.x2;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteJsonToCnx {

    /**
     * Written as the text of the Id element that opens each Route element; the constructor always
     * replaces the initial -1.
     */
    long id = -1;

    public RouteJsonToCnx(long id) {
        this.id = id;
    }

    /**
     * Converts with no wrapping tag. A JSONObject gives its children's tags side by side, an array
     * gives one array element per item, and a leaf value comes back in double quotes.
     */
    public String toString(Object object) throws JSONException {
        return toString(object, null);
    }

    /**
     * Has three branches: JSONObject, array (JSONArray or Java array), and any other value as a
     * leaf. Each call returns its own string, and the caller appends it. For example, with id 7,
     * {"result":{"distance":5}} gives
     * <Route><Id>7</Id><Lang>1</Lang><Distance>5</Distance></Route>, because result is renamed to
     * Route and that inner object is converted under the Route tag.
     */
    public String toString(Object object, String tagName)
            throws JSONException {
        StringBuilder sb = new StringBuilder();
        int         i;
        JSONObject  jo;
        JSONArray   ja;
        String      key;
        Iterator<String> keys;
        int         length;
        Object      value;

        if (object instanceof JSONObject) {

            // Emit <tagName>
            if (tagName != null) {
                sb.append('<');
                sb.append(tagName);
                sb.append('>');

                // Id and a Lang fixed at 1 come before the object's own keys, so they are always
                // the first children of Route.
                if (tagName.contentEquals("Route")) {
                    sb.append('<');
                    sb.append("Id");
                    sb.append('>');
                    sb.append(id);
                    sb.append("</");
                    sb.append("Id");
                    sb.append('>');
                    sb.append('<');
                    sb.append("Lang");
                    sb.append('>');
                    sb.append('1');
                    sb.append("</");
                    sb.append("Lang");
                    sb.append('>');
                }
            }

            // Loop thru the keys.
            jo = (JSONObject)object;
            // Keys are emitted in whatever order jo.keys() yields them.
            keys = jo.keys();
            while (keys.hasNext()) {
                key = keys.next();
                // Each key in the chain below is either skipped with continue or renamed. Any key
                // that is not listed keeps its JSON name, including vertices and instructions,
                // which the array handling tests.
                value = jo.opt(key);

                // Change Name
                if (key.contentEquals("error_code") ||
                    key.contentEquals("description"))
                    continue;
                else if (key.contentEquals("result"))
                    key = "Route";
                else if (key.contentEquals("GUID") ||
                         key.contentEquals("name") ||
                         key.contentEquals("difficulty") ||
                         key.contentEquals("memo") ||
                         key.contentEquals("startAddress") ||
                         key.contentEquals("endAddress") ||
                         key.contentEquals("thumb")) {
                    // A dropped key never reaches the value handling, so not even an empty tag is
                    // written for it.
                    continue;
                } else if (key.contentEquals("distance"))
                    key = "Distance";
                else if (key.contentEquals("ascent"))
                        key = "Ascent";
                else if (key.contentEquals("descent"))
                            key = "Descent";
                else if (key.contentEquals("lat"))
                    key = "Lat";
                else if (key.contentEquals("lng"))
                    key = "Lng";

                else if (key.contentEquals("text")) {
                    continue;
                } else if (key.contentEquals("direction"))
                    key = "Type";
                else if (key.contentEquals("pano") ||
                         key.contentEquals("index") ||
                         key.contentEquals("countBookmark") ||
                         key.contentEquals("countBiking") ||
                         key.contentEquals("countBiked") ||
                         key.contentEquals("behavior") ||
                         key.contentEquals("countRecord") ||
                         key.contentEquals("updateDatetime")) {
                    continue;
                }

                // A missing value and JSON null both become the empty string, which later gives a
                // self-closing tag, so "lat":null becomes <Lat/>. Java arrays are wrapped so they
                // take the JSONArray path.
                if (value == null || JSONObject.NULL.equals(value)) {
                    value = "";
                } else if (value.getClass().isArray()) {
                    value = new JSONArray(value);
                }
                if (value instanceof JSONArray) {
                    ja = (JSONArray)value;
                    length = ja.length();

                    // Loop thru the array
                    if (key.contentEquals("vertices")) {
                        // Three vertices give <TracksCount>3</TracksCount><Tracks>. The key then
                        // becomes Track, which the loop and the closing step below test.
                        sb.append('<'); sb.append("TracksCount"); sb.append('>');
                        sb.append(length);
                        sb.append("</"); sb.append("TracksCount"); sb.append('>');
                        sb.append('<'); sb.append("Tracks"); sb.append('>');

                        key = "Track";
                    }
                    else if (key.contentEquals("instructions")) {

                        // Instructions get the same treatment: a count, then an open Navs element,
                        // with each item emitted as a Nav element.
                        sb.append('<'); sb.append("NavsCount"); sb.append('>');
                        sb.append(length);
                        sb.append("</"); sb.append("NavsCount"); sb.append('>');
                        sb.append('<'); sb.append("Navs"); sb.append('>');

                        key = "Nav";
                    }
                    else if (key.contentEquals("signs"))
                        continue;
                    else if (key.contentEquals("points"))
                        continue;

                    // The signs and points arrays are skipped before any output. Other array keys
                    // keep their name and write one element per item, with no count and no
                    // wrapper.
                    for (i = 0; i < length; i += 1) {
                        value = ja.opt(i);
                        // A nested array is wrapped in the key's tag and converted without a tag
                        // name, so [[1,2]] under key k gives
                        // <k><array>1</array><array>2</array></k>.
                        if (value instanceof JSONArray) {
                            sb.append('<');
                            sb.append(key);
                            sb.append('>');
                            sb.append(toString(value));
                            sb.append("</");
                            sb.append(key);
                            sb.append('>');
                        } else  if (key.contentEquals("Track")) {
                            // Each vertex must be a JSONObject holding lat, lng and alt, or the
                            // cast or get throws. Vertices are joined with semicolons and have no
                            // tag of their own, so two vertices give 1,2,3;4,5,6.
                            JSONObject vertex = (JSONObject)value;
                            sb.append(vertex.get("lat") + "," + vertex.get("lng") + "," + vertex.get("alt"));
                            if (i != length - 1)
                                sb.append(';');
                        } else {
                            sb.append(toString(value, key));
                        }
                    }

                    // close out the array
                    if (key.contentEquals("Track")) {
                        // Only Track and Nav opened a wrapper, so only they are closed here.
                        sb.append("</");
                        sb.append("Tracks");
                        sb.append('>');

                    } else if (key.contentEquals("Nav")) {
                        sb.append("</");
                        sb.append("Navs");
                        sb.append('>');
                    }

                } else if ("".equals(value)) {
                    sb.append('<');
                    sb.append(key);
                    sb.append("/>");

                } else {

                    // Values are remapped only when they are these exact strings: "1" and "2"
                    // become "1", and "3" and "4" become "2". Numbers such as Integer 3, and any
                    // other string, are kept as they are.
                    if (key.contentEquals("Type") && !value.equals("0")) {
                        if (value.equals("1") || value.equals("2")) {
                            value = "1";
                        } else {
                            if (value.equals("3") || value.equals("4")) {
                                value = "2";
                            }
                        }
                    }

                    // A leaf goes through the leaf branch and is escaped. A nested JSONObject is
                    // wrapped in the key's tag.
                    sb.append(toString(value, key));
                }
            }

            // Emit </tagName>
            if (tagName != null) {
                sb.append("</");
                sb.append(tagName);
                sb.append('>');
            }
            return sb.toString();
        }

        // A Java array is first wrapped in a JSONArray. Each item is converted under the given
        // tag, or under array when there is none. Nothing wraps the whole list, so an empty array
        // yields an empty string.
        if (object != null &&
            (object instanceof JSONArray ||  object.getClass().isArray())) {

            if (object.getClass().isArray()) {
                ja = new JSONArray(object);
            } else {
                ja = (JSONArray)object;
            }

            // Loop thru the array
            length = ja.length();
            for (i = 0; i < length; i += 1) {
                value = ja.opt(i);
                sb.append(toString(value, tagName == null ? "array" : tagName));
            }
            return sb.toString();

        } else {
            // tag a value
            if (object == null) {
                // A Java null is written as the text null. Any other value uses its toString,
                // escaped.
                key = "null";
            }
            else
                key = escape(object.toString());

            if (tagName == null) {
                sb.append('"');
                sb.append(key);
                sb.append('"');

            } else if (key.length() == 0) {
                sb.append('<');
                sb.append(tagName);
                sb.append("/>");

            } else {
                sb.append('<');
                sb.append(tagName);
                sb.append('>');
                sb.append(key);
                sb.append("</");
                sb.append(tagName);
                sb.append('>');
            }
            return sb.toString();
        }
    }

    /**
     * Produce a string in which XML special characters are replaced by entity
     * references and characters that must be escaped by numeric character references.
     *
     * @param string The input string for escaping.
     *
     * @return The string with matching replacement sequences for those characters
     *         that require substitution.
     */
    @SuppressWarnings("boxing")
    public String escape(final String string)
    {
        // Input is read by code point, so a surrogate pair is tested and copied as one character.
        // The five markup characters become named entities. Anything mustEscape rejects becomes a
        // hex reference, for example code point 0x1 becomes "&#x1;".
        StringBuilder sb = new StringBuilder(string.length());
        for (int cp : codePointIterator(string)) {
            switch (cp) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    // A lone surrogate such as 0xD800 comes out of codePointAt unpaired and
                    // becomes "&#xd800;", since toHexString gives lowercase digits with no
                    // padding.
                    if (mustEscape(cp)) {
                        sb.append("&#x");
                        sb.append(Integer.toHexString(cp));
                        sb.append(';');
                    } else {
                        sb.appendCodePoint(cp);
                    }
            }
        }
        return sb.toString();
    }


    /**
     * Lets escape loop over code points with for-each. Each iterator starts at index 0 and moves
     * ahead by Character.charCount, one char or two. next does not check hasNext, so past the end
     * codePointAt throws StringIndexOutOfBoundsException.
     */
    private Iterable<Integer> codePointIterator(final String s) {
        return new Iterable<Integer>() {
            @Override
            public Iterator<Integer> iterator() {
                return new Iterator<Integer>() {
                    private int nextIndex = 0;
                    private int length = s.length();

                    @Override
                    public boolean hasNext() {
                        return nextIndex < length;
                    }

                    @Override
                    public Integer next() {
                        int result = s.codePointAt(nextIndex);
                        nextIndex += Character.charCount(result);
                        return result;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Determines whether a code point needs escaping.
     * @param c A code point.
     * @return true if c requires escaping with a numeric character reference.
     */
    private boolean mustEscape(int c) {
        /* ISO control characters other than tab and line breaks */
        boolean shouldEscapeMisc = Character.isISOControl(c) &&
                c != 0x9 && c != 0xA && c != 0xD;
        /* or anything outside the XML character ranges */
        return shouldEscapeMisc
                || ((c < 0x20 || c > 0xD7FF) &&
                    (c < 0xE000 || c > 0xFFFD) &&
                    (c < 0x10000 || c > 0x10FFFF));
    }

}
