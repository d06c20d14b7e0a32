/*
 * Mutable holder pairing a float value with an int count, exposed as public fields and through
 * getters and setters, with a method that prints each to standard output on its own line.
 */
package org.wellelia.helpers;

public class AmountCounter {

  public float  value = 0;
  public int    cnt   = 0;

  public AmountCounter() {
    super();
  }

  public AmountCounter(float value, int cnt) {
    super();
    this.value = value;
    this.cnt = cnt;
  }

  public int getCnt() {
    return this.cnt;
  }

  public float getValue() {
    return this.value;
  }

  public void PrintOutData() {
    System.out.println(Float.toString(this.value));
    System.out.println(this.cnt);
  }

  public void setCnt(int cnt) {
    this.cnt = cnt;
  }

  public void setValue(float value) {
    this.value = value;
  }

}
