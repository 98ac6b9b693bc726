/*
 * Signed integer of any size, stored as a sign plus a list of 32-bit digits read as unsigned, most
 * significant first. Factories wrap raw digits or extract them from other objects; the constructor
 * strips leading zeros and turns an empty magnitude into ZERO. add and subtract dispatch on the
 * two signs: when the effective signs agree the magnitudes add, otherwise the smaller magnitude is
 * taken from the larger and the result takes the larger operand's sign. Ordering, equality and
 * hashing all work on the stripped form.
 */
package ru.norretia.elscuf.util.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class IntNum implements Comparable<IntNum> {

  public enum Sign {
    POSITIVE(1),
    ZERO(0),
    NEGATIVE(-1),
    ;

    private final int val;

    Sign(int signVal) {
      this.val = signVal;
    }

  }

  public static final IntNum ZERO = new IntNum(Sign.ZERO, new ArrayList<>());
  /**
   * Read unsigned this is 4294967295, the largest digit; as a signed int it equals -1.
   */
  public static final int MAX_DIGIT_VALUE = 0xFFFFFFFF;
  private static final long LONG_MASK = 0xFFFFFFFFL;

  // Magnitude digits, most significant first, each treated as an unsigned 32-bit value
  private final List<Integer> mag;
  private final Sign sign;

  public static IntNum getNum(Integer ... values) {
    return getNum(Arrays.asList(values));
  }

  @SafeVarargs
  public static <T> IntNum getNum(Function<T, Integer> extractor, T ... values) {
    return getNum(extractor, Arrays.asList(values));
  }

  public static IntNum getNegNum(Integer ... values) {
    return getNegNum(Arrays.asList(values));
  }

  @SafeVarargs
  public static <T> IntNum getNegNum(Function<T, Integer> extractor, T ... values) {
    return getNegNum(extractor, Arrays.asList(values));
  }

  public static IntNum getNum(Collection<Integer> values) {
    return new IntNum(Sign.POSITIVE, values);
  }

  public static <T> IntNum getNum(Function<T, Integer> extractor, Collection<T> values) {
    return new IntNum(Sign.POSITIVE, values, extractor);
  }

  public static IntNum getNegNum(Collection<Integer> values) {
    return new IntNum(Sign.NEGATIVE, values);
  }

  public static <T> IntNum getNegNum(Function<T, Integer> extractor, Collection<T> values) {
    return new IntNum(Sign.NEGATIVE, values, extractor);
  }

  public static IntNum min(IntNum a, IntNum b) {
    return a.compareTo(b) < 0 ? a : b;
  }

  public static IntNum max(IntNum a, IntNum b) {
    return a.compareTo(b) > 0 ? a : b;
  }

  public static IntNum abs(IntNum num) {
    return IntNum.getNum(num.mag);
  }

  private IntNum(Sign sign, Collection<Integer> values) {
    this(sign, values, Function.identity());
  }

  /**
   * A positive or negative sign with an all-zero list quietly becomes ZERO, e.g. getNegNum(0, 0)
   * equals ZERO; only a nonzero magnitude with ZERO sign throws.
   */
  private <T> IntNum(Sign sign, Collection<T> values, Function<T, Integer> extractor) {
    List<Integer> mag = convert(values, extractor);
    mag = stripLeadingZeros(mag);
    if (mag.isEmpty()) {
      this.sign = Sign.ZERO;
    } else {
      if (sign == Sign.ZERO) {
        throw new NumberFormatException("signum-magnitude mismatch");
      }
      this.sign = sign;
    }
    this.mag = mag;
  }

  @Override
  public int compareTo(IntNum o) {
    if (sign == o.sign) {
      switch (sign) {
        case POSITIVE:
          return compareIgnoreSign(o);
        case NEGATIVE:
          // Among negatives the larger magnitude is the smaller number, so the operands are
          // swapped.
          return o.compareIgnoreSign(this);
        default:
          return 0;
      }
    }
    // Different signs decide by sign value alone, e.g. NEGATIVE (-1) against ZERO (0) returns -1.
    return sign.val > o.sign.val ? 1 : -1;
  }

  @Override
  public boolean equals(Object obj) {
    if (super.equals(obj)) {
      return true;
    }
    if (!(obj instanceof IntNum)) {
      return false;
    }

    IntNum num = (IntNum)obj;

    if (num.sign != sign)
      return false;

    return mag.equals(num.mag);
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    for(int i = 0; i < mag.size(); i++) {
      // Digits are widened unsigned before hashing; multiplying by sign.val negates the hash of
      // negatives.
      hashCode = (int) (31*hashCode + (mag.get(i) & LONG_MASK));
    }
    return hashCode * sign.val;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // Prints each digit as an unsigned decimal separated by spaces, e.g. digits 1 and -1 print "1
    // 4294967295", not one base-10 number.
    mag.stream().forEach(d -> result.append((d & LONG_MASK) + " "));
    if (sign == Sign.NEGATIVE) {
      result.insert(0, "-");
    }
    return result.length() == 0 ? "0" : result.toString().trim();
  }

  public Sign getSign() {
    return sign;
  }

  public IntNum add(IntNum num) {
    if (num.sign == Sign.ZERO) {
      return this;
    }
    if (sign == Sign.ZERO) {
      return num;
    }
    if (num.sign == sign) {
      return new IntNum(sign, add(mag, num.mag));
    }

    // Signs differ, so magnitudes are subtracted and the result takes the sign of the larger one,
    // which cmp == sign.val expresses: this = -5, num = 3 gives cmp 1 and sign.val -1, so NEGATIVE
    // 2.
    int cmp = compareIgnoreSign(num);
    if (cmp == 0) {
      return IntNum.ZERO;
    }
    List<Integer> result = cmp > 0 ? subtract(mag, num.mag) : subtract(num.mag, mag);
    result = stripLeadingZeros(result);
    return new IntNum(cmp == sign.val ? Sign.POSITIVE : Sign.NEGATIVE, result);
  }

  public IntNum subtract(IntNum num) {
    if (num.sign == Sign.ZERO) {
      return this;
    }
    if (sign == Sign.ZERO) {
      // 0 - num is num with its sign flipped.
      return new IntNum(invertSign(num.sign), num.mag);
    }
    // Opposite signs: a - (-b) = a + b, so magnitudes add and keep this sign.
    if (num.sign != sign) {
      return new IntNum(sign, add(mag, num.mag));
    }

    int cmp = compareIgnoreSign(num);
    if (cmp == 0) {
      return IntNum.ZERO;
    }
    List<Integer> result = cmp > 0 ? subtract(mag, num.mag) : subtract(num.mag, mag);
    result = stripLeadingZeros(result);
    // E.g. this = 3, num = 5 gives cmp -1, not 1, so NEGATIVE 2; this = -3, num = -5 gives cmp -1
    // == -1, so POSITIVE 2.
    return new IntNum(cmp == sign.val ? Sign.POSITIVE : Sign.NEGATIVE, result);
  }

  private <T> List<Integer> convert(Collection<T> values, Function<T, Integer> extractor) {
    List<Integer> result = values.stream().map(extractor).collect(Collectors.toList());
    return Collections.unmodifiableList(result);
  }

  private List<Integer> add(List<Integer> a, List<Integer> b) {
    int maxSize = Math.max(a.size(), b.size());
    List<Integer> result = new ArrayList<>(maxSize + 1);
    // Offsets right-align the shorter list so index i addresses the same digit position in both
    // operands.
    int offsetA = maxSize - a.size();
    int offsetB = maxSize - b.size();

    long sum = 0;
    for (int i = maxSize - 1; i >= 0; i--) {
      // sum >>> 32 is the previous column's carry, 0 or 1; e.g. 0xFFFFFFFF + 1 stores digit 0 and
      // carries 1.
      sum = (safeGet(a, i - offsetA) & LONG_MASK) + (safeGet(b, i - offsetB) & LONG_MASK) + (sum >>> 32);
      result.add(0, (int)sum);
    }
    // A final carry adds a new most significant digit, hence the maxSize + 1 capacity.
    if (sum >>> 32 != 0) {
      result.add(0, 1);
    }
    return result;
  }

  private List<Integer> subtract(List<Integer> a, List<Integer> b) {
    List<Integer> result = new ArrayList<>(a.size());
    long diff = 0;
    int offset = a.size() - b.size();

    for (int i = a.size() - 1; i >= 0; i--) {
      // Callers pass the larger magnitude first, so b never has more digits than a; diff >> 32 is
      // arithmetic, so a negative column carries a borrow of -1, e.g. 0 - 1 stores 0xFFFFFFFF and
      // lowers the next column by one.
      diff = (safeGet(a, i) & LONG_MASK) - (safeGet(b, i - offset) & LONG_MASK) + (diff >> 32);
      result.add(0, (int)diff);
    }
    if (diff >>> 32 != 0) {
      result.add(0, 1);
    }
    return result;
  }

  private int safeGet(List<Integer> list, int index) {
    // Indices left of the list read as 0, padding the shorter operand.
    return index >= 0 ? list.get(index) : 0;
  }

  private int compareIgnoreSign(IntNum o) {
    // Both magnitudes are stripped, so more digits means a larger value.
    if (mag.size() < o.mag.size()) {
      return -1;
    }
    if (mag.size() > o.mag.size()) {
      return 1;
    }

    for (int i = 0; i < mag.size(); i++) {
      int a = mag.get(i);
      int b = o.mag.get(i);
      if (a != b) {
        // Digits compare unsigned, so -1 (4294967295) outranks 1.
        return (a & LONG_MASK) < (b & LONG_MASK) ? -1 : 1;
      }
    }

    return 0;
  }

  private List<Integer> stripLeadingZeros(List<Integer> num) {
    int lastZeroIndex = -1;
    // Finds the last leading zero; an all-zero list yields an empty view, which the constructor
    // maps to ZERO.
    for (int i = 0; i < num.size() && num.get(i) == 0; i++) {
      lastZeroIndex = i;
    }
    return lastZeroIndex > -1 ? num.subList(lastZeroIndex + 1, num.size()) : num;
  }

  private Sign invertSign(Sign sign) {
    switch (sign) {
      case POSITIVE:
        return Sign.NEGATIVE;
      case NEGATIVE:
        return Sign.POSITIVE;
      default:
        return Sign.ZERO;
    }
  }

}
