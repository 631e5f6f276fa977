/*
 * A functional interface, so Java lambdas can implement it too.
 */
package rs.lib.mp.x;

/**
 * Listener of a signal (f_2).
 */
public interface c_2<T> {
  void onEvent(T value);
}
