/*
 * Declares a Runnable subtype that adds no methods of its own.
 */
package rs.lib.mp;

public interface m_2 extends Runnable {}
