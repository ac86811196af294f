/*
 * Converts dates between the Gregorian yyyyMMdd form and the seven-digit ROC form yyyMMdd, whose
 * year is the Gregorian year minus 1911. It also builds display text with 年, 月, 日 and a weekday
 * name from Constant. Digits are read at fixed substring positions, so short or non-numeric input
 * throws from substring or Integer.parseInt instead of returning a value. The weekday comes from
 * Calendar, whose DAY_OF_WEEK runs from Sunday 1 to Saturday 7. It is shifted to the Monday 1 to
 * Sunday 7 indexing of the Constant tables. The later one-line helpers reuse toROCShowString and
 * fromROCShowStringToRocString rather than parsing again.
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
    public static String getROC_Today(){
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        String newString = new SimpleDateFormat("yyyy-MM-dd").format(today);
        String[] days = newString.split("-");
        // The date is formatted and split again rather than read from Calendar fields. For
        // example, 2024-03-05 gives year 113 and the result "1130305". %03d keeps the result seven
        // characters long for years below 100.
        int year  = Integer.parseInt(days[0]) - 1911;
        int month = Integer.parseInt(days[1]);
        int day   = Integer.parseInt(days[2]);
        return String.format("%03d%02d%02d",year,month,day);
    }

    /**
     * Only the first eight characters are read, as yyyyMMdd. For example, "20240305" becomes
     * "1130305".
     */
    public  static  String toROCDateString(String newDate){
        int year  = Integer.parseInt(newDate.substring(0,4)) - 1911;
        int month = Integer.parseInt(newDate.substring(4,6));
        int day   = Integer.parseInt(newDate.substring(6,8));
        return  String.format("%03d%02d%02d",year,month,day);
    }

    /**
     * Takes a seven-digit ROC date and returns the Gregorian display text and the weekday name.
     * For example, "1130305" becomes "20240305" and returns ["2024年03月05日", "星期二"].
     */
    public static String[] fromROCDateToString(String newROCDate){
        int   year = Integer.parseInt(newROCDate.substring(0,3));
        int   month = Integer.parseInt(newROCDate.substring(3,5));
        int   day = Integer.parseInt(newROCDate.substring(5,7));
        String newDate = String.format("%04d%02d%02d",year + 1911 ,month ,day);
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls into a
            // neighbouring date instead of throwing.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(newDate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            //prepare to search what day of week is the date.
            boolean isFirstSunday = (c.getFirstDayOfWeek() == Calendar.SUNDAY);
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if(isFirstSunday) {
                // Shifts the Calendar numbering: Sunday 1 becomes 0 and wraps to 7, Monday 2
                // becomes 1, and Saturday 7 becomes 6. This matches WeekDayName.
                weekday--;
                if(weekday == 0) {
                    weekday = 7;
                }
            }
            String showString = String.format("%d年%02d月%02d日",year + 1911 ,month ,day);
            return new String[]{showString,Constant.WeekDayName[weekday]};
        }catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails. Both the display text and the weekday are then empty.
        return new String []{"",""};
    }

    /**
     * An eight-character input is read as Gregorian yyyyMMdd. Any other length is read with a
     * three-digit year, and only a length of exactly 7 gets 1911 added. For example, "1130305" and
     * "20240305" both give 2024, March, 5.
     */
    public static String[] toROCShowString(String newDate){
        int   year = Integer.parseInt(newDate.substring(0, (newDate.length() == 8) ? 4 : 3));
        if(newDate.length() == 7)
            year = year + 1911;
        // The month starts at offset 4 for the eight-digit form and at 3 otherwise, and the day
        // follows two characters later.
        int   month = Integer.parseInt(newDate.substring((newDate.length() == 8) ? 4 : 3   ,((newDate.length() == 8) ? 4 : 3)+2 ));
        int   day   = Integer.parseInt(newDate.substring(((newDate.length() == 8) ? 4 : 3)+2, ((newDate.length() == 8) ? 4 : 3)+4));
        // The date is normalised to Gregorian yyyyMMdd so the weekday parse below works for both
        // input forms.
        newDate = String.format("%04d%02d%02d",year, month ,day);

        String showString = String.format("%d年%02d月%02d日",year ,month ,day);
        try {
            Date date = new SimpleDateFormat("yyyyMMdd").parse(newDate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            //prepare to search what day of week is the date.
            boolean isFirstSunday = (c.getFirstDayOfWeek() == Calendar.SUNDAY);
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if(isFirstSunday) {
                weekday--;
                if(weekday == 0) {
                    weekday = 7;
                }
            }

            return new String[]{showString,Constant.WeekDayName[weekday]};
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return new String []{"",""};
    }

    /**
     * Mode 0 returns month, day and short weekday on three lines, for example "03月\n05日\n週二". Mode
     * 1 returns a single-line date. Any other mode returns the normalised Gregorian yyyyMMdd.
     */
    public static String toROCShowString(String newDate ,int mode){
        int   year = Integer.parseInt(newDate.substring(0, (newDate.length() == 8) ? 4 : 3));
        if(newDate.length() == 7)
            year = year + 1911;
        int   month = Integer.parseInt(newDate.substring((newDate.length() == 8) ? 4 : 3   ,((newDate.length() == 8) ? 4 : 3)+2 ));
        int   day   = Integer.parseInt(newDate.substring(((newDate.length() == 8) ? 4 : 3)+2, ((newDate.length() == 8) ? 4 : 3)+4));
        newDate = String.format("%04d%02d%02d",year, month ,day);
        if(mode == 0){
            try {
                Date date = new SimpleDateFormat("yyyyMMdd").parse(newDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.setFirstDayOfWeek(Calendar.SUNDAY);
                //prepare to search what day of week is the date.
                boolean isFirstSunday = (c.getFirstDayOfWeek() == Calendar.SUNDAY);
                int weekday = c.get(Calendar.DAY_OF_WEEK);
                if(isFirstSunday ) {
                    weekday--;
                    if(weekday == 0) {
                        weekday = 7;
                    }
                }
                // %S upper-cases its argument, which leaves the Chinese weekday names unchanged. A
                // failed parse in this mode returns an empty string.
                return String.format("%02d月\n%02d日\n%S",month,day,Constant.Short_WeekDayName[weekday]);
            }catch (ParseException e) {
                return "";
            }
        }
        if(mode == 1){
            // The year is already Gregorian here, and %03d only pads, so 2024 prints as
            // "2024年03月05日".
            return String.format("%03d年%02d月%02d日",year ,month ,day);
        }
        return newDate;
    }

    /** The ROC date yyyMMdd in the form the birthday fields show (the same seven digits). */
    public static String fromROCToROCShowString(String rocDate) {
        // Goes through the same normalisation as a field's text, so separators are dropped. For
        // example, "113/03/05" becomes "1130305".
        return fromROCShowStringToRocString(rocDate);
    }

    /** The ROC date yyyMMdd of a birthday field's text: its digits, zero-padded to seven. */
    public static String fromROCShowStringToRocString(String showDate) {
        // Strips every non-digit and pads with zeros on the left: "99/01/05" gives 990105, which
        // becomes "0990105". Text with no digits, or digits beyond int range, makes parseInt
        // throw.
        return String.format("%07d", Integer.parseInt(showDate.replaceAll("\\D", "")));
    }

    /** The ROC date yyyMMdd as yyyyMMdd. */
    public static String fromROCToDCString(String rocDate) {
        String date = fromROCShowStringToRocString(rocDate);
        // The ROC year is widened to four digits and the month and day are kept as they are. For
        // example, "1130305" becomes 113 + 1911 = 2024, giving "20240305".
        return String.format("%04d%s", Integer.parseInt(date.substring(0, 3)) + 1911, date.substring(3));
    }

    /** A date of 7 (ROC) or 8 digits as it is shown, for example 2026年12月01日. */
    public static String toShowString(String date) {
        // Only the display text is kept, and the weekday name is dropped. A failed parse yields an
        // empty string.
        return toROCShowString(date)[0];
    }

}
