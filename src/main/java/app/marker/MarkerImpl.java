/*
 * Supplies a final implementation of Marker that declares no fields or methods of its own.
 */
package app.marker;

import api.Marker;

public final class MarkerImpl implements Marker {
}
