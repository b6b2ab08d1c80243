/*
 * Declares no members; implementing classes only gain this type.
 */
package honk.x2.modding.xobjects.interfaces;

public interface SectorContent {
}
