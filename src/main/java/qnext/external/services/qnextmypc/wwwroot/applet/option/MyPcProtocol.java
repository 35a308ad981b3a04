/*
 * Gathers numeric ids as constants, sorts each listed id into an expected or an unexpected kind,
 * and offers two string helpers. One builds a query URL from a message id, a country and a
 * language. The other splits a ':'-separated list of ids into a sorted set, logging tokens that
 * are not numbers. All members are static and the class keeps no state.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.option;

import java.util.SortedSet;
import java.util.StringTokenizer;

import qnext.external.services.qnextmypc.wwwroot.applet.AppletLog;

public final class MyPcProtocol {

  public static final String HANDLER_NAME = "MyPC client protocol handler";

  /**
   * Delimiter that parseIds splits on.
   */
  public static final char TOKEN_SEPARATOR = ':';

  /**
   * Zero, the bound that isPositive tests against; categoryOf rejects it.
   */
  public static final int UID_NONE = 0;

  public static final int UID_1002 = 1002;
  public static final int UID_1003 = 1003;
  public static final int UID_1004 = 1004;
  public static final int UID_1005 = 1005;
  public static final int UID_1006 = 1006;
  public static final int UID_1007 = 1007;
  public static final int UID_1008 = 1008;
  public static final int UID_1009 = 1009;
  public static final int UID_1010 = 1010;
  public static final int UID_1011 = 1011;
  public static final int UID_1012 = 1012;
  public static final int UID_1013 = 1013;
  public static final int UID_1014 = 1014;
  public static final int UID_1015 = 1015;
  public static final int UID_1016 = 1016;
  public static final int UID_1017 = 1017;
  public static final int UID_1018 = 1018;
  public static final int UID_1019 = 1019;
  public static final int UID_1020 = 1020;
  public static final int UID_1021 = 1021;
  public static final int UID_1022 = 1022;
  public static final int UID_1023 = 1023;
  public static final int UID_2001 = 2001;
  public static final int UID_2002 = 2002;
  public static final int UID_2003 = 2003;
  public static final int UID_2004 = 2004;
  public static final int UID_3001 = 3001;
  public static final int UID_3004 = 3004;
  public static final int UID_3005 = 3005;
  public static final int UID_3006 = 3006;
  public static final int UID_3030 = 3030;
  public static final int UID_3031 = 3031;
  public static final int UID_3032 = 3032;
  public static final int UID_3033 = 3033;
  public static final int UID_3034 = 3034;
  public static final int UID_3035 = 3035;
  public static final int UID_3036 = 3036;
  public static final int UID_3037 = 3037;
  public static final int UID_3038 = 3038;
  public static final int UID_3039 = 3039;
  public static final int UID_3040 = 3040;
  public static final int UID_3041 = 3041;
  public static final int UID_3042 = 3042;
  public static final int UID_3043 = 3043;
  public static final int UID_3044 = 3044;
  public static final int UID_3045 = 3045;
  public static final int UID_3046 = 3046;
  public static final int UID_3047 = 3047;
  public static final int UID_3048 = 3048;
  public static final int UID_3049 = 3049;
  public static final int UID_3050 = 3050;
  public static final int UID_3051 = 3051;
  public static final int UID_3052 = 3052;
  public static final int UID_3053 = 3053;

  public static final int UID_10001= 10001;

  public static final int UID_20001= 20001;

  public static final int UID_20002= 20002;

  public static final int UID_20003= 20003;

  public static final int UID_30001 = 30001;
  public static final int UID_30003 = 30003;
  public static final int UID_30004 = 30004;
  public static final int UID_30005 = 30005;
  public static final int UID_30006 = 30006;
  public static final int UID_30007 = 30007;
  public static final int UID_30008 = 30008;
  public static final int UID_30009 = 30009;
  public static final int UID_30010 = 30010;
  public static final int UID_30011 = 30011;

  /**
   * True for any id above zero, e.g. 1002; zero and negative values give false. It does not check
   * that the id is one of the listed constants.
   */
  public static final boolean isPositive(final int checkVs) {

    return checkVs > UID_NONE;
  }

  public static final int KIND_EXPECTED = 1;
  public static final int KIND_UNEXPECTED = 2;

  /**
   * Maps each listed id to KIND_EXPECTED or KIND_UNEXPECTED; UID_1002 to UID_1007, UID_1009,
   * UID_1014 and UID_10001 are KIND_EXPECTED. UID_NONE and any unlisted id throw
   * IllegalStateException, so add new ids here before passing them in.
   */
  public static final int categoryOf(final int checkVs) {

    // Each group of cases falls through to its single return, so the order within a group does not
    // matter. Example: 20002 and 3039 both return KIND_UNEXPECTED, while 30002 is not listed and
    // throws.
    switch (checkVs) {

      case UID_1002:
      case UID_1003:
      case UID_1004:
      case UID_1005:
      case UID_1006:
      case UID_1007:
      case UID_10001:
      case UID_1014:
      case UID_1009:
        return KIND_EXPECTED;

      case UID_20002:

      case UID_3039:

      case UID_1018:

      case UID_1011:
      case UID_20001:
      case UID_2003:
      case UID_2004:
      case UID_20003:

      case UID_1008:
      case UID_1010:
      case UID_1012:
      case UID_1013:
      case UID_1015:
      case UID_1016:
      case UID_1017:
      case UID_1019:
      case UID_1020:
      case UID_1021:
      case UID_1022:
      case UID_1023:
      case UID_2001:
      case UID_2002:
      case UID_3001:
      case UID_3004:
      case UID_3005:
      case UID_3006:
      case UID_3030:
      case UID_3031:
      case UID_3032:
      case UID_3033:
      case UID_3034:
      case UID_3035:
      case UID_3036:
      case UID_3037:
      case UID_3038:
      case UID_3040:
      case UID_3041:
      case UID_3042:
      case UID_3043:
      case UID_3044:
      case UID_3045:
      case UID_3046:
      case UID_3047:
      case UID_3048:
      case UID_3049:
      case UID_3050:
      case UID_3051:
      case UID_3052:
      case UID_3053:
      case UID_30001:
      case UID_30003:
      case UID_30004:
      case UID_30005:
      case UID_30006:
      case UID_30007:
      case UID_30008:
      case UID_30009:
      case UID_30010:
      case UID_30011:
        return KIND_UNEXPECTED;

      default:
    }

    // Reached only through the empty default branch, because every listed id returns before this
    // line.
    throw new IllegalStateException("Unknown UID: " + checkVs);
  }


  /**
   * Builds a query URL for the given message id, country and language.
   * @return String
   */
  public static final String buildUrl(final String base,
                final int kill, // message id
                final String have, // country
                final String want) { // language
    // StringBuffer(base) throws NullPointerException on a null base, and a null country or
    // language is appended as the text null. Values are appended without URL encoding. Example:
    // base B, id 5, CA and en give B?messageId=5&country=CA&language=en.
    final StringBuffer buf = new StringBuffer(base);
    buf.append("?messageId=").append(kill);
    buf.append("&country=").append(have);
    buf.append("&language=").append(want);
    return buf.toString();
  }

  // adds each ':'-separated integer of text to collect; bad tokens are logged
  public static final void parseIds(final String text, final SortedSet collect) {
    // StringTokenizer drops empty tokens, so 3::5 adds 3 and 5, and 3:x:5 logs the failure for x
    // and still adds 3 and 5.
    for (final StringTokenizer it =
      new StringTokenizer(text, String.valueOf(TOKEN_SEPARATOR));
      it.hasMoreTokens();) {
      final String next = it.nextToken();
      try {
        // Integer.valueOf does not trim, so a token with spaces fails and is logged; the SortedSet
        // keeps one copy of a repeated id.
        collect.add(Integer.valueOf(next));
      } catch (final NumberFormatException swallow) {
        AppletLog.log(swallow);
      }
    }
  }
}
