/*
 * A parameter spec made of a name, a path and a version; copy builds a new spec with the same
 * three values.
 */
package app.model;

public class ParamSpec {
   private final String name;
   private final String path;
   private int version;

   public ParamSpec(String name, String path, int version) {
      this.name = name;
      this.path = path;
      this.version = version;
   }

   /**
    * Name and path are final strings, so sharing them between the original and the copy is
    * harmless.
    */
   public ParamSpec copy() {
      return new ParamSpec(this.name, this.path, this.version);
   }

   public String getName() {
      return this.name;
   }

   public String getPath() {
      return this.path;
   }

   public int getVersion() {
      return this.version;
   }
}
