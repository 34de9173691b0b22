package ej.easyfone.easynote.common;

/**
 * Marker interface.
 */
public interface EmptyMarker {

}
