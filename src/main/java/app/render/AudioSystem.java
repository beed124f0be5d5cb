package app.render;

/**
 * Marker for the sound loader; it declares no operations.
 */
public interface AudioSystem {
}
