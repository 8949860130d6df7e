// Stand-in for the ID-card OCR SDK's resource lookup (dalravex.cardrec.ViewUtil).
package dalravex.cardrec;

public final class ViewUtil {

    private ViewUtil() {
    }

    /** The id of the package's resource of that type and name, read from its R class; 0 when there is none. */
    public static int getResourseIdByName(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
