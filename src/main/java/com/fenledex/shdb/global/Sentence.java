/*
 * Immutable pair of a position and a line of text; VerticalScrollTextView reads only the text.
 */
package com.fenledex.shdb.global;

/**
 * 滚动公告的一行：序号与文字（VerticalScrollTextView逐行显示）
 */
public class Sentence {
	private int index;
	private String name;

	public Sentence(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
