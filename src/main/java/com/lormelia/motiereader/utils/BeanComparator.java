package com.lormelia.motiereader.utils;

import java.util.Comparator;

/**
 * Comparator for sorting beans; each use supplies its own compare.
 */
public abstract class BeanComparator<T> implements Comparator<T> {
}
