/*
 * Choices of save location. PICTURESAPPDIR is the single value, so code switching on it has one
 * case.
 */
package unnamed;

public enum SaveLocation {
    PICTURESAPPDIR
}
