/*
 * Declares an empty class named a, with no members, in this package.
 */
package yo.lib.gl.stage.sky.clouds;

public class a {}
