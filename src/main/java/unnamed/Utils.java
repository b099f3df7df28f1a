/*
 * Static helpers built on one shared Random: a random int within a closed range, string splitting
 * on a char or substring, a page count for text, a month/day/hour/minute string with numbers
 * passed through BitmapFont.toFullWidth, and a boolean wrapper around MIDlet.platformRequest.
 */
package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * 工具类 — 随机数、字符串分割、日期格式化、平台调用。
 * 全部 static，无需实例化。
 */
public class Utils {
   /** 共享 Random 实例 */
   private static Random random = new Random();

   /**
    * 生成 [min, max] 闭区间内的一个随机整数。
    */
   public static int randomRange(int min,int max){
      int value;
      // Modulo by the range size gives 0..max-min, shifted by min; for min 10, max 13 the
      // remainder is 0..3, so the value is 10..13.
      if((value = Math.abs(random.nextInt()) % (max - min + 1) + min) > max) {
       value = max;
      }
      // Math.abs(Integer.MIN_VALUE) stays negative, so the remainder can be negative and the value
      // can fall below min; this clamp pulls it back to min.
      if(value < min) {
       value = min;
      }
      return value;
    }

   /**
    * 按字符分割字符串，委托给 splitByString。
    */
   public static String[] split(String str, char separator) {
      return splitByString(str, String.valueOf(separator));
    }

    /**
     * 按字符串分隔符分割字符串 — 使用 Vector 动态收集片段。
     * 实现：逐个 indexOf 定位分隔符，收集子串到 Vector，最后转数组。
     * 空串或 null 返回 null。
     */
    public static String[] splitByString(String str, String splitString) {
          String[] result = null;
          if(str != null && str.length() > 0) {
             int splitLength = splitString.length();
             Vector v = new Vector();
             int beginIndex = 0;
             int next = str.indexOf(splitString, beginIndex);
             int endIndex = str.length();
             // A string without the separator comes back as a one-element array holding the whole
             // string.
             if(next >= 0) {
                // 循环：不断查找下一个分隔符位置
                next = str.indexOf(splitString, beginIndex);
                // Each separator closes a piece, so empty pieces are kept: "a,,b" split on ","
                // gives "a", "", "b", and "a," gives "a", "".
                while(next != -1) {
                   v.addElement(str.substring(beginIndex, next));
                   beginIndex = next + splitLength;
                   next = str.indexOf(splitString, beginIndex);
                }
                // 最后一段（分隔符之后）
                v.addElement(str.substring(beginIndex, endIndex));
             } else {
                v.addElement(str);
             }
             // Vector → String[] 转换
             String[] pieces = new String[v.size()];
             for(int i = 0; i < pieces.length; i++) {
                pieces[i] = (String)v.elementAt(i);
             }
             v = null;
             System.gc(); // 手动 GC，释放 Vector 内存
             return pieces;
          }
          return null;
       }

       /**
        * 计算字符串需要的分页数（按每页 chunkSize 个字符，至少 1 页）。
        * null 返回 0。
        */
       public static int countChunks(String str, int chunkSize) {
          if(str != null) {
             char[] text = str.toCharArray();
             // For 25 characters in chunks of 10, the quotient is 2 and the remainder 5 adds a
             // third page; 20 characters give exactly 2.
             int count = text.length / chunkSize;
             // Any text shorter than one chunk, including the empty string, counts as one page.
             if(count < 1) {
                 return 1;
             }
             if(text.length % chunkSize != 0) {
                 count++;
             }
             return count;
          }
          return 0;
       }

       /**
        * 获取当前系统时间格式化字符串 "MM月DD日HH时MM分"。
        * 数字经 BitmapFont.toFullWidth 格式化。
        * Calendar.MONTH 为 0-11，需要 +1；Calendar.HOUR_OF_DAY 为 24 小时制。
        */
       public static String getDateString() {
          String[] parts = {"月", "日", "时", "分"};
          String dateStr = null;
          Calendar calendar = Calendar.getInstance();
          if(calendar != null) {
             StringBuffer buff = new StringBuffer();
             int month = calendar.get(Calendar.MONTH) + 1;
             int day = calendar.get(Calendar.DATE);
             // HOUR_OF_DAY is 0..23, so noon shows as 12 and 15:00 as 15.
             int hours = calendar.get(Calendar.HOUR_OF_DAY);
             int minutes = calendar.get(Calendar.MINUTE);
             buff.append(BitmapFont.toFullWidth(month));
             buff.append(parts[0]);
             buff.append(BitmapFont.toFullWidth(day));
             buff.append(parts[1]);
             buff.append(BitmapFont.toFullWidth(hours));
             buff.append(parts[2]);
             buff.append(BitmapFont.toFullWidth(minutes));
             buff.append(parts[3]);
             dateStr = buff.toString();
             buff = null;
             calendar = null;
          }
          calendar = null;
          return dateStr;
       }

       /**
        * 请求平台处理 URL（MIDlet.platformRequest）。
        * 返回 platformRequest 的结果；出现异常时返回 false。
        */
       public static boolean platformRequest(MIDlet midlet, String url) {
          try {
             // A false result or any exception from platformRequest becomes false; a true result
             // from MIDP means the request waits until the MIDlet exits, so callers must handle
             // that.
             if(!midlet.platformRequest(url)) {
                 return false;
             }
          }
          catch(Exception e){
              return false;
          }
          return true;
       }
}
