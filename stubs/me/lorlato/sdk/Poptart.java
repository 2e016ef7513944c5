// Stand-in for the Kiip rewards SDK (a reward service, not rebuilt): only the members this tree calls.
package me.lorlato.sdk;

/** A reward offer for a saved moment. */
public class Poptart {
  final String momentId;
  final int quantity;

  Poptart(String momentId, int quantity) {
    this.momentId = momentId;
    this.quantity = quantity;
  }
}
