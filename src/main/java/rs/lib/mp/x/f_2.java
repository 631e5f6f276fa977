/*
 * Dispatch walks a copy-on-write snapshot, so listeners added or removed during f() only count
 * from the next call; a listener added twice is called twice.
 */
package rs.lib.mp.x;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A signal: f(value) calls each listener added with a(). A listener may be removed during a call.
 */
public class f_2<T> {
  private final List<c_2<T>> myListeners = new CopyOnWriteArrayList<>();

  public void a(c_2<T> listener) {
    this.myListeners.add(listener);
  }

  public void n(c_2<T> listener) {
    this.myListeners.remove(listener);
  }

  public void f(T value) {
    for (c_2<T> listener : this.myListeners) {
      listener.onEvent(value);
    }
  }
}
