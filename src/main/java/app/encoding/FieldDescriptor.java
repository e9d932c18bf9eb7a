/*
 * An immutable field descriptor: a name plus a map from annotation type to annotation, built
 * either directly or through Builder. Equality and hashing use both the name and the map, so two
 * descriptors with the same name but different annotations are not equal.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
   private final String name;
   private final Map properties;

   public static FieldDescriptor.Builder builder(String name) {
      return new FieldDescriptor.Builder(name);
   }

   public static FieldDescriptor create(String name) {
      // A descriptor made this way has no annotations, so getAnnotation returns null for every
      // type.
      return new FieldDescriptor(name, Collections.EMPTY_MAP);
   }

   public String getName() {
      return this.name;
   }

   public Annotation getAnnotation(Class type) {
      // The lookup is keyed by annotation type, and null means no annotation of that type was
      // added.
      return (Annotation)this.properties.get(type);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FieldDescriptor)) {
         return false;
      } else {
         FieldDescriptor descriptor = (FieldDescriptor)other;
         return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
      }
   }

   @Override
   public int hashCode() {
      // This combines the same two fields that equals compares, keeping hashCode consistent with
      // it.
      return this.name.hashCode() * 31 + this.properties.hashCode();
   }

   @Override
   public String toString() {
      return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
   }

   private FieldDescriptor(String name, Map properties) {
      this.name = name;
      this.properties = properties;
   }

   public static final class Builder {
      private final String name;
      private Map properties = null;

      Builder(String name) {
         this.name = name;
      }

      public FieldDescriptor build() {
         Map map;
         // If addAnnotation was never called, the builder shares the empty map. Otherwise the
         // descriptor gets an unmodifiable copy, so later addAnnotation calls on the builder do
         // not change descriptors already built.
         if (this.properties == null) {
            map = Collections.EMPTY_MAP;
         } else {
            map = Collections.unmodifiableMap(new HashMap(this.properties));
         }

         return new FieldDescriptor(this.name, map);
      }

      public FieldDescriptor.Builder addAnnotation(Annotation annotation) {
         if (this.properties == null) {
            this.properties = new HashMap();
         }

         // Annotations are keyed by their type, so adding a second one of the same type replaces
         // the first.
         this.properties.put(annotation.annotationType(), annotation);
         return this;
      }
   }
}
