/*
 * Declares an empty class with no fields or methods.
 */
package ie.dalmetix.model;

public class PaddingItem {
}
