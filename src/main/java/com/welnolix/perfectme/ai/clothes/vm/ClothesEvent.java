/*
 * Events for the clothes flow: two field-less singletons, empty and process start, plus one event
 * that carries a numeric id.
 */
package com.welnolix.perfectme.ai.clothes.vm;

public interface ClothesEvent {

    public static final class EmptyClothesEvent implements ClothesEvent {
        public static final EmptyClothesEvent INSTANCE = new EmptyClothesEvent();

        private EmptyClothesEvent() {
        }
    }

    public static final class ProcessStartEvent implements ClothesEvent {
        public static final ProcessStartEvent INSTANCE = new ProcessStartEvent();

        private ProcessStartEvent() {
        }
    }

    /**
     * The only event with data, so compare it by value, not identity.
     */
    public static final class ToProcessAcEvent implements ClothesEvent {
        private final long id;

        public ToProcessAcEvent(long id) {
            this.id = id;
        }

        public final long getId() {
            return this.id;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ToProcessAcEvent)) {
                return false;
            }
            // Equality and the hash both use only id, so new ToProcessAcEvent(7) equals another
            // new ToProcessAcEvent(7) and both land in one hash bucket.
            return this.id == ((ToProcessAcEvent) obj).id;
        }

        public int hashCode() {
            return Long.hashCode(this.id);
        }

        public String toString() {
            return "ToProcessAcEvent(id=" + this.id + ")";
        }
    }
}
