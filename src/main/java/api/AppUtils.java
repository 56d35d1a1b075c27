/*
 * Shared static endpoint strings, two counters advanced together, and helpers that scale a bitmap
 * to a target size and split the time since a date into years, months and days.
 */
package api;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Date;

public abstract class AppUtils {
    /**
     * Ends with "&" after an existing query parameter, so callers can append more parameters
     * directly.
     */
    public static String actsUrlVersioned="https://service.example/portal/acts.php?v=38&";
    public static String actsUrl="https://service.example/portal/acts.php";
    public static String checksumUrl="https://service.example/portal/paytm/generateChecksum.php";
    public static String imagesUrl="https://service.example/portal/images/";
    /**
     * codeOne and codeTwo are mutable statics shared across the process; incrementCodes is the
     * only code here that changes them, and it moves both by one, so they stay one apart.
     */
    public static int codeOne=100;
    public static int codeTwo=101;
    /**
     * The longer side becomes wantedWidth and the other side keeps the aspect ratio: 400x200 at
     * 100 gives 100x50, and 200x400 (ratio 0.5) gives 50x100. Zero or negative wantedWidth returns
     * the input unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        if (wantedWidth >0) {
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            int width = wantedWidth;
            int height = (int) (width / aspectRatio);
            if (aspectRatio < 1) {
                height = wantedWidth;
                width = (int) (height * aspectRatio);
            }
            Bitmap output = Bitmap.createScaledBitmap(bitmap, width, height, true);

            return output;
        }
        else
            return bitmap;
    }

    /**
     * Calendar difference from date1 to now in the default time zone, returned as {years, months,
     * days}. Example: from 20 Mar 2020 to 10 Jan 2024, years 4 and months -2 become 3 and 10. The
     * day of month 10 < 20 makes months 9. Days are 31 (December) - 20 + 10 = 21, giving {3, 9,
     * 21}.
     */
    public static int[] differenceYmd(Date date1)
    {

        Calendar date=Calendar.getInstance();
       date.setTimeInMillis(date1.getTime());
        long cur=System.currentTimeMillis();
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(cur);
        int diff[]=new int[3];
        int years = calendar.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH)+1 - (date.get(Calendar.MONTH)+1);
        if (months < 0) {
            years--;
            months = 12 - (date.get(Calendar.MONTH)+1) + (calendar.get(Calendar.MONTH)+1);
            if (calendar.get(Calendar.DAY_OF_MONTH) < date.get(Calendar.DAY_OF_MONTH)) months--;
        } else if (months == 0 && calendar.get(Calendar.DAY_OF_MONTH) < date.get(Calendar.DAY_OF_MONTH)) {
            years--;
            months = 11;
        } else if (calendar.get(Calendar.DAY_OF_MONTH) < date.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        int days;
        if (calendar.get(Calendar.DAY_OF_MONTH) > date.get(Calendar.DAY_OF_MONTH)) {
            days = calendar.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH);
        } else if (calendar.get(Calendar.DAY_OF_MONTH) < date.get(Calendar.DAY_OF_MONTH)) {
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            // Step back one month so getActualMaximum gives the length of the month the span
            // crosses from, not the current month.
            calendar.add(Calendar.MONTH, -1);
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH) + today;
        } else {
            days = 0;
            if (months == 12) {
                years++;
                months = 0;
            }
        }
       diff[0]=years;
       diff[1]=months;
       diff[2]=days;
        return diff;
    }

    public static void incrementCodes()
    {
        codeOne+=1;
        codeTwo+=1;
    }



}
