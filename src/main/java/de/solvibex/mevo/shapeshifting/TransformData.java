package de.solvibex.mevo.shapeshifting;

/**
 * Declares a getter and a setter for an object's current shape string.
 */
public interface TransformData {
	String getCurrentShape();
	void setCurrentShape(String newShape);
}
