package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * Search reply data. The search pages name it only as a type argument of an unused field and
 * read nothing from it.
 */
public class SearchData_D<T> implements Serializable {
	private static final long serialVersionUID = 1L;
}
