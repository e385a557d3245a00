/*
 * Declares an empty class with no fields or methods.
 */
package com.lormelia.motiereader.view;

public class SimpleTextViewTest {

}
