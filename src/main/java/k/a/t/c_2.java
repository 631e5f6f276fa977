/*
 * A signal that adds no behavior to rs.lib.mp.x.f_2.
 */
package k.a.t;

public class c_2<T> extends rs.lib.mp.x.f_2<T> {}
