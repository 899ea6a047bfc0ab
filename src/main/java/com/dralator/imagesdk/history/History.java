/*
 * Empty class with no fields or methods in this package.
 */
package com.dralator.imagesdk.history;

public class History {
}
