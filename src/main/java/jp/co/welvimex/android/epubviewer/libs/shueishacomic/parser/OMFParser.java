/*
 * Turns the text of a page-configuration script into a list of pages, one page for each line that
 * calls eManga.addPageConfig with a page number, a quoted image path, a width, a height and a
 * second quoted argument. Lines are read one at a time and tested against a single regular
 * expression. Lines that do not match are logged and skipped. Callers get the one shared instance
 * through getInstance, and only parseContentJs does any work.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser;

import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Size;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;

public class OMFParser implements IParser {

    /**
     * Created on the first call to getInstance; the synchronized method keeps two threads from
     * each creating one.
     */
    private static OMFParser sInstance;

    private OMFParser() {
    }

    public static synchronized OMFParser getInstance() {
        if (sInstance == null) {
            sInstance = new OMFParser();
        }

        return sInstance;
    }

    public ArrayList<Page> parseContentJs(String str) throws IOException {
        // Groups 1 to 4 hold the page number, image path, width and height. Spaces are allowed
        // after each comma, and the fifth quoted argument must be present for a line to match.
        String patternStr = "eManga\\.addPageConfig\\((\\d+), *\"(.+)\", *(\\d+), *(\\d+), *\"(.+)\"\\);";
        ArrayList<Page> pages = new ArrayList<Page>();
        BufferedReader reader = new BufferedReader(new StringReader(str));
        String line;
        Pattern pattern = Pattern.compile(patternStr);
        Log.v("Comic", "misadroid parseContentJs patternStr=" + patternStr);
        Log.v("Comic", "misadroid parseContentJs str=" + str);
        while ((line = reader.readLine()) != null) {
            Log.v("Comic", "misadroid parseContentJs line=" + line);
            Matcher m = pattern.matcher(line);
            // find, not matches, so the call may sit anywhere in a line, but only the first call
            // on each line is read.
            if (m.find()) {
                Log.v("Comic", "misadroid m find");
                String number = m.group(1);
                String imageFileName = m.group(2);
                String strWidth = m.group(3);
                String strHeight = m.group(4);
                Log.i("OMF", "OMF found " + number + ", " + imageFileName);
                // Only one leading "../" is removed, so "../image/p001.jpg" becomes
                // "image/p001.jpg" and "../../x.jpg" becomes "../x.jpg".
                if (imageFileName.startsWith("../")) {
                    imageFileName = imageFileName.substring(3);
                }
                Page newPage = new Page();
                // The pattern guarantees digits, but a number too large for an int, such as
                // 99999999999, makes parseInt throw NumberFormatException and ends the parse.
                newPage.setPageNum(Integer.parseInt(number));
                newPage.setReferenceDirectory("OPS/");
                newPage.setImagePath(imageFileName);
                newPage.setSize(new Size(Integer.parseInt(strWidth), Integer.parseInt(strHeight)));
                pages.add(newPage);
            } else {
                Log.v("Comic", "misadroid m notfound");
            }
        }
        // Empty input or input with no matching line gives an empty list, never null.
        return pages;
    }

    @Override
    public Page parseString(String line) {
        // Only parseContentJs is supported, and any call to this method throws.
        throw new RuntimeException("not implemented");
    }

}
