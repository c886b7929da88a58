package de.solvibex.mevo.shapeshifting;

/**
 * Implementers must update dimensions and bounding box together in one call.
 */
public interface DimensionsRefresher {
	/// Refresh this entity's dimensions and bounding box
	void shape_refreshDimensions();
}
