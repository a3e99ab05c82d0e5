/*
 * Stand-in for the AndroidX preference helper (not served as a jar here) that names the
 * default preferences file.
 */
package b.v;

public class z {

    public static String e(String packageName) {
        return packageName + "_preferences";
    }
}
