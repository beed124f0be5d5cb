package app.render;

/**
 * Marker for the storage helper; it declares no operations.
 */
public interface StorageSystem {
}
