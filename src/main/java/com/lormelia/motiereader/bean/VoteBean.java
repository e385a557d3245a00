package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * The golden-list vote part of the book detail reply (BookDetailBean.golden). No caller reads
 * anything from it.
 */
public class VoteBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
