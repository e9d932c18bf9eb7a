/*
 * Computes the last value an arithmetic progression from start toward end actually reaches, in int
 * and long versions. A positive step moves end down, and a negative step moves end up, to the
 * nearest value congruent to start modulo the step size. A zero step throws.
 */
package core.exception;

public abstract class ProgressionsKt {
   private static final long differenceModuloLong(long a, long b, long c) {
      return modLong(modLong(a, c) - modLong(b, c), c);
   }

   private static final long modLong(long value, long other) {
      value %= other;
      // Java's % keeps the dividend's sign, so adding other maps negatives into [0, other). For
      // example, -7 % 3 is -1, which becomes 2.
      return value >= 0L ? value : value + other;
   }

   private static final int differenceModulo(int a, int b, int c) {
      return mod(mod(a, c) - mod(b, c), c);
   }

   private static final int mod(int value, int other) {
      value %= other;
      return value >= 0 ? value : value + other;
   }

   public static final int getProgressionLastElement(int start, int end, int step) {
      if (step > 0) {
         // If start is not below end, end is returned unchanged.
         if (start < end) {
            // Example: start 1, end 11, step 3 gives (2 − 1) mod 3 = 1, so end becomes 10 (1, 4,
            // 7, 10). With end 10 the difference is 0 and end is kept.
            end -= differenceModulo(end, start, step);
         }
      } else {
         if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
         }

         if (start > end) {
            // Example: start 10, end 1, step −4 gives (10 mod 4 − 1 mod 4) mod 4 = 1, so end
            // becomes 2 (10, 6, 2).
            end += differenceModulo(start, end, -step);
         }
      }

      return end;
   }

   public static final long getProgressionLastElementLong(long start, long end, long step) {
      if (step > 0L) {
         if (start < end) {
            end -= differenceModuloLong(end, start, step);
         }
      } else {
         if (step >= 0L) {
            throw new IllegalArgumentException("Step is zero.");
         }

         if (start > end) {
            end += differenceModuloLong(start, end, -step);
         }
      }

      return end;
   }
}
