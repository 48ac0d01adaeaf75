/*
 * Parses date strings as Japan time and checks whether the current moment lies in a window.
 * isWithinRange parses its bounds through parseDate, which tries patterns in order with
 * SimpleDateFormat instances cached per thread in DateFormatCache. parseToJst instead builds a
 * parser for a given zone and normalizes through the shared JST format.
 */
package app.display;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class DateUtil {

    /** 2桁年の解釈開始日時 */
    public static final Date centuryStart;
    static {
        final TimeZone gmt;
        gmt = TimeZone.getTimeZone("GMT");
        final Calendar instance;
        instance = Calendar.getInstance();
        instance.setTimeZone(gmt);
        instance.set(2000, 0, 1, 0, 0, 0);
        // Field 14 is Calendar.MILLISECOND; clearing it makes centuryStart exactly midnight GMT,
        // so patterns using y or yy read two-digit years as 2000 to 2099, e.g. 05 as 2005.
        instance.set(14, 0);
        centuryStart = instance.getTime();
    }

    /**
     * 現在日時が開始日時と終了日時の範囲内かを判定します。
     */
    public static boolean isWithinRange(final String start, final String end) {
        final boolean bothEmpty = StringUtil.isEmpty(start) && StringUtil.isEmpty(end);
        boolean withinRange = true;
        if (bothEmpty) {
            return true;
        }
        final Date now = new Date();
        final String[] patterns = new String[1];
        patterns[0] = "yyyy-MM-dd HH:mm:ss";
        Date startDate = null;
        if (!StringUtil.isEmpty(start)) {
            // A parse failure leaves the bound null, so a malformed value acts like an empty one.
            try {
                final Locale japan = Locale.JAPAN;
                startDate = parseDate(start, patterns);
            } catch (Exception ex) {
                startDate = null;
            }
        }

        Date endDate = null;
        if (!StringUtil.isEmpty(end)) {
            try {
                final Locale japan2 = Locale.JAPAN;
                endDate = parseDate(end, patterns);
            } catch (Exception ex) {
                // 解析できない場合は終了日時なしとして扱う
            }
        }
        // With one bound only that one is checked: a start must not be after now, an end must not
        // be before now; if neither parsed, the result stays true.
        if (startDate == null || endDate == null) {
            singleBound: {
                if (startDate != null) {
                    withinRange = !startDate.after(now);
                    break singleBound;
                }
                if (endDate == null) {
                    break singleBound;
                }
                if (endDate.before(now)) {
                    withinRange = false;
                    break singleBound;
                }
            }
        }
        else if (startDate.after(now) || endDate.before(now)) {
            // With both bounds now must satisfy start <= now <= end, so equality at either edge
            // counts as inside.
            withinRange = false;
        }
        return withinRange;
    }

    /**
     * 指定したパターンを順に試して日時文字列を解析します。
     */
    public static Date parseDate(final String s, final String[] patterns) throws ParseException {
        final Locale locale = Locale.JAPAN;
        if (s == null) {
            throw new IllegalArgumentException("dateValue is null");
        }
        String value = s;
        // Surrounding single quotes are stripped; a lone quote is kept because the length must
        // exceed 1, and two quotes become an empty string.
        if (value.length() > 1 && value.startsWith("\'") && value.endsWith("\'")) {
            value = value.substring(1, value.length() - 1);
        }
        String message = "";
        int errorOffset = 0;
        for (final String pattern : patterns) {
            final ThreadLocal formatCache = DateFormatCache.formatCache;
            Map<String, SimpleDateFormat> cache =
                    (Map<String, SimpleDateFormat>) ((SoftReference) formatCache.get()).get();
            if (cache == null) {
                cache = new HashMap<>();
                formatCache.set(new SoftReference<>(cache));
            }
            SimpleDateFormat simpleDateFormat = cache.get(pattern);
            if (simpleDateFormat == null) {
                // Cached parsers are keyed by pattern alone and always use Locale.JAPAN and
                // Asia/Tokyo, one instance per pattern per thread.
                simpleDateFormat = new SimpleDateFormat(pattern, locale);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                cache.put(pattern, simpleDateFormat);
            }
            simpleDateFormat.set2DigitYearStart(DateUtil.centuryStart);
            try {
                return simpleDateFormat.parse(value);
            }
            catch (ParseException ex) {
                // Only the last pattern's failure is rethrown below; an empty pattern array throws
                // with an empty message and offset 0.
                message = ex.getMessage();
                errorOffset = ex.getErrorOffset();
            }
        }
        throw new ParseException(message, errorOffset);
    }

    /**
     * 指定したタイムゾーンの日時文字列をJSTの日時に変換します。
     */
    public static final Date parseToJst(final String s, final String pattern, final Locale locale, final String timeZone) {
        try {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            final Date parse = simpleDateFormat.parse(s);
            final SimpleDateFormat simpleDateFormat2 = DateFormatType.JST.getSimpleDateFormat();
            // The JST parser is one shared enum instance and SimpleDateFormat is not thread-safe,
            // hence the lock; the zone set here stays on that shared instance.
            synchronized (simpleDateFormat2) {
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                // Formatting and reparsing in the same zone keeps the instant but drops
                // milliseconds, since the JST pattern ends at seconds: 12:00:00.750 comes back as
                // 12:00:00.
                return simpleDateFormat2.parse(simpleDateFormat2.format(parse));
            }
        }
        catch (ParseException ex) {
            Logger2.logError(ex);
            // A failure to parse in the source zone is logged and yields null, so callers must
            // check for it.
            return null;
        }
    }
}
