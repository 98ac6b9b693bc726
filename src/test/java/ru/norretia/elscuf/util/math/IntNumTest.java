/*
 * Checks IntNum subtraction with borrow, carry and mixed signs, and ordering across signs, on
 * numbers built from digit lists with getNum and getNegNum.
 */
package ru.norretia.elscuf.util.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Arithmetic that the version distances rest on.
 */
public class IntNumTest {

  @Test
  public void subtractAcrossSignsAndWithBorrow() {
    // The two-digit number 1,0 minus 1 borrows from the high digit and leaves the single digit
    // MAX_DIGIT_VALUE, so digits run high first in base MAX_DIGIT_VALUE + 1.
    assertEquals(IntNum.getNum(IntNum.MAX_DIGIT_VALUE), IntNum.getNum(1, 0).subtract(IntNum.getNum(1)));
    assertEquals(IntNum.getNegNum(2), IntNum.getNum(3).subtract(IntNum.getNum(5)));
    assertEquals(IntNum.getNegNum(5), IntNum.getNegNum(3).subtract(IntNum.getNum(2)));
    assertEquals(IntNum.getNum(2), IntNum.getNegNum(3).subtract(IntNum.getNegNum(5)));
    // MAX_DIGIT_VALUE minus -1 is an addition that carries into a new high digit, giving 1,0.
    assertEquals(IntNum.getNum(1, 0), IntNum.getNum(IntNum.MAX_DIGIT_VALUE).subtract(IntNum.getNegNum(1)));
  }

  @Test
  public void compareToAcrossSigns() {
    assertTrue(IntNum.getNegNum(5).compareTo(IntNum.getNegNum(3)) < 0);
    assertTrue(IntNum.getNegNum(1).compareTo(IntNum.ZERO) < 0);
    // A positive 1 exceeds a negative two-digit number, so the sign is compared before magnitude.
    assertTrue(IntNum.getNum(1).compareTo(IntNum.getNegNum(1, 0)) > 0);
    assertTrue(IntNum.getNum(IntNum.MAX_DIGIT_VALUE).compareTo(IntNum.getNum(1)) > 0);
  }
}
