/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package api;

public interface Marker {
}
