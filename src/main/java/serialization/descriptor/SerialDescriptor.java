/*
 * Describes the shape of a serialized type: its kind and serial name, its elements by index and by
 * name, and the annotations on the type and on each element. DefaultImpls holds static defaults
 * that an implementor can forward to.
 */
package serialization.descriptor;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.serialization.descriptors.SerialKind;

public interface SerialDescriptor {

    boolean isInline();

    boolean isNullable();

    SerialKind getKind();

    List getAnnotations();

    List getElementAnnotations(int index);

    SerialDescriptor getElementDescriptor(int index);

    int getElementIndex(String name);

    String getElementName(int index);

    int getElementsCount();

    String getSerialName();

    boolean isElementOptional(int index);

    /**
     * Defaults give no annotations, from Kotlin's emptyList, and report the type as neither inline
     * nor nullable.
     */
    abstract class DefaultImpls {
        public static List getAnnotations(SerialDescriptor serialDescriptor) {
            return CollectionsKt.emptyList();
        }

        public static boolean isInline(SerialDescriptor serialDescriptor) {
            return false;
        }

        public static boolean isNullable(SerialDescriptor serialDescriptor) {
            return false;
        }
    }
}
