/*
 * String helpers for a game-update module. The helpers split one line of comma-separated values
 * with double-quote quoting, re-encode a string through two charsets, lowercase ASCII letters and
 * replace substrings. Others generate random alphanumeric strings and count repeated, distinct and
 * neighbouring characters in a string. Every method is static and keeps no state, so they can be
 * called in any order; the array and no-argument forms of replace both feed the three-argument
 * replace.
 */
package com.prirotor.hunter.update.util;

import java.util.Random;
import java.util.Vector;

/**
 * Description: 字符串工具类，包含大小写转换和替换
 * @filename:StringUtil.java
 */
public class StringUtil {
    /**
     * Parses one CSV line into fields. A field that starts with a double quote may contain commas,
     * and a doubled quote inside it yields one literal quote. Example: a,"b""c",d gives [a, b"c,
     * d].
     */
    public static String[] splitCSV(String csvString) throws Exception {
        String[] retArray;
        // Null or empty input returns a zero-length array, not null.
        if((csvString == null) || (csvString.equals(""))) {
            retArray = new String[0];
        } else {
            StringBuffer filedStr = new StringBuffer();
            Vector filedVec = new Vector();
            // True while inside a field that opened with a quote; commas are then kept as text
            // until a closing quote is followed by a comma or the end of input.
            boolean isBeginWithQuot = false;
            for(int i=0; i<csvString.length(); i++) {
                char ch = csvString.charAt(i);
                if(ch == '"') {
                    if(isBeginWithQuot) {
                        // Consumes the character after the quote here, so the loop's own i++ moves
                        // past it and it is not seen again.
                        i++;
                        // A closing quote as the last character ends the field, so "" alone gives
                        // one empty field.
                        if(i >= csvString.length()) {//reach end
                            filedVec.addElement(filedStr.toString());
                            filedStr = new StringBuffer();
                            isBeginWithQuot = false;
                        } else {
                            char c = csvString.charAt(i);
                            // A doubled quote inside a quoted field becomes one literal quote
                            // character.
                            if(c == '"') {
                                filedStr.append(c);
                            }else if(c == ',') {
                                filedVec.addElement(filedStr.toString());
                                filedStr = new StringBuffer();
                                isBeginWithQuot = false;
                            }else {
                                // Any other character straight after a closing quote is an error;
                                // the reported field number is 1-based.
                                throw (
                                    new Exception("Single double-quote char mustn't"
                                        + " exist in filed "+(filedVec.size()+1)
                                        + " while it is begined with quote char at:" + i)
                                );

                            }
                        }
                    } else {
                        // A quote is accepted only as a field's first character; one later in an
                        // unquoted field throws.
                        if(filedStr.length() == 0) {
                            isBeginWithQuot = true;
                        } else {
                            throw (
                                new Exception("Quote cannot exist in a filed which"
                                    + " doesn't begin with quote! field:" + (filedVec.size()+1))
                            );
                        }
                    }
                }else if(ch == ',') {
                    // Inside a quoted field the comma is text; otherwise it ends the field, so
                    // a,,b gives [a, "", b].
                    if(isBeginWithQuot) {
                        filedStr.append(ch);
                    } else {
                        filedVec.addElement(filedStr.toString());
                        filedStr = new StringBuffer();
                        isBeginWithQuot = false;
                    }
                }else {
                    filedStr.append(ch);
                }
            }
            // The last field is added only when non-empty, so a trailing comma adds nothing: a,
            // gives [a], not [a, ""].
            if(filedStr.length() != 0) {
                if(isBeginWithQuot) {
                    throw (
                        new Exception("last field is begin with but not end with double quote"));
                }
                filedVec.addElement(filedStr.toString());
            }
            retArray = new String[filedVec.size()];
            for(int j=0; j<retArray.length; j++) {
                retArray[j] = (String)filedVec.elementAt(j);
            }
        }
        return retArray;
    }
      /**
       * 转换字符编码
       * @param s 需要转换的字符串
       * @param sncode 源字符编码
       * @param dncode 目标字符编码
       * @return
       */
      public static String code2code(String s, String sncode, String dncode) {
        // Null or whitespace-only input is returned unchanged, with no re-encoding.
        if (s == null || s.trim().equals("")) {
          return s;
        }
        String ts = null;
        try {
          // Encodes with the source charset and prints each byte to standard output before
          // decoding with that same charset.
          byte c[] = s.getBytes(sncode);
          for(int i = 0; i<c.length; i++) {
              System.out.print(c[i]+"  ");
          }
          System.out.println("");
          System.out.println("--------------------------------------------------------");
          s = new String(c, sncode);

          // Encodes and then decodes with the target charset, so the result is what that charset
          // can round-trip.
          c = s.getBytes(dncode);
          ts = new String(c, dncode);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return ts;
      }

    /**
     * 将字符串中大写字母转换为小写字母
     * @param str
     * @return
     */
    public static String lowerCase(String str) {
        // Empty input returns null rather than an empty string.
        if (str == null || str.length() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII A to Z change; for 'A' (65), c becomes 162 and 162 minus 65 gives 97,
            // which is 'a'.
            if (c >= 65 && c <= 90) {
                c += 97;
                sb.append(String.valueOf((char) (c - 65)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 获取数字种类有多少
     * 例如 12341 则有 1234 这几个组成，所以有 4
     * 又例如 22222 则只有有 2 构成 ，所以之后 1
     *
     * @param str
     * @return
     */
    public static int getDiferentCharNo(String str) {
        int number = 0;
        if (str == null || str.length() == 0) {
            return number;
        } else {
            // Builds the distinct characters in order of first appearance; any character counts,
            // not only digits. Example: "abca" gives "abc", so 3.
            String valueStr = "";
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (!valueStr.contains("" + c)) {
                    valueStr = valueStr + c;
                }
            }
            number = valueStr.length();
        }
        return number;
    }

    /**
     * 相同的数字值，用重复的数字： 2222 返回3 ;
     * 22221 返回 3
     * 12312 返回 2 ;
     *
     * @param str
     * @return
     */
    public static int getSameCharNo(String str) {
        int number = 0;
        if (str == null || str.length() == 0) {
            return number;
        } else {
            // Collects the distinct characters, the same way getDiferentCharNo does.
            String valueStr = "";
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (!valueStr.contains("" + c)) {
                    valueStr = valueStr + c;
                }
            }
            // The summed occurrences of all distinct characters always equal str.length().
            for (int m = 0; m < valueStr.length(); m++) {
                char c = valueStr.charAt(m);
                for (int n = 0; n < str.length(); n++) {
                    if (str.charAt(n) == c) {
                        number = number + 1;
                    }
                }
            }

            // So the result is length minus distinct count, for example "22221" gives 5 minus 2,
            // which is 3.
            number = number - valueStr.length();
            if (number < 0) {
                number = 0;
            }
        }
        return number;
    }

    /**
     * 相近的数字 ，用递增的数字： 12345
     *
     * @param str
     * @return
     */
    public static int getNearCharNo(String str) {
        int number = 0;
        if (str == null || str.length() == 0) {
            return number;
        } else {
            // Counts adjacent pairs whose char codes differ by 0 or 1, so equal neighbours count
            // too. Example: "2223" gives 3 and "135" gives 0.
            for (int i = 0; i < str.length() - 1; i++) {
                int m = Math.abs(str.charAt(i) - str.charAt(i + 1));
                if (m < 2) {
                    number = number + 1;
                }
            }
        }
        return number;
    }

    /**
     * 完全不相近的，或者间隔为一个的。比如 12369 ;
     * 或者 12679
     *
     * @param str
     * @return
     */
    public static int getUnNearCharNo(String str) {
        int number = 0;
        if (str == null || str.length() == 0) {
            return number;
        } else {
            // Counts adjacent pairs whose char codes differ by more than 1. Example: "12369" has
            // the pairs 3-6 and 6-9, so 2. For non-empty input, this count plus getNearCharNo
            // equals length minus 1.
            for (int i = 0; i < str.length() - 1; i++) {
                int m = Math.abs(str.charAt(i) - str.charAt(i + 1));
                if (m > 1) {
                    number = number + 1;
                }
            }
        }
        return number;
    }

    /**
     * Applies each pattern in turn to the running result, so text inserted by value can be
     * replaced again. Example: patterns {"a","b"} with value "bb" turn "a" into "bb" and then into
     * "bbbb".
     */
    public static String replace(String source, String[] pattern, String value) {
        String result = source;
        int len = pattern.length;
        for (int i = 0; i < len; i++) {
            result = replace(result, "" + pattern[i], value);
        }
        return result;
    }

    public static String replace(String source) {
        // Strips every single quote, double quote, backslash and exclamation mark; a null source
        // yields null.
        String[] pattern = new String[]{"'", "\"", "\\", "!"};
        String value = "";
        String result = source;
        int len = pattern.length;
        for (int i = 0; i < len; i++) {
            result = replace(result, "" + pattern[i], value);
        }
        return result;
    }

    /**
     * 字符串替换工具
     * 将source中pattern部分替换为value部分
     * 用法 replace("aaa*bbb","*","ccccc");
     * */
    public static String replace(String source, String pattern, String value) {
        // A null source returns null, and a source without the pattern is returned as the same
        // instance.
        if (source == null) {
            return null;
        }
        int i;
        int j = 0;
        // Example: replace("a*b*c","*","-") first finds i=1 and appends "a-", then sets j=2.
        if ((i = source.indexOf(pattern, 0)) >= 0) {
            char[] sourceCharArray = source.toCharArray();
            char[] valueCharArray = value.toCharArray();
            int patternLen = pattern.length();
            StringBuffer result = new StringBuffer(sourceCharArray.length);
            result.append(sourceCharArray, 0, i).append(valueCharArray);
            j = i + patternLen;
            // Next it finds i=3, appends "b-" and sets j=4; the search then returns -1 and the
            // loop ends.
            while ((i = source.indexOf(pattern, j)) > 0) {
                result.append(sourceCharArray, j, i - j).append(valueCharArray);
                j = i + patternLen;
            }
            // Copies the tail after the last match, here "c", giving "a-b-c".
            result.append(sourceCharArray, j, sourceCharArray.length - j);
            return result.toString();
        }

        return source;
    }

    /**
     * Builds a string of numberLength random characters from lowercase letters and digits; zero or
     * a negative length gives "".
     */
    public static String genRandomNum(int numberLength) {
        int i = 0;
        char[] randomNumberSet = new char[]{
                'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
                'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        StringBuffer randomNumberString = new StringBuffer("");
        Random ra = new Random();
        while (i < numberLength) {
            // nextInt(36) returns 0 to 35, so each pass appends one character and advances i.
            int number = ra.nextInt(randomNumberSet.length);
            number = Math.abs(number);
            if (number >= 0 && number < randomNumberSet.length) {
                randomNumberString.append(randomNumberSet[number]);
                i++;
            }
        }
        return randomNumberString.toString();
    }
}
