/*
 * Passes every status string and level it receives on to its bf target.
 */
package com.iflytek.thridparty;

final class bi implements bd
{
  final bf a;

  bi(bf target)
  {
    this.a = target;
  }


  @Override
  public final void a(String status, int level)
  {
    bf.access$2000(this.a, status, level);
  }
}
